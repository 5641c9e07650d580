/*
 * Builds XML request bodies by replacing "?" placeholders in template strings from Constant, posts
 * them to Constant.user_url and parses the reply with XmlUtils. Results go into static fields of
 * Dati rather than return values, and responseFail reports a thrown call or parse error.
 * authenticationService stores the login result and the index of the favourite contract.
 * updateUserProfileService sends profile changes and, on status CMN-TCK-401, logs in again and
 * retries once.
 */
package it.seltevex.eq.user;

import android.util.Xml;

import it.seltevex.eq.user.model.AuthInput;
import it.seltevex.eq.user.model.AuthOutput;
import it.seltevex.eq.user.model.UpdateInput;
import it.seltevex.eq.user.model.UpdateOutput;
import it.seltevex.eq.user.model.UserContractData;
import it.seltevex.eq.utils.Constant;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.WebserviceUtils;
import it.seltevex.eq.utils.XmlUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class UserService {

	/**
	 * Reset to false at the start of each service call and set to true when the call or parsing
	 * throws; callers read it after the call returns.
	 */
	public static boolean responseFail = false;

	// escape dei caratteri speciali XML nei valori inseriti nel body
	private static String escapeXml(Object value) {
		// The ampersand is replaced first; doing it later would double-escape the entities just
		// added. For example, "a<b" becomes "a&lt;b".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static void authenticationService(AuthInput authObj) {
		
		responseFail = false;
		
		AuthOutput out = new AuthOutput();

		
		String body = Constant.userA_body;
		// Each replace must match the template's placeholder exactly, or the value is silently
		// left out; only username and password go through escapeXml.
		body = body.replace("<operatorID>?</operatorID>","<operatorID>"+authObj.operatorID+"</operatorID>");
		body = body.replace("<password>?</password>","<password>"+escapeXml(authObj.password)+"</password>");
		body = body.replace("<requestID>?</requestID>","<requestID>"+authObj.requestID+"</requestID>");
		body = body.replace("<username>?</username>","<username>"+escapeXml(authObj.username)+"</username>");
		
		try {
			
			InputStream is = WebserviceUtils.CallWebService(Constant.user_url,"",body);
			
			XmlPullParser parser = Xml.newPullParser();
	
			parser.setInput(is, null);
			out = XmlUtils.parserAuthService(parser);

		} catch (Exception e) {
			// Returning here keeps the previous Dati.authOutput and Dati.sceltaContrattoPreferito.
			responseFail = true;
			return;
		}
		
		// Stores the list index of the first contract whose ID equals the favourite ID. For
		// example, contract IDs 7 and 12 with favourite 12 give index 1. If none matches, the old
		// index stays.
		for (int i = 0; i < out.userData.contractData.size(); i++) {
			UserContractData contr = out.userData.contractData.get(i);
			
			if(contr.contractID == out.userData.userProfileData.favoriteContractID) {
				Dati.sceltaContrattoPreferito = i;
				break;
			}
		}
		
		Dati.authOutput = out;

	}
	
	/**
	 * Cleared just before the single retry, so a second CMN-TCK-401 takes the else branch, which
	 * restores it to true.
	 */
	static boolean controlloTicket = true;
	
	
	public static void updateUserProfileService(UpdateInput upIn){

		responseFail = false;
		
		UpdateOutput out = new UpdateOutput();
	
		// costruisco il body		
		String body = Constant.userUUP_body;
		body = body.replace("<requestID>?</requestID>", "<requestID>"+upIn.requestID+"</requestID>");
		body = body.replace("<ticketID>?</ticketID>", "<ticketID>"+upIn.ticketID+"</ticketID>");
		
		// An empty mail removes the whole securityData element, so the password is sent only
		// together with a mail.
		if(upIn.securityData.mail.length() > 0) {
			body = body.replace("<mail>?</mail>", "<mail>"+escapeXml(upIn.securityData.mail)+"</mail>");
			body = body.replace("<password>?</password>", "<password>"+escapeXml(upIn.securityData.password)+"</password>");
		} else {
			body = body.replace("<securityData><mail>?</mail><password>?</password></securityData>", "");
		}
		
		// The value -1 means no favourite contract, and the element is dropped.
		if(upIn.profileData.favoriteContractID != -1) {
			body = body.replace("<favoriteContractID>?</favoriteContractID>", "<favoriteContractID>"+upIn.profileData.favoriteContractID+"</favoriteContractID>");
		} else {
			body = body.replace("<favoriteContractID>?</favoriteContractID>", "");
		}
		
		// Only parkingID is checked; cityID is sent whenever parkingID is not -1.
		if(upIn.profileData.favoriteParking.parkingID != -1) {
			body = body.replace("<favoriteParking><cityID>?</cityID><parkingID>?</parkingID></favoriteParking>", "<favoriteParking><cityID>"+upIn.profileData.favoriteParking.cityID+"</cityID><parkingID>"+upIn.profileData.favoriteParking.parkingID+"</parkingID></favoriteParking>");
		} else {
			body = body.replace("<favoriteParking><cityID>?</cityID><parkingID>?</parkingID></favoriteParking>", "");
		}
		
		String altPark = "";
		
		// Alternative parkings come from Dati.authOutput, not from upIn, so a login must have
		// stored its result first. An empty list removes the placeholder.
		for (int i = 0; i <  Dati.authOutput.userData.userProfileData.alternativeParking.size(); i++) {
			altPark += "<alternativeParking><cityID>"+ Dati.authOutput.userData.userProfileData.alternativeParking.get(i).cityID+"</cityID><parkingID>"+ Dati.authOutput.userData.userProfileData.alternativeParking.get(i).parkingID+"</parkingID></alternativeParking>";				
		}
		
		body = body.replace("<alternativeParking><cityID>?</cityID><parkingID>?</parkingID></alternativeParking>", altPark);
		// chiamo il WS e riempio l'oggetto di output
		try {

			InputStream is = WebserviceUtils.CallWebService(Constant.user_url,"",body);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);

			out =	 XmlUtils.parserUpdateUserProfileService(parser);
			
			Logger.log("code: "+out.statusCode + ", msg: "+out.statusMessage);

		} catch (Exception e) {
			// Unlike authenticationService, the method does not return here, and the freshly built
			// out reaches the status check.
			responseFail = true;
			Logger.log("USER updateUserProfileService EXC: "+e.getMessage());
		}
		
		// The retry sends Dati.updateInput, not upIn, after copying the new ticket into it.
		if(out.statusCode.equalsIgnoreCase("CMN-TCK-401") && controlloTicket) {
			Logger.log("TICKET SCADUTO");
			controlloTicket = false;
			// A new requestID made from the current time in milliseconds, for example
			// "AND-1700000000000".
			Dati.authInput.requestID = "AND-"+System.currentTimeMillis();
			// If this login fails, responseFail is set but the retry still runs with the ticket
			// already held in Dati.authOutput.
			authenticationService(Dati.authInput);
			Logger.log("FINITO AUTHENTICATION SERVICE");
			Dati.updateInput.ticketID = Dati.authOutput.ticketID;
			updateUserProfileService(Dati.updateInput);
			
		} else {
			// Dati.updateOutput is written only here, so a 401 reply that triggers a retry is
			// never stored.
			controlloTicket = true;
			Dati.updateOutput = out;
		}
		
		
	}

}
