/*
 * Status and permission flags from the command-grants reply; both permissions default to false, so
 * a failed call grants nothing.
 */
package it.seltevex.eq.command.model;

public class RetrCommandOutput {
	public String statusCode;
	public String statusMessage;
	public boolean isCarCommandsAllowed;
	public boolean isKeyDistributorCommandsAllowed;
	
	public RetrCommandOutput() {
		statusCode = "";
		statusMessage = "";
		isCarCommandsAllowed = false;
		isKeyDistributorCommandsAllowed = false;
	}
}
