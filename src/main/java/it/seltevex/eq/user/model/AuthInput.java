package it.seltevex.eq.user.model;

public class AuthInput {

	/**
	 * Values are stored as given. Nothing here checks that operatorID is above 0 or that the
	 * strings are non-null.
	 */
	public AuthInput(String requestID, int operatorID, String username, String password) {

		this.requestID = requestID;
		this.operatorID = operatorID;
		this.username = username;
		this.password = password;
	}

//	requestID								public String (rinnovato prima di ogni nuova autenticazione)
	public String requestID;
//	operatorID								public Int (>0)
	public int operatorID;
//	username								public String
	public String username;
//	password								public String
	public String password;

}
