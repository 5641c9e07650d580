package it.seltevex.eq.system.model;

import java.util.ArrayList;

/**
 * Province at the top of the province, city, parking hierarchy; provinceID -1 means unset.
 */
public class SystemProvinceData {

//	Name: systemProvinceData - 		Array of systemProvinceData
	
//			provinceID -  public Int (>0)
	public int provinceID = -1;
//			provinceName -  public String
	public String provinceName = "";
//			systemCityData	-  Array of systemCityData
	public ArrayList<SystemCityData> systemCityData = new ArrayList<SystemCityData>(0); 
	
	
}
