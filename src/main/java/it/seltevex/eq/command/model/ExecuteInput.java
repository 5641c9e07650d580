/*
 * Identifiers placed into the execute request body; the no-argument constructor uses empty strings
 * and -1.
 */
package it.seltevex.eq.command.model;

public class ExecuteInput {
	public String requestID;
	public String ticketID;
	public int commandID;
	public int reservationID;
	
	public ExecuteInput() {
		this("", "", -1, -1);
	}
	
	public ExecuteInput(String r, String t, int c, int re) {
		requestID = r;
		ticketID = t;
		commandID = c;
		reservationID = re;
	}
}
