/*
 * Public fields hold reservation settings: grid interval, minimum and maximum duration, one-way
 * start tolerance, last-minute and one-way flags, and per-language reason lists.
 */
package it.seltevex.eq.system.model;

import java.util.ArrayList;

public class SystemReservationSettingsData {

//	Name: systemReservationSettingsData - 		Array of systemReservationSettingsData (usare il primo)
	
	public int reservationGridInterval = -1;
	/**
	 * Numbers start at -1 and flags at false until a parser fills them.
	 */
	public int reservationMinDuration = -1; 
	public int reservationMaxDuration = -1; 
	public int toleranceOnewayStartReservation = -1;
	public boolean  isLastMinute = false;
	public boolean isElectricalLastMinute = false; 
	public ArrayList<SystemLangUnsReasonData> systemLangUnsReasonData = new ArrayList<SystemLangUnsReasonData>(0);
	public boolean isOneWayAllowed = false; 

	
}
