package it.seltevex.eq.system.model;

import java.util.ArrayList;

/**
 * Response holder whose status fields default to "", never null.
 */
public class RetrSystOutput {

//	The 'systemSettingsData' array contain the 'systemSettingsData' object.
	public ArrayList<SystemSettingsData> systemSettingsData = new ArrayList<SystemSettingsData>(0);
	
//	The Status Codes are:
/*		
 		R00 - Valid request 
		R90 - Application Error
 		R91 - Operator ID not defined
		R92 - Invalid request ID
		R93 - request ID not defined.
		R94 - error in query
		SE29 - ticketID not valid
*/
	
	public String statusCode = "";
	public String statusMessage ="";

	
}
