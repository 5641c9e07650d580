/*
 * Request and ticket IDs plus start and end dates held as strings; the empty constructor passes
 * four empty strings.
 */
package it.seltevex.eq.reservation.model;

public class RetrHistInput
{
	public String	requestID;
	public String	ticketID;
	public String	startDate;
	public String	endDate;

	public RetrHistInput()
	{

		this("", "", "", "");

	}
	
	
	public RetrHistInput( String requestIDVar, String ticketIDVar, String startDateVar, String endDateVar )
	{

		requestID = requestIDVar;
		ticketID = ticketIDVar;
		startDate = startDateVar;
		endDate = endDateVar;
	}
}
