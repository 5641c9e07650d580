package it.seltevex.eq.user.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Dati dell'utente autenticato; gli oggetti contenuti esistono già alla creazione.
 */
public class UserData {

//	city									public String
	public String city = "";
//	countryCodeID							public Int (>0)
	public int countryCodeID = -1;
//	countryCodeName							public String
	public String countryCodeName = "";
//	dateOfBirth								public DateTime (null = non ricevuta)
	public Date dateOfBith = null;
//	firstName								public String
	public String firstName = "";
//	houseNumber								public String
	public String houseNumber = "";
//	languageID								public Int (>0)
	public int languageID = -1;
//	lastName								public String
	public String lastName = "";
//	mail									public String
	public String mail = "";
//	modifyAllowed							public Boolean
	public boolean modifyAlloweed = false;
//	personID								public Int (>0)
	public int personID = -1;
//	salutationID							public Int (>0)
	public int salutationID = -1;
//	company									public String
	public String company = "";
//	company2								public String
	public String company2 = "";
//	fax										public String
	public String fax = "";
//	mobilePhone								public String
	public String mobilePhone = "";
//	phone									public String
	public String phone = "";
//	street									public String
	public String street = "";
//	zipCode									public String
	public String zipCode = "";
//	userLocalData							userLocalData
	public UserLocalData userLocalData = new UserLocalData();
//	userProfileData							userProfileData
	public UserProfileData userProfileData = new UserProfileData();
//	contractData							Array of contractData
	public ArrayList<UserContractData> contractData = new ArrayList<UserContractData>(0);

}
