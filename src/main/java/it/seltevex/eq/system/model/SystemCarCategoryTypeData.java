package it.seltevex.eq.system.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Categories sit in a map keyed by Integer, so a repeated key replaces the earlier entry.
 */
public class SystemCarCategoryTypeData implements Serializable {

//	Name: systemCarCategoryTypeData				Array of systemCarCategoryTypeData
	
	private static final long serialVersionUID = -6280061186994291337L;
//	carCategoryTypeID					public Int (>0)
	public int carCategoryTypeID = -1;
//	carCategoryTypeName					public String	
	public String carCategoryTypeName = "";
//	isElectrical						public boolean
	public boolean isElectrical = false;
//	systemCarCategoryData				Array of systemCarCategoryData
	public HashMap<Integer, SystemCarCategoryData> systemCarCategoryData = new HashMap<Integer, SystemCarCategoryData>(0);
	
}
