/*
 * Exercises the profile tab, the fifth tab of the home. It covers favourite contract and parking
 * saved on the server, the automatic-login and location switches stored in preferences, and the
 * logout flow back through the splash to the login. The helpers open the tab for an account and
 * choose a spinner item, then wait for the toast that reports the outcome. One test logs back in
 * after the logout to check that the saved favourites come back. The other checks the refusals for
 * contracts that cannot become favourites.
 */
package it.seltevex.eq.profilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.IcsMobActivity;
import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.login.LoginActivity;

/** La scheda Profilo (indice 4 della home). */
@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

	/** Il login dell'utente, la home dal suo Intent e la scheda Profilo. */
	static ProfiloActivity apriProfilo(String utente) throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, Prova.accedi(utente, "eq2026"))
				.setup().get();
		// Selecting the tab by index creates the profile activity, which then becomes the current
		// one.
		home.getTabHost().setCurrentTab(4);
		Prova.aspetta(() -> true);	// il primo layout, che gli spinner consumano
		return (ProfiloActivity) home.getLocalActivityManager().getCurrentActivity();
	}

	/** Sceglie una voce come l'utente e aspetta il toast che ne segue. */
	static String scegli(ProfiloActivity profilo, int spinner, int posizione) {
		// Earlier toasts are cleared, so the returned text belongs to this selection.
		ShadowToast.reset();
		((Spinner) profilo.findViewById(spinner)).setSelection(posizione);
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String scelto(ProfiloActivity profilo, int spinner) {
		// String.valueOf turns a missing selection into "null" instead of throwing.
		return String.valueOf(((Spinner) profilo.findViewById(spinner)).getSelectedItem());
	}

	@Test
	public void preferitiSalvatiSulServerInterruttoriELogout() throws Exception {
		ProfiloActivity profilo = apriProfilo("mario.rossi");
		assertEquals("mario.rossi@example.org", ((TextView) profilo.findViewById(R.id.userEdit)).getText().toString());
		// The profile shows the account and the saved password already filled in.
		assertEquals("eq2026", ((TextView) profilo.findViewById(R.id.pswEdit)).getText().toString());
		assertEquals("101 - Privato", scelto(profilo, R.id.contratto));
		assertEquals("Stazione Centrale", scelto(profilo, R.id.parcheggio));

		assertEquals("Aggiornamento avvenuto con successo!", scegli(profilo, R.id.contratto, 2));
		Spinner parcheggi = (Spinner) profilo.findViewById(R.id.parcheggio);
		int duomo = -1;
		// The parking position is found by its text, not hard-coded. If the name is missing, duomo
		// stays -1.
		for (int i = 0; i < parcheggi.getCount(); i++)
			if (parcheggi.getItemAtPosition(i).equals("Duomo Piano -1"))
				duomo = i;
		assertEquals("Aggiornamento avvenuto con successo!", scegli(profilo, R.id.parcheggio, duomo));

		profilo.findViewById(R.id.toggleButton1).performClick();
		profilo.findViewById(R.id.toggleButton2).performClick();
		SharedPreferences pref = profilo.getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE);
		// Each click flips a switch from off to on. The values are read back from the same
		// preferences file.
		assertTrue(pref.getBoolean("loginAutomatico", false));
		assertTrue(pref.getBoolean("checkLocation", false));

		profilo.findViewById(R.id.logout).performClick();
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		// The logout asks for confirmation before doing anything.
		assertEquals("Confermi l'operazione di Logout?", shadowOf(domanda).getMessage());
		domanda.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Prova.aspetta(() -> shadowOf(profilo).peekNextStartedActivity() != null);
		// The default is true, so this passes only if logout stored false.
		assertFalse(pref.getBoolean("loginAutomatico", true));
		Intent inizio = shadowOf(profilo).getNextStartedActivity();
		assertEquals(IcsMobActivity.class.getName(), inizio.getComponent().getClassName());
		// The fromProfilo extra makes the splash go to the login instead of the home.
		assertTrue(inizio.getBooleanExtra("fromProfilo", false));
		IcsMobActivity splash = Robolectric.buildActivity(IcsMobActivity.class, inizio).setup().get();
		Intent accesso = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), accesso.getComponent().getClassName());

		// di nuovo dentro dal login aperto dal logout: il server restituisce i preferiti scelti
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, accesso).setup().get();
		// The login screen loads its city list, so the test waits for it before logging in.
		Prova.aspetta(() -> ((Spinner) login.findViewById(R.id.citta)).getCount() > 0);
		// The username is kept after logout and the password has to be typed again.
		assertEquals("mario.rossi", ((TextView) login.findViewById(R.id.userName)).getText().toString());
		((TextView) login.findViewById(R.id.password)).setText("eq2026");
		login.accedi(null);
		Prova.aspetta(() -> shadowOf(login).peekNextStartedActivity() != null);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		home.getTabHost().setCurrentTab(4);
		ProfiloActivity dopo = (ProfiloActivity) home.getLocalActivityManager().getCurrentActivity();
		// A fresh login returns the favourites chosen before logout, so they were stored on the
		// server.
		assertEquals("102 - Aziendale", scelto(dopo, R.id.contratto));
		assertEquals("Duomo Piano -1", scelto(dopo, R.id.parcheggio));
	}

	@Test
	public void unContrattoScadutoOSenzaParcheggiNonDiventaPreferito() throws Exception {
		ProfiloActivity profilo = apriProfilo("giulia.russo");
		Spinner contratti = (Spinner) profilo.findViewById(R.id.contratto);
		assertEquals("502 - Privato", contratti.getItemAtPosition(2));	// scaduto
		assertEquals("503 - Flotta", contratti.getItemAtPosition(3));	// nessun parcheggio lo ammette
		// The expired contract is refused with its own message, and the one without parking gets
		// another.
		assertEquals("Impossibile salvare un contratto scaduto come preferito !", scegli(profilo, R.id.contratto, 2));
		assertEquals("Impossibile salvare un contratto senza parcheggi abilitati come preferito!",
				scegli(profilo, R.id.contratto, 3));
	}
}
