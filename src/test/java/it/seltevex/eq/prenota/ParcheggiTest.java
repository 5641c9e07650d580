/*
 * Exercises the pickup and return steps of the booking form: parkings chosen from the map or the
 * list, their opening hours, and the pickup and return times. The modulo and aperta helpers take
 * each intent that the previous click, or the screen itself, queued for a result, build that
 * activity, and check it is the expected class. feriale and scegliOrario set dates on working days
 * through the time picker. occupa books a car straight through ReservationService so a parking
 * shows as unavailable. The tests read the outcome from button texts, map markers and their icons,
 * dialogs, toasts and the dates kept in Dati.
 */
package it.seltevex.eq.prenota;

import static it.seltevex.eq.Prova.testo;
import static it.seltevex.eq.Prova.torna;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.reservation.ReservationService;
import it.seltevex.eq.reservation.model.SavePropInput;
import it.seltevex.eq.utils.Dati;
import it.seltevex.eq.utils.XmlUtils;

/** I parcheggi di ritiro e consegna (mappa, lista, orari di apertura) e le date e ore. */
@RunWith(RobolectricTestRunner.class)
public class ParcheggiTest {

	/** Il modulo che il bottone (PARCHEGGIO o ORARIO) della scheda Prenota apre. */
	static ParcheggiActivity modulo(PrenotaActivity prenota, int bottone) {
		prenota.findViewById(bottone).performClick();
		Intent avvio = shadowOf(prenota).getNextStartedActivityForResult().intent;	// startActivity passa di qui
		return Robolectric.buildActivity(ParcheggiActivity.class, avvio).setup().get();
	}

	/** L'Activity che il modulo ha appena aperto per un risultato, dopo il clic sul bottone (0: nessun clic). */
	static <T extends Activity> T aperta(ParcheggiActivity modulo, int bottone, Class<T> classe) {
		// Passing 0 is for screens the form opens by itself, right after it is created, with no
		// click.
		if (bottone != 0)
			modulo.findViewById(bottone).performClick();
		Intent avvio = shadowOf(modulo).getNextStartedActivityForResult().intent;
		// The class check makes a wrong screen fail here, with a clear message, rather than later.
		assertEquals(classe.getName(), avvio.getComponent().getClassName());
		return Robolectric.buildActivity(classe, avvio).setup().get();
	}

	static GoogleMap mappa(MappaActivity m) {
		return ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Il prossimo giorno feriale da domani, alle ore date. */
	static Calendar feriale(int ora, int minuti) {
		Calendar c = Calendar.getInstance();
		// The search starts from tomorrow and skips weekend days. For example, from a Friday,
		// tomorrow is Saturday, then Sunday, then Monday; from a Saturday it is Sunday, then
		// Monday.
		c.add(Calendar.DAY_OF_MONTH, 1);
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, ora);
		c.set(Calendar.MINUTE, minuti);
		// Seconds and milliseconds are zeroed so the result can equal Dati.dataConsegna to the
		// millisecond.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Sceglie nel SceltaOrarioActivity aperto dal bottone giorno (null: quello proposto) e ora, e conferma. */
	static void scegliOrario(ParcheggiActivity modulo, int bottone, Calendar giorno, int ora, int minuti) {
		SceltaOrarioActivity scelta = aperta(modulo, bottone, SceltaOrarioActivity.class);
		if (giorno != null)
			((DatePicker) scelta.findViewById(R.id.datePicker)).updateDate(giorno.get(Calendar.YEAR),
					giorno.get(Calendar.MONTH), giorno.get(Calendar.DAY_OF_MONTH));
		TimePicker tempo = (TimePicker) scelta.findViewById(R.id.timePicker);
		tempo.setHour(ora);
		tempo.setMinute(minuti);
		// The confirm handler is called directly with a null view, the same as pressing its
		// button.
		scelta.conferma(null);
		torna(scelta, modulo);
	}

	static String vista(Calendar c) {
		// The app's own dateFormatToView is used, so the expected text matches the button text
		// exactly.
		return Dati.dateFormatToView.format(c.getTime());
	}

	@Test
	public void ilPreferitoEPreselezionatoEDallaMappaSiSceglieUnAltroParcheggio() throws Exception {
		PrenotaActivity prenota = PrenotaTest.prenota(Prova.accedi("mario.rossi", "eq2026"));
		ParcheggiActivity modulo = modulo(prenota, R.id.pa);
		IntentForResult ultima = shadowOf(modulo).peekNextStartedActivityForResult();	// la mappa non si apre
		// Either nothing was queued or it was another screen; with a preferred parking, the map
		// must not open.
		assertTrue(ultima == null || !ultima.intent.getComponent().getClassName().equals(MappaActivity.class.getName()));
		assertEquals("Stazione Centrale", testo(modulo, R.id.parkRitiro));
		// With a preferred parking, the return parking starts out equal to the pickup.
		assertEquals("Stazione Centrale", testo(modulo, R.id.parkConsegna));

		// ritiro: la mappa, con un marker per punto; Duomo Piano -1 e -2 stanno sullo stesso punto
		MappaActivity ritiro = aperta(modulo, R.id.parkRitiro, MappaActivity.class);
		assertEquals("Parcheggio Ritiro", testo(ritiro, R.id.titolo));
		GoogleMap mappa = mappa(ritiro);
		assertEquals(45.4852, mappa.cameraPosition.target.latitude, 1e-6);	// centrata sul preferito
		assertEquals(2, mappa.markers.size());
		assertEquals("Stazione Centrale", mappa.markers.get(0).getTitle());
		assertEquals("Duomo Piano -1", mappa.markers.get(1).getTitle());
		for (Marker m : mappa.markers)
			assertEquals(R.drawable.marker_green, m.options.getIcon().resourceId);

		// The listener is invoked directly with the second marker, the point shared by two
		// parkings; it queues DialogParkPoint, which lists the parkings at that point.
		mappa.onMarkerClickListener.onMarkerClick(mappa.markers.get(1));
		DialogParkPoint punto = Robolectric.buildActivity(DialogParkPoint.class,
				shadowOf(ritiro).getNextStartedActivityForResult().intent).setup().get();
		ListView righe = (ListView) punto.findViewById(R.id.listPark);
		assertEquals("Duomo Piano -1", testo(punto, R.id.textPark));
		assertEquals(2, righe.getChildCount());
		// The first row's radio button picks the parking, and dialogScegli confirms it. Then torna
		// runs twice: first the dialog back into the map, then the map back into the form.
		righe.getChildAt(0).findViewById(R.id.radioPark).performClick();
		punto.findViewById(R.id.dialogScegli).performClick();
		torna(punto, ritiro);
		torna(ritiro, modulo);
		assertEquals("Duomo Piano -1", testo(modulo, R.id.parkRitiro));
		// Choosing a pickup parking also moves the return parking to it.
		assertEquals("Duomo Piano -1", testo(modulo, R.id.parkConsegna));

		// gli orari di apertura del parcheggio di ritiro
		modulo.findViewById(R.id.oreRitiro).performClick();
		// The opening hours come as the message of a plain alert dialog, one day per block.
		String orari = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(orari, orari.startsWith("ORARI DUOMO PIANO -1:"));
		assertTrue(orari, orari.contains("Lunedì\n07:00 - 21:00 (Ritiro e consegna)"));
		assertTrue(orari, orari.contains("Sabato\n08:00 - 14:00 (Ritiro)\n14:00 - 20:00 (Consegna)"));

		// consegna: LISTA e MAPPA, poi il dialogo del marker con "Scegli"
		MappaActivity consegna = aperta(modulo, R.id.parkConsegna, MappaActivity.class);
		Button cambia = (Button) consegna.findViewById(R.id.switchView);
		cambia.performClick();
		assertEquals("MAPPA", cambia.getText().toString());
		assertEquals(View.VISIBLE, consegna.findViewById(R.id.layoutlista).getVisibility());
		assertEquals(View.GONE, consegna.findViewById(R.id.mapMappaContainer).getVisibility());
		// The list shows 3 parkings while the map shows 2 markers, because two parkings share one
		// point.
		assertEquals(3, ((ListView) consegna.findViewById(R.id.listview)).getAdapter().getCount());
		cambia.performClick();
		assertEquals("LISTA", cambia.getText().toString());
		assertEquals(View.VISIBLE, consegna.findViewById(R.id.mapMappaContainer).getVisibility());

		mappa(consegna).onMarkerClickListener.onMarkerClick(mappa(consegna).markers.get(0));
		// A marker that stands for a single parking opens an AlertDialog with a positive Scegli
		// button instead of DialogParkPoint.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stazione Centrale", shadowOf(dialogo).getTitle().toString());
		assertEquals("Scegli", dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Scegli closes the map asynchronously, so the test waits for isFinishing before returning
		// to the form.
		Prova.aspetta(() -> consegna.isFinishing());
		torna(consegna, modulo);
		assertEquals("Duomo Piano -1", testo(modulo, R.id.parkRitiro));
		assertEquals("Stazione Centrale", testo(modulo, R.id.parkConsegna));
	}

	/** Prenota con il contratto 101 l'unica auto libera del parcheggio tra 2 e 4 ore: nelle prossime 24 ore non e' disponibile. */
	public static void occupa(int parcheggio, int gruppo) throws Exception {
		SavePropInput p = new SavePropInput();
		// The millisecond clock keeps requestID distinct between calls. ticketID comes from the
		// logged-in session, so occupa works only after Prova.accedi.
		p.requestID = "AND-" + System.currentTimeMillis();
		p.ticketID = Dati.authOutput.ticketID;
		p.reservationType = 1;
		p.contractID = 101;
		p.departureParkingID = p.arrivalParkingID = parcheggio;
		p.departureParkingGroupID = p.arrivalParkingGroupID = gruppo;
		p.rentalTypeID = p.carCategoryTypeID = p.carCategoryID = p.virtualRentalTypeID = 1;
		p.virtualRentalID = 9;
		// The booking runs from now plus 2 hours to now plus 4 hours, with the request time set to
		// now.
		Calendar c = Calendar.getInstance();
		p.reservationTime = XmlUtils.ConvertDateToString(c.getTime());
		c.add(Calendar.HOUR, 2);
		p.reservationStartDate = XmlUtils.ConvertDateToString(c.getTime());
		c.add(Calendar.HOUR, 2);
		p.reservationEndDate = XmlUtils.ConvertDateToString(c.getTime());
		ReservationService.saveReservationProposalService(p);
		// Status RES-SAV-PRP-200 confirms the car is taken before the form is opened.
		assertEquals("RES-SAV-PRP-200", Dati.savePropOutput.statusCode);
	}

	@Test
	public void senzaPreferitoSiApreLaMappaEUnParcheggioOccupatoEGrigio() throws Exception {
		Intent home = Prova.accedi("mario.rossi", "eq2026");
		// The booking is made before PrenotaActivity is built, so the availability the form loads
		// already shows the parking as taken.
		occupa(5, 4);	// Monza FS

		PrenotaActivity prenota = PrenotaTest.prenota(home);
		Spinner citta = (Spinner) prenota.findViewById(R.id.cittaSpinner);
		citta.setSelection(1);
		// The wait covers both the spinner text and the region index stored in Dati, so the form
		// opens with Monza's parkings.
		Prova.aspetta(() -> "Monza".equals(citta.getSelectedItem()) && Dati.sceltaCittaRegione == 1);
		ParcheggiActivity modulo = modulo(prenota, R.id.pa);
		MappaActivity ritiro = aperta(modulo, 0, MappaActivity.class);	// aperta da sola
		assertEquals("Parcheggio Ritiro", testo(ritiro, R.id.titolo));

		Marker monza = mappa(ritiro).markers.get(0);
		assertEquals(1, mappa(ritiro).markers.size());
		assertEquals("Monza FS", monza.getTitle());
		// The gray icon marks the parking whose only car is taken; available parkings get the
		// green icon.
		assertEquals(R.drawable.marker_gray, monza.options.getIcon().resourceId);
		mappa(ritiro).onMarkerClickListener.onMarkerClick(monza);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Monza FS", shadowOf(dialogo).getTitle().toString());
		assertNotEquals(View.VISIBLE, dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());	// niente "Scegli"
		assertEquals(0, ((ListView) ritiro.findViewById(R.id.listview)).getAdapter().getCount());	// la lista ha solo i disponibili

		// lo stesso ritiro nella modifica di una corsa in atto (modRunningOneWay): la disponibilità non si
		// aggiorna, la lista offre ogni parcheggio e la mappa lo lascia scegliere allo stesso modo
		MappaActivity inCorsa = Robolectric.buildActivity(MappaActivity.class,
				new Intent(ritiro.getIntent()).putExtra("modRunningOneWay", true)).setup().get();
		assertEquals(1, ((ListView) inCorsa.findViewById(R.id.listview)).getAdapter().getCount());
		monza = mappa(inCorsa).markers.get(0);
		assertEquals(R.drawable.marker_green, monza.options.getIcon().resourceId);
		mappa(inCorsa).onMarkerClickListener.onMarkerClick(monza);
		dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, dialogo.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void orarioApreLaSceltaDelRitiroELaConsegnaSegueDellaDurataMinima() throws Exception {
		ParcheggiActivity modulo = modulo(PrenotaTest.prenota(Prova.accedi("mario.rossi", "eq2026")), R.id.or);
		SceltaOrarioActivity scelta = aperta(modulo, 0, SceltaOrarioActivity.class);	// aperta da sola
		assertEquals("Orario Ritiro", testo(scelta, R.id.titolo));
		// The picker the form opened by itself is closed without confirming, so it sets no time.
		scelta.finish();

		Calendar ritiro = feriale(10, 0);
		scegliOrario(modulo, R.id.orarioRitiro, ritiro, 10, 0);
		Calendar consegna = (Calendar) ritiro.clone();
		consegna.add(Calendar.HOUR_OF_DAY, 1);	// durata minima: 60 minuti
		assertEquals(vista(ritiro), testo(modulo, R.id.orarioRitiro));
		assertEquals(vista(consegna), testo(modulo, R.id.orarioConsegna));

		// A null day keeps the date the picker proposes, and only the time moves to 13:30.
		scegliOrario(modulo, R.id.orarioConsegna, null, 13, 30);
		consegna.set(Calendar.HOUR_OF_DAY, 13);
		consegna.set(Calendar.MINUTE, 30);
		assertEquals(vista(consegna), testo(modulo, R.id.orarioConsegna));
		// Dati.dataConsegna holds exactly this instant, because feriale zeroed the seconds and
		// milliseconds.
		assertEquals(consegna.getTime(), Dati.dataConsegna);
	}

	@Test
	public void unaConsegnaPrimaDellaDurataMinimaNonVale() throws Exception {
		ParcheggiActivity modulo = modulo(PrenotaTest.prenota(Prova.accedi("mario.rossi", "eq2026")), R.id.or);
		// This discards the intent of the picker the form opened by itself, so the next aperta
		// takes the one queued by the click.
		shadowOf(modulo).getNextStartedActivityForResult();
		Calendar ritiro = feriale(10, 0);
		scegliOrario(modulo, R.id.orarioRitiro, ritiro, 10, 0);
		scegliOrario(modulo, R.id.orarioConsegna, null, 13, 30);

		// 10:30 is only 30 minutes after the 10:00 pickup, under the 60-minute minimum, so the
		// return time is rejected.
		scegliOrario(modulo, R.id.orarioConsegna, null, 10, 30);
		assertEquals("L'intervallo scelto non è valido!", ShadowToast.getTextOfLatestToast());
		Calendar minima = (Calendar) ritiro.clone();
		minima.add(Calendar.HOUR_OF_DAY, 1);
		// The earlier 13:30 is not kept either: the return time falls back to 11:00.
		assertEquals(minima.getTime(), Dati.dataConsegna);	// riportata a ritiro + durata minima
		assertEquals(vista(minima), testo(modulo, R.id.orarioConsegna));
	}

	@Test
	public void unRitiroFuoriDagliOrariDelParcheggioNonVale() throws Exception {
		ParcheggiActivity modulo = modulo(PrenotaTest.prenota(Prova.accedi("mario.rossi", "eq2026")), R.id.or);
		shadowOf(modulo).getNextStartedActivityForResult();
		// A weekday pickup at 22:00 is accepted at first, because the preferred parking's hours
		// allow it.
		scegliOrario(modulo, R.id.orarioRitiro, feriale(22, 0), 22, 0);

		// Duomo Piano -1 apre dal lunedi' al venerdi' dalle 7 alle 21: scelto dalla lista
		MappaActivity mappa = aperta(modulo, R.id.parkRitiro, MappaActivity.class);
		mappa.findViewById(R.id.switchView).performClick();
		ListView lista = (ListView) mappa.findViewById(R.id.listview);
		// The row's name is asserted before clicking, so a change in list order fails here rather
		// than choosing another parking.
		assertEquals("Duomo Piano -1", ((Map<?, ?>) lista.getAdapter().getItem(1)).get("FIRSTNAME_KEY"));
		shadowOf(lista).performItemClick(1);
		torna(mappa, modulo);

		assertEquals("Duomo Piano -1", testo(modulo, R.id.parkRitiro));
		assertEquals("Il parcheggio non è disponibile nell'orario di ritiro selezionato", ShadowToast.getTextOfLatestToast());
		assertEquals("Orario Ritiro", testo(modulo, R.id.orarioRitiro));
		// The clash between the parking and the time clears the pickup time: the button shows its
		// title again and Dati.dataRitiro is null.
		assertNull(Dati.dataRitiro);
	}
}
