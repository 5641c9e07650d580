package it.seltevex.eq.system.model;

import java.io.Serializable;

/**
 * Serializable, so keep serialVersionUID aligned with any field changes.
 */
public class SystemRentalTypeData implements Serializable {


//	Name: systemRentalTypeData				Array of systemRentalTypeData

	private static final long serialVersionUID = -8844682896014505532L;
//	rentalTypeID							public Int (>0)
	public int rentalTypeID = -1;
//	rentalTypeName							public String
	public String rentalTypeName = "";
	
	
}
