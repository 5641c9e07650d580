package it.seltevex.eq.user.model;

/**
 * -1 and empty strings mean "not received". contractID is matched against a park's
 * allowedContractID when parks are filtered.
 */
public class UserContractData {

//	Name: contractData						Array of contractData

//	contractID								public Int (>0)
	public int contractID = -1;
//	contractNumber							public String
	public String contractNumber = "";
//	contractTypeID							public Int (>0)
	public int contractTypeID = -1;
//	contractTypeName						public String
	public String contractTypeName = "";
//	contractStateID							public Int (1 = contratto valido)
	public int contractStateID = -1;
//	contractUser							public String
	public String contractUser = "";
//	isOwner									public Boolean
	public boolean isOwner = false;
//	contractDetailsData						contractDetailsData
	public UserContractDetailsData contractDetailsData = new UserContractDetailsData();

}
