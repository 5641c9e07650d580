/*
 * Tests of the DriveMe tab of the home and of the route map it opens. Helpers log in with or
 * without location, choose a contract in the Prenota tab, switch to DriveMe, and wait for its
 * parking list to refresh. They also read the park names from the list adapter and click a row.
 * The tests check that the list follows the chosen contract and that a chosen park opens the map
 * with its coordinates and a route from the simulated position. They also check the messages shown
 * without location or without park coordinates.
 */
package it.seltevex.eq.driveme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.HomePageActivity;
import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.followme.FollowMeTest;

/** La scheda DriveMe (indice 3 della home) e la mappa del percorso. */
@RunWith(RobolectricTestRunner.class)
public class DriveMeTest {

	/** Login e home con la localizzazione consentita o no. */
	static HomePageActivity home(boolean localizzazione) throws Exception {
		FollowMeTest.gps(localizzazione);
		return Robolectric.buildActivity(HomePageActivity.class, Prova.accedi("mario.rossi", "eq2026")).setup().get();
	}

	/** Nella scheda Prenota (la prima) si sceglie il contratto, poi si apre DriveMe e si aspetta la lista nuova. */
	static DriveMeActivity conContratto(HomePageActivity home, int contratto) throws Exception {
		// Tab 0 is Prenota, where the contract spinner lives; tab 3 is DriveMe.
		home.getTabHost().setCurrentTab(0);
		Spinner contratti = (Spinner) home.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.contrattiSpinner);
		contratti.setSelection(contratto);
		// A condition that is always true makes aspetta idle the main looper once, letting the
		// selection's callbacks run before the tab switch.
		Prova.aspetta(() -> true);
		Thread.sleep(2100);	// la disponibilita' chiesta a meno di 2 s dall'ultima volta non parte
		home.getTabHost().setCurrentTab(3);
		DriveMeActivity driveme = (DriveMeActivity) home.getLocalActivityManager().getCurrentActivity();
		ListView lista = (ListView) driveme.findViewById(R.id.listview);
		// The current adapter is captured before switching, so the wait ends only on a new adapter
		// or a new toast, never on the stale list of the previous contract.
		Object prima = lista.getAdapter();
		int avvisi = ShadowToast.shownToastCount();
		Prova.aspetta(() -> lista.getAdapter() != prima || ShadowToast.shownToastCount() > avvisi);
		return driveme;
	}

	/**
	 * Each adapter item is a Map whose FIRSTNAME_KEY entry holds the park name shown in the row.
	 */
	static List<String> parcheggi(DriveMeActivity driveme) {
		ListView lista = (ListView) driveme.findViewById(R.id.listview);
		List<String> nomi = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			nomi.add(String.valueOf(((Map<?, ?>) lista.getAdapter().getItem(i)).get("FIRSTNAME_KEY")));
		return nomi;
	}

	static void scegli(DriveMeActivity driveme, int posizione) {
		ListView lista = (ListView) driveme.findViewById(R.id.listview);
		// The row index is passed as both position and id, along with the child view at that
		// index.
		lista.performItemClick(lista.getChildAt(posizione), posizione, posizione);
	}

	@Test
	public void iParcheggiDelContrattoEIlPercorsoFinoAlloScelto() throws Exception {
		HomePageActivity home = home(true);
		// Contract index 1 lists Porta Garibaldi; switching back to index 0 must replace it with
		// Duomo Piano -2.
		DriveMeActivity driveme = conContratto(home, 1);	// 102 - Aziendale: anche Porta Garibaldi, non Duomo Piano -2
		assertEquals(List.of("Stazione Centrale", "Duomo Piano -1", "Porta Garibaldi"), parcheggi(driveme));
		driveme = conContratto(home, 0);	// 101: Porta Garibaldi non c'e' piu'
		assertEquals(List.of("Stazione Centrale", "Duomo Piano -1", "Duomo Piano -2"), parcheggi(driveme));

		scegli(driveme, 0);
		Intent intent = shadowOf(driveme).getNextStartedActivity();
		assertEquals(DriveMeMapActivity.class.getName(), intent.getComponent().getClassName());
		// 45485200 is the park latitude in millionths of a degree, the same point as the
		// destination marker at 45.4852.
		assertEquals(45485200, intent.getIntExtra("lat", 0));
		DriveMeMapActivity mappa = Robolectric.buildActivity(DriveMeMapActivity.class, intent).setup().get();

		// la home sta localizzando: la posizione arriva alla sua richiesta e la mappa la usa
		FollowMeTest.posizione(home, FollowMeTest.DUOMO);
		GoogleMap carta = ((SupportMapFragment) mappa.getSupportFragmentManager().findFragmentById(R.id.mapDrive)).getMap();
		// The wait also ends on a toast, so a route failure shows up in the assertion on the toast
		// text rather than as a 20-second timeout.
		Prova.aspetta(() -> carta.polylines.size() > 0 || ShadowToast.getLatestToast() != null);
		assertNull(ShadowToast.getTextOfLatestToast());
		List<String> segnaposti = new ArrayList<String>();
		for (Marker m : carta.markers)
			segnaposti.add(m.getTitle() + " " + m.options.getPosition().latitude + "," + m.options.getPosition().longitude);
		assertEquals(List.of("Posizione attuale 45.46875,9.1875", "Destinazione 45.4852,9.2041"), segnaposti);
		assertTrue(carta.polylines.size() > 2);
		// The title shows the route length with a comma as the decimal separator.
		assertEquals("3,1 km", ((TextView) mappa.findViewById(R.id.titolo)).getText().toString());
	}

	@Test
	public void senzaLocalizzazioneIlSuoMessaggio() throws Exception {
		DriveMeActivity driveme = conContratto(home(false), 0);	// 101 - Privato: anche Duomo Piano -2
		assertEquals(List.of("Stazione Centrale", "Duomo Piano -1", "Duomo Piano -2"), parcheggi(driveme));
		scegli(driveme, 0);
		assertEquals("Impossibile eseguire il comando. Consentire all'applicazione la localizzazione.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(driveme).getNextStartedActivity());
	}

	@Test
	public void senzaCoordinateDelParcheggioIlDialogoSiChiudeConIlSuoMessaggio() throws Exception {
		HomePageActivity home = home(true);
		// un parcheggio senza coordinate: DriveMeActivity passa lat e lon a 0
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveMeMapActivity.class).putExtra("lat", 0)
				.putExtra("lon", 0);
		DriveMeMapActivity mappa = Robolectric.buildActivity(DriveMeMapActivity.class, intent).setup().get();
		// The position is simulated through the home, which holds the location request that the
		// map waits on.
		FollowMeTest.posizione(home, FollowMeTest.DUOMO);
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Impossibile calcolare il percorso!", ShadowToast.getTextOfLatestToast());
		// After the error toast, the progress dialog must be closed while the map Activity stays
		// open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(mappa.isFinishing());
	}
}
