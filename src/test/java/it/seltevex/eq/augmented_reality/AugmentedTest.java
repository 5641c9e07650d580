package it.seltevex.eq.augmented_reality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.augmented_reality.activity.AugmentedActivity;
import it.seltevex.eq.prenota.MappaActivity;
import it.seltevex.eq.prenota.ModelloPropostaTest;
import it.seltevex.eq.prenota.ParcheggiActivity;
import it.seltevex.eq.prenota.ParcheggiTest;

/**
 * Con la localizzazione consentita, il tasto AR della mappa localizza il telefono e apre la
 * realtà aumentata; il parcheggio toccato lì riempie il modulo come una scelta sulla mappa.
 */
@RunWith(RobolectricTestRunner.class)
public class AugmentedTest {

	@Test
	public void ilTastoArLocalizzaEIlParcheggioToccatoRiempieIlModulo() throws Exception {
		// Index 0 of the contract spinner is contract 101.
		ParcheggiActivity modulo = ModelloPropostaTest.modulo(0);	//contratto 101
		ParcheggiTest.occupa(3, 2);	//Duomo Piano -2, sullo stesso punto di Duomo Piano -1
		Thread.sleep(2100);	//la disponibilita' chiesta a meno di 2 s dall'ultima volta non parte
		modulo.getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE).edit().putBoolean("checkLocation", true).commit();
		LocationManager lm = (LocationManager) modulo.getSystemService(Context.LOCATION_SERVICE);
		// The AR button localizes through GPS, so the provider must be on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		modulo.findViewById(R.id.parkRitiro).performClick();
		MappaActivity mappa = Robolectric.buildActivity(MappaActivity.class,
				shadowOf(modulo).getNextStartedActivity()).setup().get();
		View ar = mappa.findViewById(R.id.arBtn);
		assertEquals(View.VISIBLE, ar.getVisibility());
		ar.performClick();
		Location qui = new Location(LocationManager.GPS_PROVIDER);	//900 m a sud del Duomo
		qui.setLatitude(45.4560);
		qui.setLongitude(9.1900);
		qui.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(qui);
		Prova.aspetta(() -> mappa.isFinishing());
		// The map closes with result code 10 once it has a position. torna hands that result to
		// the form, which then opens AR.
		assertEquals(10, shadowOf(mappa).getResultCode());
		Prova.torna(mappa, modulo);

		Intent avvio = shadowOf(modulo).getNextStartedActivity();
		assertEquals(AugmentedActivity.class.getName(), avvio.getComponent().getClassName());
		assertEquals("Parcheggio Ritiro", avvio.getStringExtra("from"));
		AugmentedActivity realta = Robolectric.buildActivity(AugmentedActivity.class, avvio).setup().get();
		View schermo = realta.getWindow().getDecorView();
		View duomo = schermo.findViewWithTag("Duomo Piano -1"), centrale = schermo.findViewWithTag("Stazione Centrale");
		assertEquals(View.VISIBLE, duomo.getVisibility());
		assertEquals(View.VISIBLE, centrale.getVisibility());
		View duomo2 = schermo.findViewWithTag("Duomo Piano -2");	//grigio: per il ritiro non si sceglie
		// The grey Duomo Piano -2 has no click handling, so performClick returns false.
		assertFalse(duomo2.performClick());
		// Wait for layout, so the hit rectangles below are real sizes.
		Prova.aspetta(() -> duomo2.getHeight() > 0);
		Rect uno = new Rect(), due = new Rect();
		duomo.getHitRect(uno);
		duomo2.getHitRect(due);
		// Both parks share one point, yet their labels must not overlap, so each can be tapped.
		assertFalse(uno + " " + due, Rect.intersects(uno, due));	//sullo stesso punto si toccano tutte e due

		((SeekBar) realta.findViewById(R.id.layout_seekbar)).setProgress(1);	//2 km: la Centrale è a 3,4 km
		assertEquals("2 km", ((TextView) realta.findViewById(R.id.km)).getText().toString());
		assertEquals(View.GONE, centrale.getVisibility());
		duomo.performClick();
		Prova.torna(realta, modulo);

		assertEquals("Duomo Piano -1", ((Button) modulo.findViewById(R.id.parkRitiro)).getText().toString());
		// The chosen park fills both pickup and return.
		assertEquals("Duomo Piano -1", ((Button) modulo.findViewById(R.id.parkConsegna)).getText().toString());
		assertEquals(View.VISIBLE, modulo.findViewById(R.id.oreRitiro).getVisibility());
	}
}
