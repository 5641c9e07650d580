/*
 * Robolectric tests of the home reached through Prova.accedi. One test clicks through the six tabs
 * in order and checks, for each, its title, the Activity class it hosts, and that only the
 * selected tab carries the highlight colour. The other enables the checkLocation preference and
 * follows the location request made at start-up, first with a GPS fix and then with both providers
 * off. The Dati fields it reads are static, so later tests see whatever this one leaves behind.
 */
package it.seltevex.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import it.seltevex.eq.driveme.DriveMeActivity;
import it.seltevex.eq.followme.FollowMeActivity;
import it.seltevex.eq.info.InfoActivity;
import it.seltevex.eq.prenota.PrenotaActivity;
import it.seltevex.eq.profilo.ArchivioActivity;
import it.seltevex.eq.profilo.ProfiloActivity;
import it.seltevex.eq.utils.Dati;

/** La home dopo il login, con le sue sei schede e la localizzazione all'avvio. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	/**
	 * TITOLI and SCHEDE are parallel arrays indexed by tab position: TITOLI[i] is the label and
	 * SCHEDE[i] the Activity class expected for tab i.
	 */
	private static final String[] TITOLI = { "Prenota", "Corse", "FollowMe", "DriveMe", "Profilo", "Info" };
	private static final Class<?>[] SCHEDE = { PrenotaActivity.class, ArchivioActivity.class, FollowMeActivity.class,
			DriveMeActivity.class, ProfiloActivity.class, InfoActivity.class };

	@Test
	public void leSeiSchedeAvvianoLeLoroActivityEEvidenzianoLaCorrente() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, Prova.accedi("mario.rossi", "eq2026"))
				.setup().get();
		TabWidget schede = home.getTabWidget();
		assertEquals(6, schede.getChildCount());
		for (int i = 0; i < 6; i++) {
			// Tab 0 is already current after setup, so only the later tabs need a click.
			if (i > 0)
				schede.getChildAt(i).performClick();
			Activity scheda = home.getLocalActivityManager().getCurrentActivity();
			// la scheda ha finito di caricare: nessuna attesa aperta
			Prova.aspetta(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)
					&& (scheda.findViewById(R.id.progressBar) == null || !scheda.findViewById(R.id.progressBar).isShown()));
			assertEquals(TITOLI[i], ((TextView) schede.getChildAt(i).findViewById(android.R.id.title)).getText());
			assertEquals(SCHEDE[i], scheda.getClass());
			// Each pass checks all six tabs: the selected one (i == j) must be #80ba00 and every
			// other one Color.DKGRAY.
			for (int j = 0; j < 6; j++)
				assertEquals("scheda " + j + " con la " + i + " scelta", i == j ? Color.parseColor("#80ba00") : Color.DKGRAY,
						((ColorDrawable) schede.getChildAt(j).getBackground()).getColor());
		}
	}

	@Test
	public void conLaLocalizzazioneConsentitaLaHomeChiedeLaPosizioneAllAvvio() throws Exception {
		Intent intent = Prova.accedi("mario.rossi", "eq2026");
		// The preference is written after login and before the home is built, so the home sees it
		// enabled when it starts.
		Prova.login.getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE).edit().putBoolean("checkLocation", true).commit();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gestore = shadowOf(lm);

		// una posizione dal GPS (21)
		Robolectric.buildActivity(HomePageActivity.class, intent).setup();
		// Exactly one GPS listener shows the home asked for updates a single time.
		assertEquals(1, gestore.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(9.25);
		gestore.simulateLocation(fix);
		// The test treats Dati.local returning to null as the sign that the request has ended.
		Prova.aspetta(() -> Dati.local == null);
		assertFalse(Dati.errorLocation);
		// getLatitudeE6 is degrees times one million, so 45.5 becomes 45500000 and 9.25 becomes
		// 9250000.
		assertEquals(45500000, Dati.whereIam.getLatitudeE6());
		assertEquals(9250000, Dati.whereIam.getLongitudeE6());
		assertTrue(gestore.getLocationUpdateListeners().isEmpty());

		// nessun fornitore acceso: fallita (22)
		gestore.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gestore.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The same login Intent is reused for a second home. With both providers off the request
		// fails, leaving whereIam null and errorLocation true.
		Robolectric.buildActivity(HomePageActivity.class, intent).setup();
		Prova.aspetta(() -> Dati.local == null);
		assertTrue(Dati.errorLocation);
		assertNull(Dati.whereIam);
		Dati.errorLocation = false;	// come all'avvio, per i test che seguono
	}
}
