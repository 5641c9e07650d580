/*
 * Builds XML request bodies by swapping placeholder elements in template strings, posts them to
 * the command endpoint, parses the reply with a pull parser and stores the result in static fields
 * of Dati instead of returning it. When the reply code is CMN-TCK-401, executeCommandService
 * authenticates again and retries, with a static flag allowing one retry. Failures are only
 * logged, leaving an output with default values.
 */
package it.seltevex.eq.command;

import android.util.Xml;

import it.seltevex.eq.command.model.ExecuteInput;
import it.seltevex.eq.command.model.ExecuteOutput;
import it.seltevex.eq.command.model.RetrCommandInput;
import it.seltevex.eq.command.model.RetrCommandOutput;
import it.seltevex.eq.user.UserService;
import it.seltevex.eq.utils.Constant;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.WebserviceUtils;
import it.seltevex.eq.utils.XmlUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class CommandService {
	/**
	 * True while a retry is allowed; it is cleared before retrying and set again on any other
	 * result, so two expired replies in a row end with the second one stored.
	 */
	static boolean controlloTicket = true;

	public static void executeCommandService(ExecuteInput inObj) {
		ExecuteOutput out = new ExecuteOutput();

		String body = Constant.commandECS_body;
		// Int fields become decimal text, so the default IDs of -1 are sent as -1.
		body = body.replace("<requestID>?</requestID>", "<requestID>" + inObj.requestID + "</requestID>");
		body = body.replace("<ticketID>?</ticketID>", "<ticketID>" + inObj.ticketID + "</ticketID>");
		body = body.replace("<commandID>?</commandID>", "<commandID>" + inObj.commandID + "</commandID>");
		body = body.replace("<reservationID>?</reservationID>", "<reservationID>" + inObj.reservationID + "</reservationID>");

		try {
			InputStream in = WebserviceUtils.CallWebService(Constant.command_url,  "", body);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			out = XmlUtils.parserExecuteCommand(parser);

			Logger.log("statusCode: " + out.statusCode + ", statusMessage: " + out.statusMessage);

		} catch (Exception e) {
			// On failure out keeps its empty statusCode, so no retry happens and an empty status
			// is stored.
			Logger.log("COMMAND executeCommandService EXC: " + e.getMessage());
		}

		// Ticket scaduto: nuova autenticazione e un solo nuovo tentativo
		if (out.statusCode.equalsIgnoreCase("CMN-TCK-401") && controlloTicket) {
			Logger.log("TICKET SCADUTO");
			controlloTicket=false;
				Dati.authInput.requestID="AND-" + System.currentTimeMillis();
				UserService.authenticationService(Dati.authInput);
				Logger.log("FINITO AUTHENTICATION SERVICE");
				// The retry sends Dati.executeInput, not inObj, and only the nested call writes
				// Dati.executeOutput.
				Dati.executeInput.ticketID = Dati.authOutput.ticketID;
				executeCommandService(Dati.executeInput);
		} else {
			controlloTicket=true;
			Dati.executeOutput = out;
		}
	}

	/**
	 * Same request path without the ticket retry; the result is stored even after a failure.
	 */
	public static void retrieveCommandsGrantsService(RetrCommandInput inObj) {
		RetrCommandOutput out = new RetrCommandOutput();

		String body = Constant.commandRCG_body;
		body = body.replace("<requestID>?</requestID>", "<requestID>" + inObj.requestID + "</requestID>");
		body = body.replace("<ticketID>?</ticketID>", "<ticketID>" + inObj.ticketID + "</ticketID>");

		try {
			InputStream in = WebserviceUtils.CallWebService(Constant.command_url, "", body);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			out = XmlUtils.parserRetrieveCommandsGrants(parser);

		} catch (Exception e) {
			Logger.log("COMMAND retrieveCommandsGrantsService EXC: " + e.getMessage());
		}

		Dati.retrCommandOutput = out;
	}
}
