package it.seltevex.eq.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eqserver.EqServer;
import it.seltevex.eq.Prova;
import it.seltevex.eq.reservation.model.CancelPropInput;
import it.seltevex.eq.reservation.model.RetrHistInput;
import it.seltevex.eq.system.SystemService;
import it.seltevex.eq.system.model.RetrAvailInput;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.XmlUtils;

@RunWith(RobolectricTestRunner.class)
public class ServiziTest {

	/** Ticket scaduto (storico e disponibilità): una nuova autenticazione, un solo nuovo tentativo, e il risultato resta in Dati. */
	@Test
	public void unTicketScadutoRifaIlLoginERiprovaUnaVolta() throws Exception {
		Prova.accedi("mario.rossi", "eq2026");
		// Kept so the checks below can prove that the retry replaced it.
		String vecchio = Dati.authOutput.ticketID;
		// From here the server rejects vecchio, so the first history request fails on the ticket.
		EqServer.scadiTuttiITicket();

		// giorno is 86,400,000 ms, so the history window runs from seven days before now to seven
		// days after.
		long ora = System.currentTimeMillis(), giorno = 24L * 3600 * 1000;
		Dati.retrHistInput = new RetrHistInput("AND-1", vecchio, XmlUtils.ConvertDateToString(new Date(ora - 7 * giorno)),
				XmlUtils.ConvertDateToString(new Date(ora + 7 * giorno)));
		ReservationService.retrieveReservationHistoryService(Dati.retrHistInput);

		assertNotEquals(vecchio, Dati.authOutput.ticketID);
		// The service also writes the new ticket back into the input object it was given.
		assertEquals(Dati.authOutput.ticketID, Dati.retrHistInput.ticketID);
		assertTrue(Dati.retrHistOutput.statusCode, Dati.retrHistOutput.statusCode.contains("200"));
		assertEquals(4, Dati.retrHistOutput.reservationHistoryData.size());

		// la disponibilità: il nuovo tentativo non è trattenuto dal limite dei 2 secondi
		vecchio = Dati.authOutput.ticketID;
		EqServer.scadiTuttiITicket();
		Dati.retrAvailInput = new RetrAvailInput("AND-2", vecchio, XmlUtils.ConvertDateToString(new Date(ora)),
				XmlUtils.ConvertDateToString(new Date(ora + giorno)), 101);
		SystemService.retrieveParkingsAvailabilityService(Dati.retrAvailInput);
		assertNotEquals(vecchio, Dati.authOutput.ticketID);
		assertTrue(Dati.retrAvailOutput.statusCode, Dati.retrAvailOutput.statusCode.contains("200"));
		assertFalse(Dati.retrAvailOutput.systemParkingAvailabilityData.isEmpty());
	}

	/** Una corsa in atto (9002) non si cancella: il servizio risponde RES-CAN-PRP-401 e restituisce false. */
	@Test
	public void unaCorsaInAttoNonSiCancella() throws Exception {
		Prova.accedi("mario.rossi", "eq2026");
		Dati.cancelPropInput = new CancelPropInput("AND-3", Dati.authOutput.ticketID, 9002);
		assertFalse(ReservationService.cancelReservationProposalService(Dati.cancelPropInput));
		assertEquals("RES-CAN-PRP-401", Dati.cancelPropOutput.statusCode);
	}
}
