package it.seltevex.eq.reservation;

import android.util.Xml;

import it.seltevex.eq.reservation.model.CancelPropInput;
import it.seltevex.eq.reservation.model.CancelPropOutput;
import it.seltevex.eq.reservation.model.RetrHistInput;
import it.seltevex.eq.reservation.model.RetrHistOutput;
import it.seltevex.eq.reservation.model.RetrPropInput;
import it.seltevex.eq.reservation.model.RetrPropOutput;
import it.seltevex.eq.reservation.model.SavePropInput;
import it.seltevex.eq.reservation.model.SavePropOutput;
import it.seltevex.eq.user.UserService;
import it.seltevex.eq.utils.Constant;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.WebserviceUtils;
import it.seltevex.eq.utils.XmlUtils;

import java.io.InputStream;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;

/**
 * Static facade over the reservation web service; each call fills a SOAP template, parses the
 * reply and publishes the result into the shared Dati fields instead of returning it.
 */
public class ReservationService {
	
	/**
	 * Reset to false at the start of every call and set when the request or parsing throws;
	 * callers read it after the call, so it only reflects the most recent call, including the
	 * inner retry.
	 */
	public static boolean responseFail = false;
	
	/**
	 * Guard shared by all four methods that allows at most one re-authentication and retry per
	 * expired ticket; it is cleared before the retry and set back to true on any non-expired
	 * result.
	 */
	static boolean controlloTicket = true;
	
	/**
	 * Sends the history request and stores the parsed result in Dati.retrHistOutput, retrying once
	 * with a new ticket if the service reports the ticket as expired.
	 */
	public static void retrieveReservationHistoryService(RetrHistInput inObj){
		Logger.log("retrieveReservationHistoryService");
		
		responseFail = false;
		
		RetrHistOutput out = new RetrHistOutput();
		
		String body = Constant.reservRRH_body;
		
		// Each placeholder is replaced by plain string substitution, so values go in unescaped and
		// a missing placeholder in the template is silently skipped.
		body = body.replace("<requestID>?</requestID>", "<requestID>"+inObj.requestID+"</requestID>");
		body = body.replace("<ticketID>?</ticketID>", "<ticketID>"+inObj.ticketID+"</ticketID>");
		body = body.replace("<startDate>?</startDate>", "<startDate>"+inObj.startDate+"</startDate>");
		body = body.replace("<endDate>?</endDate>", "<endDate>"+inObj.endDate+"</endDate>");
		
		try {
			// The empty second argument is passed as is for every operation of this service.
			InputStream in = WebserviceUtils.CallWebService(Constant.reservation_url, "", body);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			
			out = XmlUtils.parserRetrieveHistory(parser);
		} 
		catch (Exception e) {
			// On failure out stays a freshly built output object, so the status check below relies
			// on its statusCode not being null.
			responseFail = true;
			Logger.log("RESERVATION retrieveReservationHistoryService EXC: " + e.getMessage());
		}
		
		//SE IL WS RESTITUISCE TICKET SCADUTO, VIENE RIFATTA LA CHIAMATA AL WS AUTHENTICATION E POI
		//DI NUOVO QUELLO CHE SI VOLEVA CHIAMARE IN ORIGINE
		if(out.statusCode.equalsIgnoreCase("CMN-TCK-401") && controlloTicket){
			Logger.log("TICKET SCADUTO");
			//FACCIO SALTARE AL SECONDO GIRO IL CONTROLLO PER NON FARLO ENTRARE IN LOOP
			controlloTicket = false;
			//ALIMENTO I DATI PER FARE LA CHIAMATA IN AUTHENTICATION
			Dati.authInput.requestID = "AND-" + System.currentTimeMillis();
			//CHIAMATA AUTHENTICATION
			UserService.authenticationService(Dati.authInput);
			Logger.log("FINITO AUTHENTICATION SERVICE");
			
			//FACCIO VOLARE DI NUOVO LA CHIAMATA RRH
			Dati.retrHistInput.ticketID = Dati.authOutput.ticketID;
			// The retry reads Dati.retrHistInput, not inObj, so the caller must have stored its
			// request there for the retry to resend the same query.
			retrieveReservationHistoryService(Dati.retrHistInput);
		}
		//IN TUTTI GLI ALTRI CASI
		else{
			controlloTicket = true;
			
			// Failed calls also reach this branch and overwrite the stored result with the empty
			// output.
			Dati.retrHistOutput = out;
		}
	}
	
	/**
	 * Returns true when the last attempt neither threw nor came back with RES-CAN-PRP-401; the
	 * parsed reply is kept in Dati.cancelPropOutput.
	 */
	public static boolean cancelReservationProposalService(CancelPropInput inObj){
		boolean res = false;
		
		responseFail = false;
		
		CancelPropOutput out = new CancelPropOutput();
		
		String body = Constant.reservCRP_body;
		
		body = body.replace("<requestID>?</requestID>", "<requestID>"+inObj.requestID+"</requestID>");
		body = body.replace("<ticketID>?</ticketID>", "<ticketID>"+inObj.ticketID+"</ticketID>");
		body = body.replace("<reservationID>?</reservationID>", "<reservationID>"+inObj.reservationID+"</reservationID>");
		
		try {
			InputStream in = WebserviceUtils.CallWebService(Constant.reservation_url, "", body);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			
			out = XmlUtils.parserCancelReservation(parser);
			
			Logger.log("statusCode: " + out.statusCode + ", stausMessage: " + out.statusMessage);
		} 
		catch (Exception e) {
			responseFail = true;
			Logger.log("DBG in catch, responesFail = " + responseFail);
			
			Logger.log("EXC cancelReservationProposalService: " + e.getMessage());
		}
		
		// This status is treated as a failure even though the call itself succeeded.
		if(out.statusCode.equalsIgnoreCase("RES-CAN-PRP-401"))
			responseFail = true;
		
		//SE IL WS RESTITUISCE TICKET SCADUTO, VIENE RIFATTA LA CHIAMATA AL WS AUTHENTICATION E POI
		//DI NUOVO QUELLO CHE SI VOLEVA CHIAMARE IN ORIGINE
		if(out.statusCode.equalsIgnoreCase("CMN-TCK-401") && controlloTicket){
			Logger.log("TICKET SCADUTO");
			//FACCIO SALTARE AL SECONDO GIRO IL CONTROLLO PER NON FARLO ENTRARE IN LOOP
			controlloTicket = false;
			//ALIMENTO I DATI PER FARE LA CHIAMATA IN AUTHENTICATION
			Dati.authInput.requestID = "AND-" + System.currentTimeMillis();
			//CHIAMATA AUTHENTICATION
			UserService.authenticationService(Dati.authInput);
			Logger.log("FINITO AUTHENTICATION SERVICE");
			
			//FACCIO VOLARE DI NUOVO LA CHIAMATA CRP
			Dati.cancelPropInput.ticketID = Dati.authOutput.ticketID;
			// The nested call resets responseFail and sets it for its own attempt, so the result
			// computed below comes from the retry, not the first call.
			cancelReservationProposalService(Dati.cancelPropInput);
			
			if(!responseFail)
				res = true;
			else
				res = false;
		}
		//IN TUTTI GLI ALTRI CASI
		else
		{
			controlloTicket = true;
			
			Dati.cancelPropOutput = out;
			
			if(!responseFail)
				res = true;
			else
				res = false;
		}
		
		return res;
	}
	
	/**
	 * Builds the save request; fields holding -1 drop their whole element from the body instead of
	 * being sent.
	 */
	public static void saveReservationProposalService(SavePropInput inObj){
		responseFail = false;
		
		SavePropOutput out = new SavePropOutput();
		
		String body = Constant.reservSRP_body;
		
		body = body.replace("<requestID>?</requestID>", "<requestID>"+inObj.requestID+"</requestID>");
		body = body.replace("<ticketID>?</ticketID>", "<ticketID>"+inObj.ticketID+"</ticketID>");
		body = body.replace("<reservationType>?</reservationType>", "<reservationType>"+inObj.reservationType+"</reservationType>");
		body = body.replace("<contractID>?</contractID>", "<contractID>"+inObj.contractID+"</contractID>");
		body = body.replace("<departureParkingID>?</departureParkingID>", "<departureParkingID>"+inObj.departureParkingID+"</departureParkingID>");
		body = body.replace("<departureParkingGroupID>?</departureParkingGroupID>", "<departureParkingGroupID>"+inObj.departureParkingGroupID+"</departureParkingGroupID>");
		body = body.replace("<arrivalParkingID>?</arrivalParkingID>", "<arrivalParkingID>"+inObj.arrivalParkingID+"</arrivalParkingID>");
		body = body.replace("<arrivalParkingGroupID>?</arrivalParkingGroupID>", "<arrivalParkingGroupID>"+inObj.arrivalParkingGroupID+"</arrivalParkingGroupID>");
		body = body.replace("<rentalTypeID>?</rentalTypeID>", "<rentalTypeID>"+inObj.rentalTypeID+"</rentalTypeID>");
		body = body.replace("<carCategoryID>?</carCategoryID>", "<carCategoryID>"+inObj.carCategoryID+"</carCategoryID>");
		body = body.replace("<carCategoryTypeID>?</carCategoryTypeID>", "<carCategoryTypeID>"+inObj.carCategoryTypeID+"</carCategoryTypeID>");
		// -1 means "not set" for distance, priceRangeID, offerID, totalPrice and reservationID, so
		// those elements are left out of the XML.
		if(inObj.distance!=-1)
			body = body.replace("<distance>?</distance>", "<distance>"+inObj.distance+"</distance>");
		else
			body = body.replace("<distance>?</distance>", "");
		body = body.replace("<reservationStartDate>?</reservationStartDate>", "<reservationStartDate>"+inObj.reservationStartDate+"</reservationStartDate>");
		body = body.replace("<reservationEndDate>?</reservationEndDate>", "<reservationEndDate>"+inObj.reservationEndDate+"</reservationEndDate>");
		if(inObj.priceRangeID!=-1)
			body = body.replace("<priceRangeID>?</priceRangeID>", "<priceRangeID>"+inObj.priceRangeID+"</priceRangeID>");
		else
			body = body.replace("<priceRangeID>?</priceRangeID>", "");
		body = body.replace("<virtualRentalID>?</virtualRentalID>", "<virtualRentalID>"+inObj.virtualRentalID+"</virtualRentalID>");
		body = body.replace("<virtualRentalTypeID>?</virtualRentalTypeID>", "<virtualRentalTypeID>"+inObj.virtualRentalTypeID+"</virtualRentalTypeID>");
		if(inObj.offerID!=-1)
			body = body.replace("<offerID>?</offerID>", "<offerID>"+inObj.offerID+"</offerID>");
		else
			body = body.replace("<offerID>?</offerID>", "");
		if(inObj.totalPrice!=-1)
			body = body.replace("<totalPrice>?</totalPrice>", "<totalPrice>"+inObj.totalPrice+"</totalPrice>");
		else
			body = body.replace("<totalPrice>?</totalPrice>", "");

		if(inObj.reservationID!=-1)
			body = body.replace("<reservationID>?</reservationID>", "<reservationID>"+inObj.reservationID+"</reservationID>");
		else
			body = body.replace("<reservationID>?</reservationID>", "");
		body = body.replace("<reservationTime>?</reservationTime>", "<reservationTime>"+inObj.reservationTime+"</reservationTime>");
		
		//IL TICKET NON VIENE SCRITTO NEL LOG
		Logger.log("dbg body save: " + body.replace("<ticketID>"+inObj.ticketID+"</ticketID>", "<ticketID>***</ticketID>"));
		
		try {
			InputStream in = WebserviceUtils.CallWebService(Constant.reservation_url, "", body);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			
			out = XmlUtils.parserSaveResProposal(parser);
			
			Logger.log("statusCode: " + out.statusCode + ", statusMessage: " + out.statusMessage);
		} 
		catch (Exception e) {
			responseFail = true;
			
			Logger.log("EXC saveReservationProposalService: " + e.getMessage());
		}
		
		//SE IL WS RESTITUISCE TICKET SCADUTO, VIENE RIFATTA LA CHIAMATA AL WS AUTHENTICATION E POI
		//DI NUOVO QUELLO CHE SI VOLEVA CHIAMARE IN ORIGINE
		if(out.statusCode.equalsIgnoreCase("CMN-TCK-401") && controlloTicket){
			Logger.log("TICKET SCADUTO");
			//FACCIO SALTARE AL SECONDO GIRO IL CONTROLLO PER NON FARLO ENTRARE IN LOOP
			controlloTicket = false;
			//ALIMENTO I DATI PER FARE LA CHIAMATA IN AUTHENTICATION
			Dati.authInput.requestID = "AND-" + System.currentTimeMillis();
			//CHIAMATA AUTHENTICATION
			UserService.authenticationService(Dati.authInput);
			Logger.log("FINITO AUTHENTICATION SERVICE");
			
			//FACCIO VOLARE DI NUOVO LA CHIAMATA SRP
			Dati.savePropInput.ticketID = Dati.authOutput.ticketID;
			// Resent from Dati.savePropInput, which must hold the same request as inObj.
			saveReservationProposalService(Dati.savePropInput);
		}
		//IN TUTTI GLI ALTRI CASI
		else
		{
			controlloTicket = true;
			
			Dati.savePropOutput = out;
		}
	}
	
	/**
	 * Builds the proposal request; category IDs, distance and modReservationID are optional and
	 * dropped when -1, and the dates are converted before sending.
	 */
	public static void retrieveReservationProposalService(RetrPropInput inObj){
		responseFail = false;
		
		RetrPropOutput out = new RetrPropOutput();
		
		String body = Constant.reservRRP_body;
		
		body = body.replace("<requestID>?</requestID>", "<requestID>"+inObj.requestID+"</requestID>");
		body = body.replace("<ticketID>?</ticketID>", "<ticketID>"+inObj.ticketID+"</ticketID>");
		body = body.replace("<reservationType>?</reservationType>", "<reservationType>"+inObj.reservationType+"</reservationType>");
		body = body.replace("<contractID>?</contractID>", "<contractID>"+inObj.contractID+"</contractID>");
		body = body.replace("<departureParkingID>?</departureParkingID>", "<departureParkingID>"+inObj.departureParkingID+"</departureParkingID>");
		body = body.replace("<departureParkingGroupID>?</departureParkingGroupID>", "<departureParkingGroupID>"+inObj.departureParkingGroupID+"</departureParkingGroupID>");
		body = body.replace("<arrivalParkingID>?</arrivalParkingID>", "<arrivalParkingID>"+inObj.arrivalParkingID+"</arrivalParkingID>");
		body = body.replace("<arrivalParkingGroupID>?</arrivalParkingGroupID>", "<arrivalParkingGroupID>"+inObj.arrivalParkingGroupID+"</arrivalParkingGroupID>");
		body = body.replace("<rentalTypeID>?</rentalTypeID>", "<rentalTypeID>"+inObj.rentalTypeID+"</rentalTypeID>");
		// Unlike the save request, both category IDs are optional here.
		if(inObj.carCategoryTypeID!=-1){
			body = body.replace("<carCategoryTypeID>?</carCategoryTypeID>", "<carCategoryTypeID>"+inObj.carCategoryTypeID+"</carCategoryTypeID>");
		}else{
			body = body.replace("<carCategoryTypeID>?</carCategoryTypeID>", "");
		}
		if(inObj.carCategoryID!=-1){
			body = body.replace("<carCategoryID>?</carCategoryID>", "<carCategoryID>"+inObj.carCategoryID+"</carCategoryID>");
		}else{
			body = body.replace("<carCategoryID>?</carCategoryID>", "");
		}
		if(inObj.distance != -1){
			body = body.replace("<distance>?</distance>", "<distance>"+inObj.distance+"</distance>");
		}else{
			body = body.replace("<distance>?</distance>", "");
		}
		
		if(inObj.modReservationID!=-1)
			body = body.replace("<modReservationID>?</modReservationID>", "<modReservationID>"+inObj.modReservationID+"</modReservationID>");
		else
			body = body.replace("<modReservationID>?</modReservationID>", "");
		
		
		try {
			// If conversion throws, the request is still sent; the start date may already be
			// filled in, and any date not replaced keeps its ? placeholder.
			body = body.replace("<reservationStartDate>?</reservationStartDate>", "<reservationStartDate>"+XmlUtils.ConvertDateToString(inObj.reservationStartDate)+"</reservationStartDate>");
			body = body.replace("<reservationEndDate>?</reservationEndDate>", "<reservationEndDate>"+XmlUtils.ConvertDateToString(inObj.reservationEndDate)+"</reservationEndDate>");
		} catch (ParseException e) {
			Logger.log("eccezione nel parser delle date");
		}
		
		//IL TICKET NON VIENE SCRITTO NEL LOG
		Logger.log("dbg body proposal: " + body.replace("<ticketID>"+inObj.ticketID+"</ticketID>", "<ticketID>***</ticketID>"));
		
		try {
			InputStream in = WebserviceUtils.CallWebService(Constant.reservation_url, "", body);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			
			out = XmlUtils.parserRetrieveProposal(parser);
			
			Logger.log("statusCode: " + out.statusCode + ", stausMessage: " + out.statusMessage);
		} 
		catch (Exception e) {
			// The exception is not logged here, unlike the other calls; only responseFail records
			// the failure.
			responseFail = true;
		}
		
		//SE IL WS RESTITUISCE TICKET SCADUTO, VIENE RIFATTA LA CHIAMATA AL WS AUTHENTICATION E POI
		//DI NUOVO QUELLO CHE SI VOLEVA CHIAMARE IN ORIGINE
		if(out.statusCode.equalsIgnoreCase("CMN-TCK-401") && controlloTicket){
			Logger.log("TICKET SCADUTO");
			//FACCIO SALTARE AL SECONDO GIRO IL CONTROLLO PER NON FARLO ENTRARE IN LOOP
			controlloTicket = false;
			//ALIMENTO I DATI PER FARE LA CHIAMATA IN AUTHENTICATION
			Dati.authInput.requestID = "AND-" + System.currentTimeMillis();
			//CHIAMATA AUTHENTICATION
			UserService.authenticationService(Dati.authInput);
			Logger.log("FINITO AUTHENTICATION SERVICE");
			
			//FACCIO VOLARE DI NUOVO LA CHIAMATA RRP
			Dati.retrPropInput.ticketID = Dati.authOutput.ticketID;
			// Resent from Dati.retrPropInput, whose dates must still be in the form
			// ConvertDateToString accepts.
			retrieveReservationProposalService(Dati.retrPropInput);
		}
		//IN TUTTI GLI ALTRI CASI
		else
		{
			controlloTicket = true;
			
			Dati.retrPropOutput = out;
		}
	}
}
