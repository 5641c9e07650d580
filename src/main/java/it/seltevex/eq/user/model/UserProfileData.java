package it.seltevex.eq.user.model;

import java.util.ArrayList;

/**
 * favoriteParking is never null here, so test its parkingID against -1. alternativeParking starts
 * as an empty list.
 */
public class UserProfileData {

//	isInstantBookingEnabled					public Boolean
	public boolean isInstantBookingEnable = false;
//	favoriteContractID						public Int (>0), -1 = nessun contratto preferito
	public int favoriteContractID = -1;
//	userCarCategoryID						public Int (>0)
	public int userCarCategoryID = -1;
//	favoriteParking							favoriteParking (parkingID -1 = nessun parcheggio preferito)
	public UserParkingData favoriteParking = new UserParkingData();
//	alternativeParking						Array of alternativeParking
	public ArrayList<UserParkingData> alternativeParking = new ArrayList<UserParkingData>(0);

}
