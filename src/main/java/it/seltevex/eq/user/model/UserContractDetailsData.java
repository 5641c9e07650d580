package it.seltevex.eq.user.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * Ints and minBillingAmount start at -1 and strings start empty, meaning "not received". The dates
 * use null for the same purpose. A -1 amount is a marker, not a value, so it must not be used in
 * sums. contractUsers starts as an empty list, never null.
 */
public class UserContractDetailsData {

//	city									public String
	public String city = "";
//	houseNumber								public String
	public String houseNumber = "";
//	street									public String
	public String street = "";
//	zipCode									public String
	public String zipCode = "";
//	country									public String
	public String country = "";
//	contractValidityStartDate				public DateTime (null = non ricevuta)
	public Date contractValidityStartDate = null;
//	contractValidityEndDate					public DateTime (null = non ricevuta)
	public Date contractValidityEndDate = null;
//	bankAccountNumber						public String
	public String bankAccountNumber = "";
//	bankAccountOwner						public String
	public String bankAccountOwner = "";
//	bankName								public String
	public String bankName = "";
//	bankNr									public String
	public String bankNr = "";
//	contractUsers							Array of String
	public ArrayList<String> contractUsers = new ArrayList<String>(0);
//	creditCardInstitute						public String
	public String creditCardInstitute = "";
//	creditCardNumber						public String
	public String creditCardNumber = "";
//	creditCardType							public String
	public String creditCardType = "";
//	creditCardValidity						public String
	public String creditCardValidity = "";
//	dateOfPaymentID							public Int (>0)
	public int dateOfPaymentID = -1;
//	minBillingAmount						public Number
	public double minBillingAmount = -1;
//	numberOfCards							public Int
	public int numberOfCards = -1;
//	numberOfContractUsers					public Int
	public int numberOfContractUsers = -1;
//	wayOfPaymentTypeID						public Int (>0)
	public int wayOfPaymentTypeID = -1;

}
