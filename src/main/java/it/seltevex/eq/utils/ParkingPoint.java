/*
 * Groups the SystemParkingData entries that share one map point and answers for them as a whole:
 * available if any entry is, named and located after the first non-dedicated entry.
 */
package it.seltevex.eq.utils;

import com.google.android.maps.GeoPoint;

import it.seltevex.eq.system.model.SystemParkingData;

import java.io.Serializable;
import java.util.ArrayList;

public class ParkingPoint implements Serializable {
	private static final long serialVersionUID = -1411315519509822873L;
	/**
	 * Must hold at least one entry before getName, getParkingStreet or getGeoPoint is called,
	 * since each ends in get(0), which throws IndexOutOfBoundsException on an empty list.
	 */
	public ArrayList<SystemParkingData> parcheggi = new ArrayList<SystemParkingData>();
	
	public boolean isAvailable() {
		for(SystemParkingData park : parcheggi)
			if(park.available)
				return true;
		return false;
	}

	/**
	 * Falls back to the first entry when every entry is dedicated.
	 */
	public String getName() {
		for(SystemParkingData park : parcheggi)
			if(!park.isDedicated)
				return park.parkingName;
		return parcheggi.get(0).parkingName;
	}

	public String getParkingStreet() {
		for(SystemParkingData park : parcheggi)
			if(!park.isDedicated)
				return park.parkingStreet;
		return parcheggi.get(0).parkingStreet;
	}

	public boolean isMultiple() {
		return parcheggi.size() > 1;
	}
	
	/**
	 * Uses the first entry only, scaled to microdegrees and truncated, for example latitude 12.5
	 * gives 12500000.
	 */
	public GeoPoint getGeoPoint() {
		return new GeoPoint((int)(parcheggi.get(0).parkingLatitude * 1E6), (int)(parcheggi.get(0).parkingLongitude * 1E6));
	}
	
	public String toString() {
		String ret = "ParkingPoint = [";
		
		for(SystemParkingData park : parcheggi)
			ret += "parcheggio = ["+park.parkingName+", ID = "+park.parkingID+", Latitude = "+park.parkingLatitude+", Longitude = "+park.parkingLongitude+", available = "+park.available+", isDedicated = "+park.isDedicated+", dedicatedParentParkingID = "+park.dedicatedParentParkingID+", parkingGroupID = "+ park.parkingGroupID +"]";

		return ret + ", isAvailable = "+isAvailable()+"]";
	}
}
