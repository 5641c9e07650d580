/*
 * Command reply status; both fields start empty rather than null.
 */
package it.seltevex.eq.command.model;

public class ExecuteOutput {
	public String statusCode;
	public String statusMessage;
	
	public ExecuteOutput() {
		statusCode = "";
		statusMessage = "";
	}
}
