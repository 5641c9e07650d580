package it.seltevex.eq.system.model;

import java.io.Serializable;

/**
 * Free-form name/value pair; both default to "".
 */
public class SystemParkingDynData implements Serializable {

//	Name: systemParkingDynData						Array of systemParkingDynData

	private static final long serialVersionUID = -8417884114728176963L;
//	dynName									public String
	public String dynName = "";
//	dynValue								public String
	public String dynValue = "";
	
	
	
}
