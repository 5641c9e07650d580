/*
 * A from/till pair of Dates, both defaulting to construction time.
 */
package it.seltevex.eq.reservation.model;

import java.util.Date;

public class ReservationProposalCarTimelineData
{
	public Date	availableFrom	= new Date();
	public Date	availableTill	= new Date();
}
