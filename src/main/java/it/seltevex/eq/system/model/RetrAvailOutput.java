package it.seltevex.eq.system.model;

import java.util.ArrayList;

public class RetrAvailOutput {

	/**
	 * Starts empty with zero capacity; callers may iterate it safely before any data is added.
	 */
	public ArrayList<SystemParkingAvailabilityData> systemParkingAvailabilityData = new ArrayList<SystemParkingAvailabilityData>(0);
	/**
	 * R00 - Valid request 
	 * R90 - Application Error 
	 * R91 - Operator ID not defined 
	 * R92 - Invalid request ID 
	 * R93 - request ID not defined. 
	 * R94 - error in query 
	 * SE29 - ticketID not valid 
	 * */
	public String statusCode ="";
	/**
	 * Stays "" until a response sets it, so string comparisons on it do not throw.
	 */
	public String statusMessage ="";
	
	
}
