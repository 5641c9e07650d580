/*
 * Proposal query fields: IDs and distance default to -1 and dates to null, but reservationType
 * defaults to 1, so a new instance already carries a type, unlike SavePropInput where it is -1.
 */
package it.seltevex.eq.reservation.model;

import java.util.Date;

public class RetrPropInput
{
	public String					requestID					= "";
	public String					ticketID					= "";
	public int						reservationType				= 1;
	public int						contractID					= -1;
	public int						departureParkingGroupID		= -1;
	public int						departureParkingID			= -1;
	public int						arrivalParkingID			= -1;
	public int						arrivalParkingGroupID		= -1;
	public int						rentalTypeID				= -1;
	public int						carCategoryTypeID			= -1;
	public int						carCategoryID				= -1;
	public int						distance					= -1;
	public Date						reservationStartDate		= null;
	public Date						reservationEndDate			= null;
	public int						modReservationID			= -1;

	
}
