/*
 * Carries request, ticket and reservation IDs; the empty constructor chains to the full one with
 * "", "" and -1.
 */
package it.seltevex.eq.reservation.model;

public class CancelPropInput
{
	public String	requestID;
	public String	ticketID;
	public int		reservationID;
	
	
	public CancelPropInput()
	{

		this("","",-1);

	}
	
	
	public CancelPropInput(	String requestIDVar, String ticketIDVar, int reservationIDVar )
	{

		requestID = requestIDVar;
		ticketID = ticketIDVar;
		reservationID = reservationIDVar;

	}
}
