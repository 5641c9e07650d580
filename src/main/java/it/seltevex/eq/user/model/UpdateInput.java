package it.seltevex.eq.user.model;

/**
 * Both blocks start with their "not sent" markers (empty mail, -1 ids). Set only the parts being
 * changed.
 */
public class UpdateInput {

//	requestID								public String
	public String requestID = "";
//	ticketID								public String
	public String ticketID = "";
//	securityData							securityData (mail vuota = blocco non inviato)
	public UserSecurityData securityData = new UserSecurityData();
//	profileData								profileData
	public UpdateProfileData profileData = new UpdateProfileData();

}
