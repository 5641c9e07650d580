package it.seltevex.eq.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.Prova;
import it.seltevex.eq.R;

/** La scheda FollowMe (indice 2 della home) e FollowMeActivityGroup. */
@RunWith(RobolectricTestRunner.class)
public class FollowMeTest {

	// punti esatti in binario, perché i microgradi dell'app non perdano l'ultima cifra
	public static final double[] DUOMO = { 45.46875, 9.1875 }, CENTRALE = { 45.484375, 9.203125 };

	/** Il GPS del telefono, acceso, con la localizzazione consentita (o no) all'app. */
	public static void gps(boolean consentita) {
		// The flag goes into the same "MyPrefsFileEQ" file and "checkLocation" key that a login
		// with the location box ticked writes (see LoginTest).
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the flag is stored before the screen that reads it is
		// built.
		app.getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE).edit().putBoolean("checkLocation", consentita).commit();
		// The provider is enabled on the application's LocationManager before any screen exists.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Il GPS trova il telefono in p. Robolectric da' a ogni Activity un suo LocationManager con le sue
	 * richieste (sul telefono ce n'e' uno): la posizione va a quello della schermata che l'ha chiesta.
	 */
	public static void posizione(Activity schermata, double[] p) {
		// This must be the LocationManager of the given screen, not the application one, or the
		// fix never reaches the requests that screen made.
		LocationManager lm = (LocationManager) schermata.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p[0]);
		l.setLongitude(p[1]);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		Prova.aspetta(() -> true);
	}

	static FollowMeActivity apriFollowMe() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, Prova.accedi("mario.rossi", "eq2026"))
				.setup().get();
		// Index 2 is the FollowMe tab; if the tab order changes, the cast below fails.
		home.getTabHost().setCurrentTab(2);
		return (FollowMeActivity) home.getLocalActivityManager().getCurrentActivity();
	}

	static GoogleMap mappa(FollowMeActivity f) {
		// The tests read the markers, polylines and cameraPosition fields of this map directly.
		return ((SupportMapFragment) f.getSupportFragmentManager().findFragmentById(R.id.mapFollow)).getMap();
	}

	static List<String> segnaposti(GoogleMap m) {
		List<String> titoli = new ArrayList<String>();
		for (Marker k : m.markers)
			titoli.add(k.getTitle() + " " + k.options.getPosition().latitude + "," + k.options.getPosition().longitude);
		return titoli;
	}

	static String segnaposto(String titolo, double[] p) {
		return titolo + " " + p[0] + "," + p[1];
	}

	/** Preme il bottone e aspetta il percorso (o un toast), dopo la nuova localizzazione in p. */
	static void calcola(FollowMeActivity f, double[] p) {
		// Reset first, so the wait below cannot stop on an older toast.
		ShadowToast.reset();
		f.findViewById(R.id.btncalcola).performClick();
		// This is the text right after the click, before any new fix arrives.
		assertEquals("Localizzazione in corso...", ((TextView) f.findViewById(R.id.testo)).getText());
		posizione(f, p);
		// The wait ends on a route or on a toast, so each caller must assert which one happened.
		Prova.aspetta(() -> mappa(f).polylines.size() > 0 || ShadowToast.getLatestToast() != null);
	}

	@Test
	public void salvaLaPosizioneECalcolaIlPercorsoPerTornarci() throws Exception {
		gps(true);
		FollowMeActivity f = apriFollowMe();
		GoogleMap mappa = mappa(f);
		assertEquals("Localizzazione in corso...", ((TextView) f.findViewById(R.id.testo)).getText());
		posizione(f, DUOMO);
		assertEquals(List.of(segnaposto("Posizione attuale", DUOMO)), segnaposti(mappa));
		assertEquals(new LatLng(DUOMO[0], DUOMO[1]), mappa.cameraPosition.target);
		assertEquals(View.GONE, f.findViewById(R.id.btncalcola).getVisibility());

		f.findViewById(R.id.btnsalva).performClick();
		assertEquals("Posizione corrente salvata!", ShadowToast.getTextOfLatestToast());
		SharedPreferences pref = f.getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE);
		// Stored in microdegrees: 45.46875 × 1e6 = 45468750, 9.1875 × 1e6 = 9187500.
		assertEquals(45468750, pref.getInt("latitude", -1));
		assertEquals(9187500, pref.getInt("longitude", -1));
		assertEquals(List.of(segnaposto("Posizione salvata", DUOMO)), segnaposti(mappa));
		// fermi sulla schermata oltre i 15 s del timeout GPS avviato dalla home: nessun errore dopo la posizione
		Thread.sleep(15500);
		Prova.aspetta(() -> true);
		// The latest toast is still the save message, so the timeout produced no new toast.
		assertEquals("Posizione corrente salvata!", ShadowToast.getTextOfLatestToast());

		// lontano, il percorso del server sostituto riporta al punto salvato
		calcola(f, CENTRALE);
		// calcola reset the toasts, so null means the route arrived without any message.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(segnaposto("Posizione attuale", CENTRALE), segnaposto("Destinazione", DUOMO)),
				segnaposti(mappa));
		assertTrue(mappa.polylines.size() > 2);

		// la visita seguente, nell'ActivityGroup che ospita la stessa schermata, mostra il punto salvato
		FollowMeActivityGroup gruppo = Robolectric.buildActivity(FollowMeActivityGroup.class).setup().get();
		// "mapfollow" is the id under which the group holds the screen.
		FollowMeActivity ospitata = (FollowMeActivity) gruppo.getLocalActivityManager().getActivity("mapfollow");
		// contains, not equals: this check covers only the saved-point marker.
		assertTrue(segnaposti(mappa(ospitata)).contains(segnaposto("Posizione salvata", DUOMO)));
	}

	@Test
	public void senzaLocalizzazioneOSenzaPercorsoIlSuoMessaggio() throws Exception {
		gps(false);
		FollowMeActivity f = apriFollowMe();
		assertEquals("Impossibile eseguire il comando. Consentire all'applicazione la localizzazione.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, f.findViewById(R.id.btnsalva).getVisibility());

		// dal punto salvato stesso il server non ha percorso
		gps(true);
		// This is the same point the save button stored in the first test, written as
		// microdegrees.
		f.getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE).edit().putInt("latitude", 45468750).putInt("longitude", 9187500)
				.commit();
		// A new screen is opened so it reads the preferences just written; f is not reused.
		FollowMeActivity g = apriFollowMe();
		posizione(g, DUOMO);
		// The route is asked from the saved point itself, where the server has no route.
		calcola(g, DUOMO);
		assertEquals("Nessun risultato trovato!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mappa(g).polylines.size());
	}

	@Test
	public void mentreIlPercorsoSiScaricaIlBottoneNonSiRipreme() throws Exception {
		gps(true);
		// The saved point is preset to DUOMO, so a route from CENTRALE exists.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE).edit().putInt("latitude", 45468750)
				.putInt("longitude", 9187500).commit();
		FollowMeActivity f = apriFollowMe();
		posizione(f, CENTRALE);
		View calcola = f.findViewById(R.id.btncalcola);
		ShadowToast.reset();
		calcola.performClick();
		// The click asks for a new fix, so a second one is delivered before the route is
		// requested.
		posizione(f, CENTRALE);
		// il percorso si sta scaricando: l'utente ripreme il bottone se lo vede attivo
		if (calcola.getVisibility() == View.VISIBLE && calcola.isEnabled())
			calcola.performClick();
		Prova.aspetta(() -> mappa(f).polylines.size() > 0 || ShadowToast.getLatestToast() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(segnaposto("Posizione attuale", CENTRALE), segnaposto("Destinazione", DUOMO)),
				segnaposti(mappa(f)));
		// The button is usable again once the route has arrived.
		assertTrue(calcola.isEnabled());
	}
}
