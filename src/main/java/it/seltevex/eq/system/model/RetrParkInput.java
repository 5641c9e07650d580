/*
 * Holds a request ID and a ticket ID as public fields; the no-argument constructor sets both to
 * empty strings.
 */
package it.seltevex.eq.system.model;

public class RetrParkInput {

	public RetrParkInput(String requestID, String ticketID) {
		
		this.requestID = requestID;
		this.ticketID = ticketID;
	}
	

	public RetrParkInput() {
		this("","");
	}
	

	public String requestID;
	public String ticketID;
	
}
