/*
 * Reservation history record. Unlike ReservationData, its three Dates default to the moment the
 * object is built, not null, so an unset date reads as a real timestamp; strings default to empty
 * and ints to -1.
 */
package it.seltevex.eq.reservation.model;

import java.util.Date;

public class ReservationHistoryData
{
	public int	reservationID				= -1;
	public int	carCategoryID				= -1;
	public Date	reservationStartDate		= new Date();
	public Date	reservationEndDate			= new Date();
	public int	departureParkingID			= -1;
	public int	arrivalParkingID			= -1;
	public int	contractID					= -1;
	public String carName					= "";
	public String carPlate					= "";
	public int	reservationDuration			= -1;
	public int	reservationStateID			= -1;
	public String	keyDistributorNumber	= "";
	public int	rentalTypeID				= -1;
	public int	virtualRentalID				= -1;
	public int	virtualRentalTypeID			= -1;
	public int	departureParkingGroupID		= -1;
	public int	arrivalParkingGroupID		= -1;
	public Date maxReservationEndDate		= new Date();
}
