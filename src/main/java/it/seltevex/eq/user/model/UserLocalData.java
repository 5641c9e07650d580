package it.seltevex.eq.user.model;

/**
 * Both strings start empty, not null, until the response fills them.
 */
public class UserLocalData {

//	country									public String
	public String country = "";
//	language								public String
	public String language = "";

}
