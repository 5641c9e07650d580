/*
 * Drives the rides tab, which lists one account's bookings between two dates and opens the details
 * of a booking when its row is touched. The static helpers log in, open the home, switch to tab 1
 * and wait for the list adapter. The booking-details tests reuse those helpers and the home
 * controller they store. The tests check the default date range, the state icon on each row, and a
 * new search that returns nothing.
 */
package it.seltevex.eq.profilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.reservation.model.ReservationHistoryData;

/** La scheda Corse, con le prenotazioni di mario.rossi del server sostituto. */
@RunWith(RobolectricTestRunner.class)
public class ArchivioTest {

	/**
	 * Set by each call to corse(), so it always holds the controller of the most recently opened
	 * home. Other test classes pause and resume it to make the tab reload.
	 */
	static ActivityController<HomePageActivity> home;

	/** Login di mario.rossi, la home dal suo Intent, un tocco sulla scheda Corse; attende la lista. */
	static ArchivioActivity corse() throws IOException {
		return corse("mario.rossi");
	}

	/** Lo stesso per un altro utente del file dei dati. */
	static ArchivioActivity corse(String utente) throws IOException {
		Intent intentHome = Prova.accedi(utente, "eq2026");
		// A null Intent means the login did not lead to the home. Failing here gives a clearer
		// message than a later NullPointerException.
		assertNotNull("il login non apre la home", intentHome);
		home = Robolectric.buildActivity(HomePageActivity.class, intentHome).setup();
		// Clicking the tab view switches tabs just as a user would. After the click, the current
		// activity on the next line is the rides tab.
		home.get().getTabWidget().getChildTabViewAt(1).performClick();
		ArchivioActivity archivio = (ArchivioActivity) home.get().getLocalActivityManager().getCurrentActivity();
		// The adapter is set only once the search returns, so its presence signals that the list
		// is loaded.
		Prova.aspetta(() -> archivio.getListAdapter() != null);
		return archivio;
	}

	/** La posizione nella lista della prenotazione con quel numero. */
	static int riga(ArchivioActivity archivio, int prenotazione) {
		// A linear search by reservationID. Tests address rows by booking number, not by position,
		// so a different sort order does not break them.
		ListAdapter righe = archivio.getListAdapter();
		for (int i = 0; i < righe.getCount(); i++)
			if (((ReservationHistoryData) righe.getItem(i)).reservationID == prenotazione)
				return i;
		// fail throws, so the -1 below is never returned. It is there only to satisfy the
		// compiler.
		fail("prenotazione " + prenotazione + " non in lista");
		return -1;
	}

	/** Tocca la riga della prenotazione e apre i dettagli con l'Intent che l'archivio avvia. */
	static ActivityController<DettagliActivity> apriDettagli(ArchivioActivity archivio, int prenotazione) {
		ListView lista = archivio.getListView();
		int i = riga(archivio, prenotazione);
		// The row view is built through the adapter, so the click carries a real view. The
		// position is also passed as the row id.
		lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
		// Robolectric only records the started Intent, so the details screen is built from it
		// explicitly.
		Intent intent = shadowOf(archivio).getNextStartedActivity();
		return Robolectric.buildActivity(DettagliActivity.class, intent).setup();
	}

	static DettagliActivity dettagli(ArchivioActivity archivio, int prenotazione) {
		return apriDettagli(archivio, prenotazione).get();
	}

	/** L'icona di stato che la riga della prenotazione mostra. */
	static int icona(ArchivioActivity archivio, int prenotazione) {
		ListView lista = archivio.getListView();
		// A fresh row view is inflated, and the next check confirms it shows the requested booking
		// number.
		View cella = lista.getAdapter().getView(riga(archivio, prenotazione), null, lista);
		assertEquals("" + prenotazione, ((TextView) cella.findViewById(R.id.codice)).getText().toString());
		// getCreatedFromResId gives the drawable resource the background was loaded from, so it
		// can be compared with R.drawable constants.
		return shadowOf(((ImageView) cella.findViewById(R.id.stato)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void leCorseVannoDaUnMeseFaAUnMeseAvantiConLeIconeDiStato() throws Exception {
		ArchivioActivity archivio = corse();
		SimpleDateFormat giorno = new SimpleDateFormat("dd-MM-yyyy");
		Calendar cal = Calendar.getInstance();
		// -1 month then +2 months leaves the calendar one month ahead of today. That is the end
		// button's default, just as the start button's is one month back.
		cal.add(Calendar.MONTH, -1);
		assertEquals(giorno.format(cal.getTime()), ((Button) archivio.findViewById(R.id.dabtn)).getText().toString());
		cal.add(Calendar.MONTH, 2);
		assertEquals(giorno.format(cal.getTime()), ((Button) archivio.findViewById(R.id.abtn)).getText().toString());

		// Four bookings, one per state, each checked by its icon below.
		assertEquals(4, archivio.getListAdapter().getCount());
		assertEquals(R.drawable.auto_ready, icona(archivio, 9001));
		assertEquals(R.drawable.pronta, icona(archivio, 9002));
		assertEquals(R.drawable.ok, icona(archivio, 9003));
		assertEquals(R.drawable.x, icona(archivio, 9004));
	}

	@Test
	public void unaNuovaDataRifaLaRicercaEUnRisultatoVuotoLoDice() throws Exception {
		ArchivioActivity archivio = corse();
		Button da = (Button) archivio.findViewById(R.id.dabtn);
		da.performClick();
		// Clicking the start button opens a DatePickerDialog, which is the latest dialog.
		DatePickerDialog scelta = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 3); // dopo la fine di ogni prenotazione
		// Calendar.MONTH and updateDate both count months from 0, so the value passes through
		// unchanged.
		scelta.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		scelta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Attenzione! Non sono state trovate prenotazioni in base ai tuoi parametri di ricerca!",
				ShadowToast.getTextOfLatestToast());
		// The button shows the chosen date even when the search finds nothing.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(cal.getTime()), da.getText().toString());
		assertEquals(0, archivio.getListAdapter().getCount());
	}
}
