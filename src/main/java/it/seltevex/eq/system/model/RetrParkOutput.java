package it.seltevex.eq.system.model;

import java.util.ArrayList;

public class RetrParkOutput {
	
	/**
	 * Starts empty, so iterating it with no response data is a no-op.
	 */
	public ArrayList<SystemProvinceData> systemProvinceData = new ArrayList<SystemProvinceData>(0);
	public String statusCode = "";
	public String statusMessage ="";
	/**
	 * R00 - Valid request
	 * R90 - Application Error
	 * R91 - Operator ID not defined
	 * R92 - Invalid request ID
	 * R93 - request ID not defined.
	 * R94 - error in query
	 * R95 – error in linked city
	 * R96 – error in linked station
	 * R97 – error in linked car category
	 * SB29 – ticket id not valid (if not validate in systemRetrieveSystemService)
	 * */
}
