/*
 * Request and ticket identifiers for the command-grants query, defaulting to empty strings.
 */
package it.seltevex.eq.command.model;

public class RetrCommandInput {
	public String requestID;
	public String ticketID;
	
	public RetrCommandInput() {
		this("", "");
	}
	
	public RetrCommandInput(String r, String t) {
		requestID = r;
		ticketID = t;
	}
}
