package it.seltevex.eq.system.model;

import java.io.Serializable;

/**
 * Serializable, so changing fields breaks previously serialized instances unless serialVersionUID
 * is updated.
 */
public class SystemCarCategoryData implements Serializable {

// Name: systemCarCategoryData			Array of systemCarCategoryData
	
	private static final long serialVersionUID = 8937111898635596969L;
//	carCategoryID					public Int (>0)
	public int carCategoryID = -1;
//	carCategoryName					public String	
	public String carCategoryName = ""; 
	
	
	
	
}
