/*
 * Three static web-service calls share one pattern. Each fills the "<tag>?</tag>" placeholders of
 * an XML template from Constant, posts it to Constant.system_url and parses the reply with an
 * XmlPullParser via XmlUtils. Each shares the responseFail flag. Parking data goes into Dati and
 * settings are returned. Availability is written into the parking objects Dati holds, throttled to
 * two seconds, with at most one retry after re-authentication.
 */
package it.seltevex.eq.system;

import android.util.Xml;

import it.seltevex.eq.system.model.RetrAvailInput;
import it.seltevex.eq.system.model.RetrAvailOutput;
import it.seltevex.eq.system.model.RetrParkInput;
import it.seltevex.eq.system.model.RetrParkOutput;
import it.seltevex.eq.system.model.RetrSystOutput;
import it.seltevex.eq.system.model.RetrSystinput;
import it.seltevex.eq.system.model.SystemParkingAvailabilityData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.user.UserService;
import it.seltevex.eq.utils.Constant;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.Logger;
import it.seltevex.eq.utils.WebserviceUtils;
import it.seltevex.eq.utils.XmlUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class SystemService
{
    /**
     * Each method clears this on entry and sets it only in its catch block, so it reflects the
     * most recent call; a throttled availability call leaves it untouched.
     */
    public static boolean responseFail = false;

    /**
     * Time in ms of the last availability call, whether skipped or sent; 0 means there was no call
     * yet.
     */
    public static long lastAvailabilityCheck = 0;

    /**
     * True while one invalid-ticket retry is still allowed.
     */
    static boolean controlloTicket = true;

    /**
     * Recupera i dati sui parcheggi relativi a una provincia, comune, gruppo di
     * parcheggi o parcheggi singoli
     */
    public static void retrieveParkingService(RetrParkInput obj)
    {
        responseFail = false;
        RetrParkOutput retrParkOutput = new RetrParkOutput();
        String rbody = Constant.systemRP_body;
        // String.replace swaps every occurrence: requestID "AND-42" turns
        // "<requestID>?</requestID>" into "<requestID>AND-42</requestID>"; a template without the
        // placeholder is left unchanged.
        rbody = rbody.replace("<requestID>?</requestID>", "<requestID>"
            + obj.requestID + "</requestID>");
        rbody = rbody.replace("<ticketID>?</ticketID>", "<ticketID>"
            + obj.ticketID + "</ticketID>");
        try
        {
            InputStream content = WebserviceUtils.CallWebService(
                Constant.system_url, "", rbody);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(content, null);
            retrParkOutput = XmlUtils.parserRetrPark(parser);
            // Filled only while favPark is still null, and only if the first province has a first
            // city with at least one parking; later calls never overwrite an existing choice.
            if (Dati.favPark == null
                && retrParkOutput.systemProvinceData.size() > 0
                && retrParkOutput.systemProvinceData.get(0).systemCityData
                    .size() > 0
                && retrParkOutput.systemProvinceData.get(0).systemCityData.get(
                    0).systemParkingData.size() > 0)
            {
                Dati.favPark = retrParkOutput.systemProvinceData.get(0).systemCityData
                    .get(0).systemParkingData.get(0);
            }
        }
        catch (Exception ex)
        {
            responseFail = true;
            Logger.log("SYSTEM retrieveParkingService EXC: "
                + ex.getMessage() + ", causa: " + ex.getCause());

        }
        // Runs on both paths. After an exception it stores the empty instance built above, unless
        // the parser had already returned.
        Dati.retrParkOutput = retrParkOutput;

    }

    /**
     * Recupera i valori di default relativi al proprietario della SKIN
     * 
     * @param obj
     * @return
     */
    public static RetrSystOutput retrieveSystemSettingsService(RetrSystinput obj)
    {
        responseFail = false;
        RetrSystOutput retrSystOutput = new RetrSystOutput();
        String rbody = Constant.systemRSS_body;
        rbody = rbody.replace("<requestID>?</requestID>", "<requestID>"
            + obj.requestID + "</requestID>");
        rbody = rbody.replace("<operatorID>?</operatorID>", "<operatorID>"
            + obj.operatorID + "</operatorID>");

        try
        {
            InputStream content = WebserviceUtils.CallWebService(
                Constant.system_url, "", rbody);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(content, null);
            retrSystOutput = XmlUtils.parserRetrSyst(parser);
            Logger.log("statusCode: " + retrSystOutput.statusCode
                + ", stausMessage: " + retrSystOutput.statusMessage);

        }
        catch (Exception ex)
        {
            responseFail = true;
            Logger.log("EXC systemService: " + ex.getMessage());
        }
        // After an exception this is still the freshly built empty output; only responseFail tells
        // it apart from a parsed reply.
        return retrSystOutput;
    }

    /**
     * Recupera la disponibilit\u00e0 di un gruppo di parcheggi relativi a una
     * determinata data e a determinati veicoli
     */
    public static synchronized void retrieveParkingsAvailabilityService(
        RetrAvailInput obj)
    {

        // static synchronized locks on the class, so callers pass the throttle and update Dati one
        // at a time.
        long currentTime = System.currentTimeMillis();
        long elapsedMillis;
        // 2001 forces the first call past the > 2000 check.
        if (lastAvailabilityCheck == 0)
        {
            elapsedMillis = 2001;
        }
        else
        {
            elapsedMillis = currentTime - lastAvailabilityCheck;
        }
        // The timestamp moves on every call, even a skipped one, so the gap is measured from the
        // previous call, not from the last request sent. With calls at 0, 1500 and 3000 ms, only
        // the first is sent, since each later gap is 1500 ms.
        lastAvailabilityCheck = currentTime;

        // richieste ravvicinate (entro 2 secondi) vengono ignorate
        if (elapsedMillis > 2000)
        {
            responseFail = false;
            RetrAvailOutput retrAvailOutput = new RetrAvailOutput();
            String rbody = Constant.systemRPA_body;
            rbody = rbody.replace("<requestID>?</requestID>", "<requestID>"
                + obj.requestID + "</requestID>");
            rbody = rbody.replace("<ticketID>?</ticketID>", "<ticketID>"
                + obj.ticketID + "</ticketID>");
            rbody = rbody.replace("<contractID>?</contractID>", "<contractID>"
                + obj.contractID + "</contractID>");
            rbody = rbody.replace("<startDate>?</startDate>", "<startDate>"
                + obj.startDate + "</startDate>");
            rbody = rbody.replace("<endDate>?</endDate>", "<endDate>"
                + obj.endDate + "</endDate>");
            try
            {
                InputStream content = WebserviceUtils.CallWebService(
                    Constant.system_url, "", rbody);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(content, null);
                retrAvailOutput = XmlUtils.parserRetrParkAvailability(parser);
            }
            catch (Exception ex)
            {
                responseFail = true;
            }
            // A failed call keeps the freshly built output, which still goes through this status
            // check.
            if (retrAvailOutput.statusCode.equalsIgnoreCase("CMN-TCK-401")
                && controlloTicket)
            {
                // Cleared first so that a second invalid-ticket reply falls into the else branch
                // instead of recursing again; that branch sets it back.
                controlloTicket = false;
                // Re-authenticates with a time-based request ID and copies the new ticket into
                // Dati.retrAvailInput, which is what the retry sends; the obj passed in is not
                // reused.
                Dati.authInput.requestID = "AND-" + System.currentTimeMillis();
                UserService.authenticationService(Dati.authInput);
                Dati.retrAvailInput.ticketID = Dati.authOutput.ticketID;
                Logger
                    .log("lastbug retrieveParkingsAvailabilityService chiamata perch\u00e9 ticket non valido");

                // Calling recursively here is allowed because the method is synchronized and
                // therefore reentrant. The timestamp is cleared so the retry passes the 2 s window.
                lastAvailabilityCheck = 0;
                retrieveParkingsAvailabilityService(Dati.retrAvailInput);
            }
            else
            {
                controlloTicket = true;
                // aggiornare i dati di DATI relativi allo stato disponibilit\u00e0: i parcheggi che
                // la risposta non elenca non sono disponibili
                for (SystemParkingData park : Dati.mapParkingData.values())
                    park.available = false;
                if (Dati.parcheggioRitiro != null)
                    Dati.parcheggioRitiro.available = false;
                if (Dati.parcheggioConsegna != null)
                    Dati.parcheggioConsegna.available = false;
                for (SystemParkingAvailabilityData singolo : retrAvailOutput.systemParkingAvailabilityData)
                {
                    int idparcheggio = singolo.parkingID;
                    // Only parkings that are already in the map get marked.
                    if (Dati.mapParkingData.containsKey(idparcheggio))
                    {
                        // The pickup and return parkings are checked only inside this branch, so
                        // one listed in the response but missing from the map stays unavailable.
                        Dati.mapParkingData.get(idparcheggio).available = true;
                        if (Dati.parcheggioRitiro != null)
                            if (idparcheggio == Dati.parcheggioRitiro.parkingID)
                            {
                                Dati.parcheggioRitiro.available = true;
                            }
                        if (Dati.parcheggioConsegna != null)
                            if (idparcheggio == Dati.parcheggioConsegna.parkingID)
                            {
                                Dati.parcheggioConsegna.available = true;
                            }
                    }
                }
                // Stored only on this branch. An invalid-ticket reply is never kept, and the retry
                // always reaches this line with its own output.
                Dati.retrAvailOutput = retrAvailOutput;
            }
        }
    }

}
