/*
 * Holds a request ID and an operator ID; the no-argument constructor uses an empty string and -1.
 */
package it.seltevex.eq.system.model;

public class RetrSystinput {

	
	public RetrSystinput(String requestID, int operatorID){
		this.requestID = requestID;
		this.operatorID = operatorID;			
	}
	
	public RetrSystinput(){
		this("",-1);
	}
	
	public String requestID;
	public int operatorID;		
}
