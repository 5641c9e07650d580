/*
 * A non-null, initially empty ReservationProposalData list plus a status code and message.
 */
package it.seltevex.eq.reservation.model;

import java.util.ArrayList;

public class RetrPropOutput
{
	public ArrayList<ReservationProposalData>	reservationProposalData	= new ArrayList<ReservationProposalData>(0);
	public String								statusCode				= "";
	public String								statusMessage			= "";
}
