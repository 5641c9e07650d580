/*
 * Proposal record: IDs and price default to -1, the three Dates to construction time, and the car
 * list starts empty; each car carries its own timeline list, nesting proposal, car and time
 * interval.
 */
package it.seltevex.eq.reservation.model;

import java.util.ArrayList;
import java.util.Date;

public class ReservationProposalData
{
	public int totalPrice						= -1; 		
	public int departureParkingID				= -1; 		
	public int arrivalParkingID					= -1; 		
	public int carCategoryTypeID				= -1; 		
	public int carCategoryID					= -1; 		
	public int virtualRentalID					= -1; 		
	public int virtualRentalTypeID				= -1; 		
	public int priceRangeID						= -1; 		
	public int offerID							= -1; 		
	
	public Date startDate						= new Date(); 		
	public Date endDate							= new Date(); 		
	public Date reservationTime					= new Date(); 		

    public ArrayList<ReservationProposalCarData> reservationProposalCarData = new ArrayList<ReservationProposalCarData>(0);
}
