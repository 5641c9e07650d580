/*
 * A non-null, initially empty ReservationHistoryData list plus a status code and message.
 */
package it.seltevex.eq.reservation.model;

import java.util.ArrayList;

public class RetrHistOutput
{
	public ArrayList<ReservationHistoryData> reservationHistoryData	= new ArrayList<ReservationHistoryData>(0);
	public String							statusCode				= "";
	public String							statusMessage			= "";

}
