/*
 * Status code and message with an eagerly built, non-null ReservationData.
 */
package it.seltevex.eq.reservation.model;

public class SavePropOutput
{
	public ReservationData	reservationData	= new ReservationData();
	public String			statusCode		= "";
	public String			statusMessage	= "";
}
