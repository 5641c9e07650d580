/*
 * Drives the booking tab and checks what it shows for different accounts: the contract, region and
 * city spinners, whether the parking and time buttons are enabled, and which screen each button
 * starts. Most tests log in, open the home with the Intent the login returns, and wait for the
 * city spinner to fill before asserting. One test starts from the launcher with automatic login
 * switched on. Another makes the city download fail and checks the network toast.
 */
package it.seltevex.eq.prenota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.IcsMobActivity;
import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.utils.Dati;

/** La scheda Prenota, i suoi spinner e i bottoni PARCHEGGIO e ORARIO. */
@RunWith(RobolectricTestRunner.class)
public class PrenotaTest {

	/** La home aperta con l'Intent ricevuto e la sua scheda Prenota, quando gli spinner sono pieni. */
	static PrenotaActivity prenota(Intent home) {
		// setup() takes the home through create, start and resume, so its embedded tabs exist
		// before the lookup below.
		HomePageActivity hp = Robolectric.buildActivity(HomePageActivity.class, home).setup().get();
		// Tab activities are held by the home's LocalActivityManager under their tab id. The
		// booking tab is fetched directly, without clicking its tab.
		PrenotaActivity prenota = (PrenotaActivity) hp.getLocalActivityManager().getActivity("tid3");
		Spinner citta = (Spinner) prenota.findViewById(R.id.cittaSpinner);
		// The spinners fill after the tab is shown, so the test waits for at least one city.
		// Otherwise the assertions would read empty lists.
		Prova.aspetta(() -> citta.getCount() > 0);
		return prenota;
	}

	/**
	 * Joins every item with ", ", so two cities give "Milano, Monza" and an empty spinner gives
	 * "". The result can then be compared with a single assertEquals.
	 */
	static String voci(Spinner spinner) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++)
			sb.append(i > 0 ? ", " : "").append(spinner.getItemAtPosition(i));
		return sb.toString();
	}

	@Test
	public void gliSpinnerVengonoDaiParcheggiDelContrattoEIBottoniApronoIlModulo() throws Exception {
		PrenotaActivity prenota = prenota(Prova.accedi("mario.rossi", "eq2026"));
		Spinner contratti = (Spinner) prenota.findViewById(R.id.contrattiSpinner);
		Spinner regioni = (Spinner) prenota.findViewById(R.id.regioneSpinner);
		Spinner citta = (Spinner) prenota.findViewById(R.id.cittaSpinner);
		// Both contracts of the account are listed, in the order the adapter holds them.
		assertEquals("101 - Privato, 102 - Aziendale", voci(contratti));
		assertEquals("101 - Privato", contratti.getSelectedItem());	// il contratto preferito
		// One region yields two cities, and the city list is filtered by the selected contract.
		assertEquals("Milano", voci(regioni));
		assertEquals("Milano, Monza", voci(citta));

		Button parcheggio = (Button) prenota.findViewById(R.id.pa);
		Button orario = (Button) prenota.findViewById(R.id.or);
		// With a usable contract selected, both buttons start enabled.
		assertTrue(parcheggio.isEnabled() && orario.isEnabled());
		parcheggio.performClick();
		// getNextStartedActivity removes the Intent it returns, so the second click's Intent is
		// the next one read further down.
		Intent modulo = shadowOf(prenota).getNextStartedActivity();
		assertEquals(ParcheggiActivity.class.getName(), modulo.getComponent().getClassName());
		// The "from" extra tells the started screen which button opened it: "parcheggi" here,
		// "orari" for the time button.
		assertEquals("parcheggi", modulo.getStringExtra("from"));
		orario.performClick();
		assertEquals("orari", shadowOf(prenota).getNextStartedActivity().getStringExtra("from"));
	}

	@Test
	public void unContrattoNonUtilizzabileDisabilitaParcheggioEOrario() throws Exception {
		PrenotaActivity prenota = prenota(Prova.accedi("anna.neri", "eq2026"));
		Spinner contratti = (Spinner) prenota.findViewById(R.id.contrattiSpinner);
		Spinner citta = (Spinner) prenota.findViewById(R.id.cittaSpinner);
		Button parcheggio = (Button) prenota.findViewById(R.id.pa);
		assertEquals("401 - Privato, 402 - Aziendale", voci(contratti));
		assertEquals("Milano", voci(citta));

		contratti.setSelection(1);	// il 402 e' sospeso e nessun parcheggio lo ammette
		// The toast follows the selection asynchronously, so the test waits for it before reading
		// its text.
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Contratto non valido, sceglierne un altro!", ShadowToast.getTextOfLatestToast());
		assertFalse(parcheggio.isEnabled());
		assertFalse(prenota.findViewById(R.id.or).isEnabled());
		// A rejected contract also empties the city list, not just the buttons.
		assertEquals(0, citta.getCount());

		// Going back to the first contract refills the cities and re-enables the buttons. Waiting
		// on the button covers that reload.
		contratti.setSelection(0);
		Prova.aspetta(() -> parcheggio.isEnabled());
		assertEquals("Milano", voci(citta));
	}

	@Test
	public void dopoIlLoginAutomaticoLaSchedaRicaricaLeCittaEAccedeConLeCredenzialiSalvate() throws Exception {
		Prova.accedi("mario.rossi", "eq2026");	// salva utente e password
		// This is the same preferences file the profile tab writes its switches to.
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE);
		pref.edit().putBoolean("loginAutomatico", true).commit();	// l'interruttore del login
		Dati.authOutput = null;	// come un'app appena avviata
		// Emptying the city list lets the size check further down prove that the tab downloads the
		// cities again.
		Dati.elencoCitta.clear();

		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("it.seltevex.eq");
		IcsMobActivity splash = Robolectric.buildActivity(IcsMobActivity.class, launcher).setup().get();
		// peek leaves the Intent in place, so the get on the next line still returns it.
		Prova.aspetta(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent home = shadowOf(splash).getNextStartedActivity();
		// The default is true, so this passes only if the splash explicitly sets isFromLogin to
		// false.
		assertFalse(home.getBooleanExtra("isFromLogin", true));
		// The splash opens the home without a login response. The login with the saved credentials
		// happens later, inside the booking tab.
		assertNull(Dati.authOutput);

		PrenotaActivity prenota = prenota(home);
		// Two cities, matching the "Milano, Monza" list checked further down for the same account.
		assertEquals(2, Dati.elencoCitta.size());
		assertEquals("mario.rossi", Dati.authInput.username);
		assertNotNull(Dati.authOutput.ticketID);
		assertEquals("101 - Privato", ((Spinner) prenota.findViewById(R.id.contrattiSpinner)).getSelectedItem());
		assertEquals("Milano, Monza", voci((Spinner) prenota.findViewById(R.id.cittaSpinner)));
		assertTrue(prenota.findViewById(R.id.pa).isEnabled());
	}

	@Test
	public void senzaReteLaListaDelleCittaDaUnMessaggio() throws Exception {
		Prova.accedi("mario.rossi", "eq2026");
		// The tab is built on its own, without the home, so only its own city download runs.
		Intent scheda = new Intent(RuntimeEnvironment.getApplication(), PrenotaActivity.class)
				.putExtra("isFromLogin", false);	// come dopo il login automatico
		System.setProperty("http.proxyPort", "9");	// la lista delle città non si scarica, come senza rete
		try {
			// Clearing earlier toasts keeps an old toast from ending the wait early.
			ShadowToast.reset();
			Robolectric.buildActivity(PrenotaActivity.class, scheda).setup();
			Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Errore di rete! Assicurarsi di essere sotto copertura.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restoring the proxy port in finally lets later tests reach the server again, even if
			// an assertion fails.
			System.setProperty("http.proxyPort", String.valueOf(Prova.server().porta()));
		}
	}
}
