package it.seltevex.eq.user.model;

/**
 * Either -1 marker leaves that part out of the request.
 */
public class UpdateProfileData {

//	favoriteContractID						public Int (>0), -1 = tag non inviato
	public int favoriteContractID = -1;
//	favoriteParking							favoriteParking (parkingID -1 = blocco non inviato)
	public UserParkingData favoriteParking = new UserParkingData();

}
