/*
 * Groups reservation settings in a public list that starts empty with zero initial capacity.
 */
package it.seltevex.eq.system.model;

import java.util.ArrayList;

public class SystemSettingsData {

//	The 'systemSettingsData' array contain 
//	- [1] systemReservationSettingsData 
	public ArrayList<SystemReservationSettingsData> systemReservationSettingsData = new ArrayList<SystemReservationSettingsData>(0);
	
}
