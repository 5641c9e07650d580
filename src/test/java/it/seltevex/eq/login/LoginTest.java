/*
 * Drives the login screen under Robolectric. Each test opens LoginActivity only after its city
 * spinner has entries, fills the fields, presses the button found by its label, and then checks
 * the outcome: either a queued HomePageActivity intent with the choices written to the shared
 * preferences file, or a toast with the screen left open. Refused logins go through Prova.accedi,
 * which these tests expect to return null. After a refusal, the same LoginActivity stays reachable
 * in Prova.login, so a later attempt can reuse it.
 */
package it.seltevex.eq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.Prova;
import it.seltevex.eq.R;

/** Il login, con le città del server, i suoi errori e le scelte salvate. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Both refusal cases in the last test end in this same text: a suspended sole contract, and a
	 * usable contract that no parking admits.
	 */
	private static final String NESSUN_CONTRATTO = "L'utente non ha alcun contratto abilitato alla prenotazione!";

	/** La schermata di login aperta, con le città scaricate dal server sostituto. */
	private static LoginActivity apri() throws Exception {
		Prova.server();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner citta = (Spinner) login.findViewById(R.id.citta);
		// setup() alone does not guarantee a filled spinner, so this wait on a non-zero count
		// keeps every test from reading or selecting a city before the list has arrived.
		Prova.aspetta(() -> citta.getCount() > 0);
		return login;
	}

	/** Il bottone ACCEDI del layout (ha solo il suo onClick). */
	private static void premiAccedi(View v) {
		// Walks the view tree depth-first from the decor view and clicks every Button whose text
		// equals ACCEDI; contentEquals compares the CharSequence directly. If nothing matches,
		// nothing is clicked, and the caller's later wait or assertion is what fails.
		if (v instanceof Button && "ACCEDI".contentEquals(((Button) v).getText()))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				premiAccedi(((ViewGroup) v).getChildAt(i));
	}

	@Test
	public void unLoginBuonoSalvaLeScelteEApreLaHome() throws Exception {
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE);
		// A saved Torino is committed before the screen opens, so the spinner's preselection can
		// be checked against it.
		pref.edit().putString("city", "Torino").commit();
		LoginActivity login = apri();
		Spinner citta = (Spinner) login.findViewById(R.id.citta);
		assertEquals(2, citta.getCount());
		assertEquals("Torino", citta.getSelectedItem());

		citta.setSelection(0);
		// The wait polls the preference itself until Milano is stored, because the write comes
		// from the selection handling rather than from the setSelection call.
		Prova.aspetta(() -> pref.getString("city", "").equals("Milano"));
		((TextView) login.findViewById(R.id.userName)).setText("mario.rossi");
		((TextView) login.findViewById(R.id.password)).setText("eq2026");
		login.findViewById(R.id.autoLog).performClick();
		// These two clicks are what the final loginAutomatico and checkLocation assertions depend
		// on.
		login.findViewById(R.id.locOk).performClick();
		premiAccedi(login.getWindow().getDecorView());
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// consume it right after.
		Prova.aspetta(() -> shadowOf(login).peekNextStartedActivity() != null);

		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isFromLogin", false));
		assertTrue(login.isFinishing());
		assertEquals("mario.rossi", pref.getString("username", ""));
		assertEquals("eq2026", pref.getString("password", ""));
		assertEquals("Milano", pref.getString("city", ""));
		assertTrue(pref.getBoolean("loginAutomatico", false));
		assertTrue(pref.getBoolean("checkLocation", false));
	}

	@Test
	public void unCampoVuotoChiedeICampiRichiesti() throws Exception {
		LoginActivity login = apri();
		((TextView) login.findViewById(R.id.userName)).setText("mario.rossi");
		premiAccedi(login.getWindow().getDecorView());
		// No wait is needed before this assertion, so the empty-field check runs during the click
		// itself. The null next intent then shows that no screen was started.
		assertEquals("Inserire i campi richiesti", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unaPasswordSbagliataMostraIlSuoTesto() throws Exception {
		// The whole wrong-password path runs inside Prova.accedi; the null result and the server's
		// toast are all the test sees.
		assertNull(Prova.accedi("mario.rossi", "sbagliata"));
		assertEquals("Username o password non validi.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void senzaContrattiUtilizzabiliOParcheggiAmmessiSiRestaAlLogin() throws Exception {
		// lucia.bianchi: il suo unico contratto è sospeso
		assertNull(Prova.accedi("lucia.bianchi", "eq2026"));
		assertEquals(NESSUN_CONTRATTO, ShadowToast.getTextOfLatestToast());
		// isFinishing stays false, so the user remains on the same login screen after the refusal.
		assertFalse(Prova.login.isFinishing());

		// paolo.verdi: contratto utilizzabile, ma nessun parcheggio lo ammette
		ShadowToast.reset();
		assertNull(Prova.accedi("paolo.verdi", "eq2026"));
		assertEquals(NESSUN_CONTRATTO, ShadowToast.getTextOfLatestToast());
		assertFalse(Prova.login.isFinishing());
		// After both refusals, nothing at all has been queued to start.
		assertNull(shadowOf(Prova.login).getNextStartedActivity());

		// sullo stesso schermo un utente con parcheggi ammessi accede
		((TextView) Prova.login.findViewById(R.id.userName)).setText("mario.rossi");
		// accedi is called with a null view. Only the user name was changed, so the other fields
		// keep whatever the previous attempt left in them.
		Prova.login.accedi(null);
		Prova.aspetta(() -> shadowOf(Prova.login).peekNextStartedActivity() != null);
	}
}
