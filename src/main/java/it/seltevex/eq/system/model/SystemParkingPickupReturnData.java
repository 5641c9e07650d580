package it.seltevex.eq.system.model;

import java.io.Serializable;

/**
 * openFrom and openTill are kept as raw strings, so no time parsing happens here.
 */
public class SystemParkingPickupReturnData implements Serializable {

//	Name: systemParkingPickupReturnData						Array of systemParkingPickupReturnData	

	private static final long serialVersionUID = -9169920939509716138L;
//	pickupOrReturnID										public Int (>0)
	public int pickupOrReturnID = -1;
//	openFrom												public String
	public String openFrom = "";
//	openTill												public String
	public String openTill = "";
	
	
}
