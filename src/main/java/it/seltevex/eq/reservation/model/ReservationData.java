/*
 * Reservation record of public fields: both dates start null and every int starts at -1, so dates
 * need a null check before use.
 */
package it.seltevex.eq.reservation.model;

import java.util.Date;

public class ReservationData
{
	public int	reservationID				= -1;
	public int	carCategoryID				= -1;
	public Date	reservationStartDate		= null;
	public Date	reservationEndDate			= null;
	public int	departureParkingID			= -1;
	public int	arrivalParkingID			= -1;
	public int	contractID					= -1;
	public int	rentalTypeID				= -1;
	public int	virtualRentalTypeID			= -1;
	public int	virtualRentalID				= -1;
	public int	departureParkingGroupID		= -1;
	public int	arrivalParkingGroupID		= -1;
}
