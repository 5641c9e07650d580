package it.seltevex.eq.system.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every numeric field defaults to -1 as an unset marker, which the positive ID ranges make
 * unambiguous. Latitude and longitude also default to -1, which is a real coordinate, so an unset
 * position cannot be told apart by value alone. The available flag is not read from a response; it
 * is set locally.
 */
public class SystemParkingData implements Serializable {

//	Name: systemParkingData					Array of systemParkingData

	private static final long serialVersionUID = -5580861347320306727L;
//	allowedContractID						Array of integers
	public ArrayList<Integer> allowedContractID = new ArrayList<Integer>(0);
//	systemCarCategoryTypeData				Array of systemCarCategoryTypeData
	public ArrayList<SystemCarCategoryTypeData> systemCarCategoryTypeData = new ArrayList<SystemCarCategoryTypeData>(0);
//	parkingCity								public String
	public String parkingCity = "";
//	parkingHouseNumber						public String	
	public String parkingHouseNumber = "";
//	parkingID								public Int (>0)
	public int parkingID = -1;
//	parkingGroupID							public Int (>0)
	public int parkingGroupID = -1;
//	parkingLatitude							public Number
	public double parkingLatitude =  -1;
//	parkingLongitude						public Number
	public double parkingLongitude = -1;
//	parkingName								public String
	public String parkingName = "";
//	parkingStreet							public String
	public String parkingStreet = "";
//	parkingZipCode							public String
	public String parkingZipCode = "";
//	isDedicated								public Boolean
	public boolean isDedicated = false;
//	dedicatedParentParkingID				public Int (>0)
	public int dedicatedParentParkingID=-1;
//	systemRentalTypeData					Array of systemRentalTypeData
	public ArrayList<SystemRentalTypeData> systemRentalTypeData = new ArrayList<SystemRentalTypeData>(0);
//	systemParkingDynData					Array of systemParkingDynData
	public ArrayList<SystemParkingDynData> systemParkingDynData = new ArrayList<SystemParkingDynData>(0);
//	systemParkingOpeningTimeData			Array of systemParkingOpeningTimeData
	public HashMap<Integer, SystemParkingOpeningTimeData> systemParkingOpeningTimeData = new HashMap<Integer, SystemParkingOpeningTimeData>(0);
//	Available								Settato da noi
	public boolean available = false;
	
	
}
