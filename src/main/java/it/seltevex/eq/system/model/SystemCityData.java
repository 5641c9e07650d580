package it.seltevex.eq.system.model;

import java.util.ArrayList;

/**
 * A cityID of -1 means the field was never filled, because real IDs are positive.
 */
public class SystemCityData {

	
//	systemCityData - simple array within systemProvinceData array
//	cityID						public Int (>0)
	public int cityID = -1;
//	cityName					public String
	public String cityName = "";
//	systemParkingData			Array of systemParkingData
	public ArrayList<SystemParkingData> systemParkingData = new ArrayList<SystemParkingData>(0);
	
	
}
