package it.seltevex.eq.user.model;

/**
 * An empty mail means UpdateInput leaves the whole block out.
 */
public class UserSecurityData {

//	mail									public String
	public String mail = "";
//	password								public String
	public String password = "";

}
