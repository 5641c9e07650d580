/*
 * One car as strings defaulting to empty, plus a timeline list that starts empty, so it is never
 * null on a new instance.
 */
package it.seltevex.eq.reservation.model;

import java.util.ArrayList;

public class ReservationProposalCarData
{
	public String carName						= ""; 	
	public String carPlate						= ""; 
	public String carManufacturer				= ""; 
	public String carModel						= ""; 
	public String carSeats						= ""; 
	public String carFuelType					= ""; 
	public String keyDistributorNumber			= ""; 
	
	public ArrayList<ReservationProposalCarTimelineData> reservationProposalCarTimelineData = new ArrayList<ReservationProposalCarTimelineData>(0);
}
