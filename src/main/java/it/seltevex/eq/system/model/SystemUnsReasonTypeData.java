package it.seltevex.eq.system.model;

import java.util.ArrayList;

/**
 * Middle level: each language groups its types, and each type groups its reasons.
 */
public class SystemUnsReasonTypeData {

/*	Name: systemUnsReasonTypeData 		simple array within the
				SystemLangUnsReasonData array */
	
//	unsReasonTypeID				Int (>0) 
	public int unsReasonTypeID = -1;
//	unsReasonTypeName			public String 
	public String unsReasonTypeName = "";
//			systemUnsReasonData  Array of systemUnsReasonData  - Inner array (systemLangUnsReasonData) >> 
	public ArrayList<SystemUnsReasonData> systemUnsReasonData = new ArrayList<SystemUnsReasonData>(0);
	
	
	
}
