/*
 * Public fields carry an availability request: request and ticket IDs, start and end dates kept as
 * strings, and a contract ID.
 */
package it.seltevex.eq.system.model;

public class RetrAvailInput {

	
	public RetrAvailInput(String requestID, String ticketID, String startDate,
			String endDate, int contractID) {
		
		this.requestID = requestID;
		this.ticketID = ticketID;
		this.startDate = startDate;
		this.endDate = endDate;
		this.contractID = contractID;
	}
	
	public RetrAvailInput() {
		// Defaults are empty strings and contractID -1.
		this("","","","",-1);
	}

	
	public String requestID ;
	public String ticketID ;
	public String startDate ;
	public String endDate ;
	public int contractID ;
	
	
}
