/*
 * Covers the booking-details screen opened from the rides tab: which buttons each state shows,
 * cancellation with confirmation and its refusal, editing, and the remote commands that depend on
 * location. The helpers press a button and then wait for the toast or read the Intent the screen
 * starts. Built screens are chained by hand, each from the previous screen's Intent. Static
 * request objects in Dati show what was sent for each operation.
 */
package it.seltevex.eq.profilo;

import static it.seltevex.eq.Prova.testo;
import static it.seltevex.eq.Prova.torna;
import static it.seltevex.eq.profilo.ArchivioTest.corse;
import static it.seltevex.eq.profilo.ArchivioTest.dettagli;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.followme.FollowMeTest;
import it.seltevex.eq.prenota.ParcheggiActivity;
import it.seltevex.eq.prenota.ProposteActivity;
import it.seltevex.eq.prenota.RiepilogoActivity;
import it.seltevex.eq.prenota.SceltaOrarioActivity;
import it.seltevex.eq.reservation.model.ReservationHistoryData;
import it.seltevex.eq.utils.Dati;

/**
 * Jobs 11, 12 e 13: dettagli e cancellazione, modifica, comandi, dalla scheda Corse di mario.rossi
 * (9001 prenotata fra 24 h, 9002 in corsa, 9003 terminata, 9004 annullata).
 */
@RunWith(RobolectricTestRunner.class)
public class DettagliTest {

	private static boolean visibile(Activity a, int id) {
		// Only VISIBLE counts, so both GONE and INVISIBLE read as hidden.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Preme CANCELLA e risponde "Sì" alla conferma; restituisce il testo della domanda. */
	private static String cancellaConfermando(DettagliActivity dettagli) {
		// Earlier toasts are cleared, so the wait below ends on the toast that follows the
		// cancellation.
		ShadowToast.reset();
		dettagli.findViewById(R.id.cancella).performClick();
		AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
		String domanda = shadowOf(conferma).getMessage().toString();
		// The positive button is the one that confirms the cancellation.
		conferma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		return domanda;
	}

	/** Preme un tasto di comando e attende il toast. */
	private static String comando(DettagliActivity dettagli, int tasto) {
		ShadowToast.reset();
		dettagli.findViewById(tasto).performClick();
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Preme MODIFICA nei dettagli e apre il modulo con l'Intent che i dettagli avviano. */
	private static ParcheggiActivity modulo(DettagliActivity dettagli) {
		dettagli.findViewById(R.id.modifica).performClick();
		Intent intent = shadowOf(dettagli).getNextStartedActivity();
		// The "from" extra marks the form as opened from the details, unlike "parcheggi" and
		// "orari" from the booking tab.
		assertEquals("dettagli", intent.getStringExtra("from"));
		return Robolectric.buildActivity(ParcheggiActivity.class, intent).setup().get();
	}

	@Test
	public void iTastiSeguonoLoStatoELaCancellazioneChiedeConferma() throws Exception {
		ArchivioActivity archivio = corse();
		// A ride in progress can be edited but not cancelled. A finished ride shows neither
		// button.
		DettagliActivity inCorsa = dettagli(archivio, 9002);
		assertEquals("In corsa", testo(inCorsa, R.id.stato));
		assertTrue(visibile(inCorsa, R.id.modifica));
		assertFalse(visibile(inCorsa, R.id.cancella));
		DettagliActivity terminata = dettagli(archivio, 9003);
		assertEquals("Terminata", testo(terminata, R.id.stato));
		assertFalse(visibile(terminata, R.id.modifica));
		assertFalse(visibile(terminata, R.id.cancella));

		DettagliActivity prenotata = dettagli(archivio, 9001);
		assertEquals("9001", testo(prenotata, R.id.codice));
		assertEquals("Prenotata", testo(prenotata, R.id.stato));
		assertEquals("EQ001AA", testo(prenotata, R.id.targa));
		assertEquals("Stazione Centrale", testo(prenotata, R.id.parkRitiro));
		assertTrue(visibile(prenotata, R.id.modifica));
		assertTrue(visibile(prenotata, R.id.cancella));

		assertEquals("Sei sicuro di voler cancellare la prenotazione 9001?", cancellaConfermando(prenotata));
		assertEquals("Prenotazione cancellata con successo!", ShadowToast.getTextOfLatestToast());
		// A successful cancellation closes the details screen.
		assertTrue(prenotata.isFinishing());
		// The row now has the same icon as the already-cancelled 9004.
		assertEquals(R.drawable.x, ArchivioTest.icona(archivio, 9001)); // la lista mostra l'annullata
	}

	@Test
	public void unaCancellazioneCheLoStatoNonConsenteMostraIlTestoDelServer() throws Exception {
		ArchivioActivity archivio = corse();
		// la riga toccata due volte: due schermate della stessa prenotazione, la prima la cancella
		DettagliActivity sotto = dettagli(archivio, 9001);
		// The second screen is built from a second click on the same row, so both hold the same
		// booking.
		DettagliActivity sopra = dettagli(archivio, 9001);
		cancellaConfermando(sopra);
		assertEquals("Prenotazione cancellata con successo!", ShadowToast.getTextOfLatestToast());

		cancellaConfermando(sotto);
		// The second screen still thinks the booking can be cancelled. The refusal text comes from
		// the server's response.
		assertEquals("Attenzione! La prenotazione è in uno stato non cancellabile.", ShadowToast.getTextOfLatestToast());
		// After a refusal, the details screen stays open.
		assertFalse(sotto.isFinishing());
		// il rifiuto non resta addosso alla sessione: un nuovo login (dopo un logout) apre la home
		ShadowToast.reset();
		assertNotNull(Prova.accedi("mario.rossi", "eq2026"));
	}

	@Test
	public void laModificaDiUnaPrenotataPassaPerProposteERiepilogo() throws Exception {
		ParcheggiActivity modulo = modulo(dettagli(corse(), 9001));
		assertEquals("Prenotazione 9001", testo(modulo, R.id.titolo));
		assertEquals("Stazione Centrale", testo(modulo, R.id.parkRitiro));
		assertEquals("Utilitaria", testo(modulo, R.id.modello));
		// A booked reservation gets AVANTI, which leads to proposals. An in-progress one gets
		// MODIFICA, which saves directly.
		assertEquals("AVANTI", testo(modulo, R.id.avanti));
		assertTrue(visibile(modulo, R.id.avanti));

		modulo.findViewById(R.id.avanti).performClick();
		Prova.aspetta(() -> shadowOf(modulo).peekNextStartedActivity() != null);
		Intent intentProposte = shadowOf(modulo).getNextStartedActivity();
		// The booking number travels to the proposals, so the change applies to this booking
		// rather than creating a new one.
		assertEquals(9001, intentProposte.getIntExtra("reservationID", -1));
		ProposteActivity proposte = Robolectric.buildActivity(ProposteActivity.class, intentProposte).setup().get();
		ListView lista = proposte.getListView();
		assertTrue(lista.getAdapter().getCount() > 0);

		// The first proposal is enough to reach the summary.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		RiepilogoActivity riepilogo = Robolectric.buildActivity(RiepilogoActivity.class,
				shadowOf(proposte).getNextStartedActivity()).setup().get();
		assertEquals("9001", testo(riepilogo, R.id.reservation));
		// The summary's button reads MODIFICA because it is changing an existing booking.
		assertEquals("MODIFICA", testo(riepilogo, R.id.conferma));

		riepilogo.findViewById(R.id.conferma).performClick();
		Prova.aspetta(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)); // non l'attesa
		AlertDialog fatto = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Prenotazione modificata con successo!", shadowOf(fatto).getTitle().toString());
		assertEquals("ID prenotazione: 9001", shadowOf(fatto).getMessage().toString());
		// The save request carries the edited booking's number.
		assertEquals(9001, Dati.savePropInput.reservationID);
	}

	@Test
	public void laModificaDiUnaInCorsaCambiaSoloLaConsegnaESalvaSubito() throws Exception {
		ArchivioActivity archivio = corse();
		ActivityController<DettagliActivity> dettagli = ArchivioTest.apriDettagli(archivio, 9002);
		ParcheggiActivity modulo = modulo(dettagli.get());
		assertFalse(modulo.findViewById(R.id.parkRitiro).isEnabled());
		assertFalse(modulo.findViewById(R.id.orarioRitiro).isEnabled());
		// For a ride in progress, the pickup place, pickup time and model are locked. Only the
		// delivery can change.
		assertFalse(modulo.findViewById(R.id.modello).isEnabled());
		assertEquals("MODIFICA", testo(modulo, R.id.avanti));

		// nuova consegna: due ore più tardi, scelta con data e ora
		modulo.findViewById(R.id.orarioConsegna).performClick();
		Intent intentOrario = shadowOf(modulo).getNextStartedActivity();
		SceltaOrarioActivity orario = Robolectric.buildActivity(SceltaOrarioActivity.class, intentOrario).setup().get();
		Calendar consegna = Calendar.getInstance();
		// Dati.dataConsegna holds the current delivery time, which is the base for the new one.
		consegna.setTime(Dati.dataConsegna);
		// Adding 2 hours can roll into the next day, for example 23:00 becomes 01:00 the next day,
		// so the date picker is set as well as the hour.
		consegna.add(Calendar.HOUR_OF_DAY, 2);
		((DatePicker) orario.findViewById(R.id.datePicker)).updateDate(consegna.get(Calendar.YEAR),
				consegna.get(Calendar.MONTH), consegna.get(Calendar.DAY_OF_MONTH));
		((TimePicker) orario.findViewById(R.id.timePicker)).setHour(consegna.get(Calendar.HOUR_OF_DAY));
		orario.conferma(null);
		torna(orario, modulo);
		// The expected text uses the same formatter the form uses to display times.
		String nuovaFine = Dati.dateFormatToView.format(consegna.getTime());
		assertEquals(nuovaFine, testo(modulo, R.id.orarioConsegna));

		ShadowToast.reset();
		modulo.findViewById(R.id.avanti).performClick();
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Modifica effettuata con successo!", ShadowToast.getTextOfLatestToast());
		// null means no proposals screen was started.
		assertNull(shadowOf(modulo).getNextStartedActivity()); // niente proposte
		assertEquals(9002, Dati.savePropInput.reservationID);

		// indietro: i dettagli si chiudono e la scheda Corse ricarica la lista dal server
		Object primaLista = archivio.getListAdapter();
		// Resuming the details after the save makes the screen finish.
		dettagli.pause().resume();
		assertTrue(dettagli.get().isFinishing());
		// Resuming the home makes the rides tab search again. The wait ends when a new adapter
		// replaces the old one.
		ArchivioTest.home.pause().resume();
		Prova.aspetta(() -> archivio.getListAdapter() != primaLista);
		ReservationHistoryData corsa = (ReservationHistoryData) archivio.getListAdapter()
				.getItem(ArchivioTest.riga(archivio, 9002));
		// The reloaded booking ends at the new delivery time, so the change reached the server.
		assertEquals(nuovaFine, Dati.dateFormatToView.format(corsa.reservationEndDate));
	}

	@Test
	public void conLaLocalizzazioneITastiConsentitiMandanoIlComando() throws Exception {
		FollowMeTest.gps(true); // localizzazione consentita a un login precedente: la home localizza
		DettagliActivity dettagli = dettagli(corse(), 9002);
		// Which command row is visible depends on the car: the key row is shown and the door row
		// is hidden.
		assertTrue(visibile(dettagli, R.id.chiavilayout)); // auto con chiave nel distributore
		assertFalse(visibile(dettagli, R.id.portieralayout));

		// The location is delivered to the home, which started the location updates.
		FollowMeTest.posizione(ArchivioTest.home.get(), FollowMeTest.CENTRALE); // a 110 m dalla partenza
		assertEquals("Comando eseguito con successo!", comando(dettagli, R.id.btnchiaveapri));
		// The key-open button sends command 3 for the booking being shown.
		assertEquals(3, Dati.executeInput.commandID);
		assertEquals(9002, Dati.executeInput.reservationID);
	}

	@Test
	public void lontanoDalParcheggioDiPartenzaIlComandoNonParte() throws Exception {
		FollowMeTest.gps(true);
		DettagliActivity dettagli = dettagli(corse(), 9002);
		FollowMeTest.posizione(ArchivioTest.home.get(), FollowMeTest.DUOMO); // 2 km dalla Stazione Centrale
		assertEquals("Impossibile eseguire il comando. Siete troppo distanti dal parcheggio",
				comando(dettagli, R.id.btnchiaveapri));
		// No request was built, so the distance check stops the command before it reaches the
		// server.
		assertNull(Dati.executeInput);
	}

	@Test
	public void unComandoRifiutatoMostraIlSuoTestoESenzaLocalizzazioneNonParte() throws Exception {
		DettagliActivity dettagli = dettagli(corse(), 9001);
		// Without location permission, the command is refused before any request is sent.
		assertEquals("Impossibile eseguire il comando. Consentire all'applicazione la localizzazione.",
				comando(dettagli, R.id.btnchiaveapri));
		assertNull(Dati.executeInput);

		// consentita dal Profilo dopo il login: il tasto avvia la localizzazione, che trova la partenza
		FollowMeTest.gps(true);
		ShadowToast.reset();
		dettagli.findViewById(R.id.btnchiaveapri).performClick();
		// This time the location is delivered to the details screen, because the button itself
		// starts locating.
		FollowMeTest.posizione(dettagli, FollowMeTest.CENTRALE);
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		// 9001 comincia fra 24 h: l'auto non si apre ancora
		assertEquals("Attenzione! " + Dati.mappaErrori.get("COM-EXE-CAR-402"), ShadowToast.getTextOfLatestToast());
		// The request was sent this time, and it is the server that refuses it.
		assertEquals(9001, Dati.executeInput.reservationID);
	}

	/** Una prenotata con un'auto elettrica (9006 di anna.neri): il modulo chiede la distanza e la manda con la richiesta. */
	@Test
	public void laModificaDiUnaElettricaPrenotataChiedeLaDistanza() throws Exception {
		ParcheggiActivity modulo = modulo(dettagli(corse("anna.neri"), 9006));
		assertEquals("City elettrica", testo(modulo, R.id.modello));
		// The distance field is shown only for an electric car.
		assertTrue(visibile(modulo, R.id.distanza_modifica_elettrica));

		((EditText) modulo.findViewById(R.id.distanza_modifica_elettrica)).setText("30");
		modulo.findViewById(R.id.avanti).performClick();
		Prova.aspetta(() -> shadowOf(modulo).peekNextStartedActivity() != null);
		assertEquals(9006, shadowOf(modulo).getNextStartedActivity().getIntExtra("reservationID", -1));
		// The typed "30" is parsed into the proposals request as distance 30.
		assertEquals(30, Dati.retrPropInput.distance);
	}
}
