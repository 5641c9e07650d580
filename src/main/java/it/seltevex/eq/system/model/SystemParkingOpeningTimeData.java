package it.seltevex.eq.system.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable; dayOfWeekID -1 means the day was not set, and the pickup and return windows list
 * starts empty.
 */
public class SystemParkingOpeningTimeData implements Serializable {

//	Name: systemParkingOpeningTimeData						Array of systemParkingOpeningTimeData

	private static final long serialVersionUID = 7596494060423562823L;
//	dayOfWeekID												public Int (>0)
	public int dayOfWeekID = -1;
//	systemParkingPickupReturnData							Array of systemParkingPickupReturnData
	public ArrayList<SystemParkingPickupReturnData> systemParkingPickupReturnData = new ArrayList<SystemParkingPickupReturnData>(0);
	
	
}
