package it.seltevex.eq.system.model;

import java.util.ArrayList;

/**
 * All lists start empty; the numberOfSeats and fuelTypes lists remain empty unless the matrix tag
 * supplies them.
 */
public class SystemParkingAvailabilityData {

//	systemParkingAvailabilityData - simple array within systemCarCategoryAvailabilityData
//	isAvailable					public Boolean
	public boolean isAvailable = false;
//	parkingID					public Int (>0)
	public int parkingID = -1;
//	carMake						Array of strings
	public ArrayList<String> carMake = new ArrayList<String>(0);
//	carCategoryID				Array of carCategoryID put on the systemCarCategoryData tag (1 or more elements)
	public ArrayList<Integer> carCategoryID = new ArrayList<Integer>(0);
//	numberOfSeats				Array of Integer only if the field is set on systemMatrixCarCategory tag (1 or more elements)
	public ArrayList<Integer> numberOfSeats = new ArrayList<Integer>(0);
//	fuelTypes					Array of string only if the field is set on systemMatrixCarCategory tag (1 or more elements)
	public ArrayList<String> fuelTypes = new ArrayList<String>(0);
	
	
}
