package it.seltevex.eq.system.model;

/**
 * Leaf of the reason tree; unsReasonID -1 means unset.
 */
public class SystemUnsReasonData {

	
//	Name: systemUnsReasonData 		simple array within the systemUnsReasonTypeData array
	
//	unsReasonID				Int (>0) 
	public int unsReasonID = -1;
//	unsReasonName			public String
	public String unsReasonName = "";
	
	
	
}
