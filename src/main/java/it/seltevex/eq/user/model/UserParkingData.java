package it.seltevex.eq.user.model;

public class UserParkingData {

	/**
	 * Values are stored as given. -1 in parkingID means no parking.
	 */
	public UserParkingData(int cityID, int parkingID) {

		this.cityID = cityID;
		this.parkingID = parkingID;
	}

	/**
	 * Senza argomenti vale "nessun parcheggio": cityID e parkingID a -1.
	 */
	public UserParkingData() {
		this(-1, -1);
	}

//	cityID									public Int (>0)
	public int cityID;
//	parkingID								public Int (>0), -1 = nessun parcheggio
	public int parkingID;

}
