package it.seltevex.eq.system.model;

import java.util.ArrayList;

/**
 * Holds one language's reason types; languageID -1 means unset.
 */
public class SystemLangUnsReasonData {

//	Name: systemLangUnsReasonData			Array of systemLangUnsReasonData 
	
//	languageID					public Int (>0)
	public int languageID = -1;
//	systemUnsReasonTypeData		Array of systemUnsReasonTypeData
	public ArrayList<SystemUnsReasonTypeData> systemUnsReasonTypeData = new ArrayList<SystemUnsReasonTypeData>(0);
	
	
	
}
