/*
 * Repeats most RetrPropInput fields and adds price range, virtual rental, offer, total price,
 * reservation ID and time. Unlike RetrPropInput, its dates and reservationTime are strings, and
 * reservationType defaults to -1.
 */
package it.seltevex.eq.reservation.model;

public class SavePropInput
{
	public String	requestID				= "";
	public String	ticketID				= "";
	public int		reservationType			= -1;
	public int		contractID				= -1;
	public int		departureParkingGroupID	= -1;
	public int		departureParkingID		= -1;
	public int		arrivalParkingID		= -1;
	public int		arrivalParkingGroupID	= -1;
	public int		rentalTypeID			= -1;
	public int		carCategoryTypeID		= -1;
	public int		carCategoryID			= -1;
	public int		distance				= -1;
	public String	reservationStartDate	= "";
	public String	reservationEndDate		= "";
	public int		priceRangeID			= -1;

	public int		virtualRentalID			= -1;
	public int		virtualRentalTypeID		= -1;
	public int		offerID					= -1;
	public int		totalPrice				= -1;
	public int		reservationID			= -1;
	public String	reservationTime			= "";
}
