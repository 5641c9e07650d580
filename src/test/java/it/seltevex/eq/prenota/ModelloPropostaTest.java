/*
 * Walks the booking form from login to confirmation. The static helpers at the bottom replay the
 * user's path: modulo opens the form, then dallaLista, orario and modello each click a form
 * button. They build the activity Robolectric queued for that click, act on it, and hand the
 * result back to the form with Prova.torna. Because each helper consumes the intent its own click
 * queued, modulo must come first. The tests then check the fuel and category choice, the distance
 * rule for electric cars, the proposal list, the summary and its confirmation, and the server's
 * refusals. They read the outcome from widgets, toasts, dialogs and the static fields of Dati.
 */
package it.seltevex.eq.prenota;

import static it.seltevex.eq.Prova.torna;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.utils.Dati;

/**
 * Jobs 7 e 8: dal modulo di prenotazione la scelta di alimentazione e categoria, poi le proposte,
 * il riepilogo e la conferma, contro il server sostituto (mario.rossi, preferito Stazione Centrale).
 */
@RunWith(RobolectricTestRunner.class)
public class ModelloPropostaTest {

	@Test
	public void unaElettricaChiedeLaDistanzaPrimaDellAuto() throws Exception {
		ParcheggiActivity modulo = modulo(1);	//contratto 102
		dallaLista(modulo, "Porta Garibaldi");

		modulo.findViewById(R.id.modello).performClick();
		// Robolectric only records started intents, so the queued one is taken here and used to
		// build SceltaModelloActivity.
		Intent richiesta = shadowOf(modulo).getNextStartedActivity();
		SceltaModelloActivity modello = Robolectric.buildActivity(SceltaModelloActivity.class, richiesta).setup().get();
		Spinner alimentazioni = (Spinner) modello.findViewById(R.id.spinnerAlim);
		assertEquals(2, alimentazioni.getCount());
		alimentazioni.setSelection(1);
		// The distance field becoming visible is the sign that the second fuel type has been
		// applied.
		Prova.aspetta(() -> modello.findViewById(R.id.distanza).getVisibility() == View.VISIBLE);
		assertEquals("Elettrica", alimentazioni.getSelectedItem());

		ListView categorie = (ListView) modello.findViewById(R.id.listview);
		assertEquals("City elettrica", categorie.getItemAtPosition(0));
		shadowOf(categorie).performItemClick(0);
		// With the distance empty, choosing a category only shows this toast; the screen stays
		// open until a distance is typed.
		assertEquals("Inserire la distanza e POI scegliere l'auto", ShadowToast.getTextOfLatestToast());
		assertFalse(modello.isFinishing());

		((TextView) modello.findViewById(R.id.dist)).setText("30");
		shadowOf(categorie).performItemClick(0);
		assertTrue(modello.isFinishing());
		torna(modello, modulo);
		assertEquals("City elettrica", ((Button) modulo.findViewById(R.id.modello)).getText().toString());
		// Dati.distanza holds the typed text as a number, 30.
		assertEquals(30, Dati.distanza);
	}

	@Test
	public void unaDistanzaTroppoGrandeNonValeMaNonChiudeLApp() throws Exception {
		ParcheggiActivity modulo = modulo(1);	//contratto 102
		dallaLista(modulo, "Porta Garibaldi");
		// orario with null keeps the proposed date and time, so the only bad input left in the
		// form is the distance.
		orario(modulo, null);

		modulo.findViewById(R.id.modello).performClick();
		SceltaModelloActivity modello = Robolectric.buildActivity(SceltaModelloActivity.class,
				shadowOf(modulo).getNextStartedActivity()).setup().get();
		((Spinner) modello.findViewById(R.id.spinnerAlim)).setSelection(1);
		Prova.aspetta(() -> modello.findViewById(R.id.distanza).getVisibility() == View.VISIBLE);
		((TextView) modello.findViewById(R.id.dist)).setText("99999999999");	//oltre un int
		shadowOf((ListView) modello.findViewById(R.id.listview)).performItemClick(0);
		torna(modello, modulo);
		// The text that does not fit an int leaves Dati.distanza at -1, and the screen still
		// returns normally to the form.
		assertEquals(-1, Dati.distanza);

		ShadowToast.reset();
		modulo.findViewById(R.id.avanti).performClick();
		// Avanti is where a distance of -1 gets rejected, with this toast and no further step.
		assertEquals("Inserire una distanza valida", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lePropostePortanoAllaPrenotazioneEAlSuoNumero() throws Exception {
		// Contract index 0 comes with its preferred parking already set as pickup, so no map step
		// is needed.
		ParcheggiActivity modulo = modulo(0);	//contratto 101, parcheggio preferito
		assertEquals("Stazione Centrale", ((Button) modulo.findViewById(R.id.parkRitiro)).getText().toString());
		orario(modulo, null);
		modello(modulo, 0, "Utilitaria");
		Button avanti = (Button) modulo.findViewById(R.id.avanti);
		assertEquals(View.VISIBLE, avanti.getVisibility());
		avanti.performClick();
		// Avanti asks the server for proposals; the wait ends once ProposteActivity has been
		// queued.
		Prova.aspetta(() -> shadowOf(modulo).peekNextStartedActivity() != null);

		ProposteActivity proposte = Robolectric.buildActivity(ProposteActivity.class,
				shadowOf(modulo).getNextStartedActivity()).setup().get();
		ListView lista = proposte.getListView();
		// For this form the server returns exactly one proposal, which is then selected.
		assertEquals(1, lista.getCount());
		shadowOf(lista).performItemClick(0);
		// This summary intent is kept so the same proposal can be confirmed twice.
		Intent riepilogo = shadowOf(proposte).getNextStartedActivity();

		RiepilogoActivity primo = Robolectric.buildActivity(RiepilogoActivity.class, riepilogo).setup().get();
		assertEquals("EQ001AA", ((TextView) primo.findViewById(R.id.targa)).getText().toString());
		primo.findViewById(R.id.conferma).performClick();
		// An empty title does not count, so the wait ends only on the dialog that carries the
		// outcome.
		Prova.aspetta(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !"".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog esito = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Prenotazione effettuata con successo!", shadowOf(esito).getTitle());
		assertEquals("ID prenotazione: 10000", shadowOf(esito).getMessage());	//il primo numero nuovo del sostituto

		//la stessa proposta confermata di nuovo: l'auto ora e' presa
		RiepilogoActivity secondo = Robolectric.buildActivity(RiepilogoActivity.class, riepilogo).setup().get();
		// The reset clears the previous toast, so the wait below ends only on a toast shown by
		// this second confirmation.
		ShadowToast.reset();
		secondo.findViewById(R.id.conferma).performClick();
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Attenzione! Impossibile effettuare una prenotazione in quanto quest'auto è già stata prenotata."
				+ " Ti preghiamo di scegliere un'auto diversa.", ShadowToast.getTextOfLatestToast());	//RES-SAV-PRP-410
	}

	@Test
	public void senzaAutoLibereNessunaProposta() throws Exception {
		ParcheggiActivity modulo = modulo(1);	//contratto 102
		dallaLista(modulo, "Porta Garibaldi");
		Calendar ritiro = Calendar.getInstance();	//la Smart e' di anna.neri da +2h a +4h
		ritiro.set(Calendar.MINUTE, 0);
		// The minute is set to 0 and two hours are added, so the pickup falls on the hour two
		// hours ahead. For example, 9:37 becomes 11:00, inside the window taken by the car already
		// booked.
		ritiro.add(Calendar.HOUR_OF_DAY, 2);
		orario(modulo, ritiro);
		modello(modulo, 0, "Utilitaria");
		ShadowToast.reset();
		modulo.findViewById(R.id.avanti).performClick();
		Prova.aspetta(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Attenzione! Nessuna proposta trovata!", ShadowToast.getTextOfLatestToast());
		// The empty result is visible both as the status code in Dati.retrPropOutput and as the
		// absence of any started screen.
		assertEquals("RES-RET-PRP-404", Dati.retrPropOutput.statusCode);
		assertNull(shadowOf(modulo).getNextStartedActivity());
	}

	// ---- il percorso dell'utente fino al modulo ----

	/** Login, la scheda Prenota con gli extra della home, il contratto scelto, PARCHEGGIO. */
	public static ParcheggiActivity modulo(int contratto) throws Exception {
		Intent home = Prova.accedi("mario.rossi", "eq2026");
		// The isFromLogin extra from the home intent is copied, so PrenotaActivity opens as the
		// home tab would open it after login; if the extra is missing, true is used.
		Intent scheda = new Intent(RuntimeEnvironment.getApplication(), PrenotaActivity.class)
				.putExtra("isFromLogin", home.getBooleanExtra("isFromLogin", true));
		PrenotaActivity prenota = Robolectric.buildActivity(PrenotaActivity.class, scheda).setup().get();
		Spinner contratti = (Spinner) prenota.findViewById(R.id.contrattiSpinner);
		contratti.setSelection(contratto);
		// Both conditions are needed: the contract must be recorded in Dati, and the PARCHEGGIO
		// button must be enabled, or the click that follows would be lost.
		Prova.aspetta(() -> Dati.sceltaContratto == contratto && prenota.findViewById(R.id.pa).isEnabled());
		prenota.findViewById(R.id.pa).performClick();
		return Robolectric.buildActivity(ParcheggiActivity.class, shadowOf(prenota).getNextStartedActivity()).setup().get();
	}

	/** Il parcheggio di ritiro scelto nella LISTA della mappa. */
	public static void dallaLista(ParcheggiActivity modulo, String nome) {
		modulo.findViewById(R.id.parkRitiro).performClick();
		MappaActivity mappa = Robolectric.buildActivity(MappaActivity.class,
				shadowOf(modulo).getNextStartedActivity()).setup().get();
		mappa.findViewById(R.id.switchView).performClick();
		ListView lista = (ListView) mappa.findViewById(R.id.listview);
		// Every row is scanned and the last one whose FIRSTNAME_KEY equals the name is kept. If no
		// row matches, riga stays -1 and that value is what gets clicked.
		int riga = -1;
		for (int i = 0; i < lista.getCount(); i++)
			if (nome.equals(((Map<?, ?>) lista.getItemAtPosition(i)).get("FIRSTNAME_KEY")))
				riga = i;
		shadowOf(lista).performItemClick(riga);
		torna(mappa, modulo);
	}

	/** ORARIO RITIRO: la data e l'ora date (o quelle proposte) e CONFERMA; la consegna segue della durata minima. */
	static void orario(ParcheggiActivity modulo, Calendar ritiro) {
		modulo.findViewById(R.id.orarioRitiro).performClick();
		SceltaOrarioActivity orario = Robolectric.buildActivity(SceltaOrarioActivity.class,
				shadowOf(modulo).getNextStartedActivity()).setup().get();
		// With a null ritiro, the pickers keep the values the screen proposed.
		if (ritiro != null) {
			((DatePicker) orario.findViewById(R.id.datePicker)).updateDate(ritiro.get(Calendar.YEAR),
					ritiro.get(Calendar.MONTH), ritiro.get(Calendar.DAY_OF_MONTH));
			TimePicker ora = (TimePicker) orario.findViewById(R.id.timePicker);
			ora.setHour(ritiro.get(Calendar.HOUR_OF_DAY));
			ora.setMinute(ritiro.get(Calendar.MINUTE));
		}
		ArrayList<View> conferma = new ArrayList<View>();
		// The confirm button is looked up by its visible text and the first view found is clicked.
		orario.getWindow().getDecorView().findViewsWithText(conferma, "CONFERMA", View.FIND_VIEWS_WITH_TEXT);
		conferma.get(0).performClick();
		torna(orario, modulo);
	}

	/** Scegli modello: l'alimentazione nello spinner e la categoria nella lista. */
	static void modello(ParcheggiActivity modulo, int alimentazione, String categoria) {
		modulo.findViewById(R.id.modello).performClick();
		SceltaModelloActivity modello = Robolectric.buildActivity(SceltaModelloActivity.class,
				shadowOf(modulo).getNextStartedActivity()).setup().get();
		((Spinner) modello.findViewById(R.id.spinnerAlim)).setSelection(alimentazione);
		// The wait holds until Dati records the chosen fuel, so the category list is scanned only
		// after it reflects that fuel.
		Prova.aspetta(() -> Dati.sceltaAlimentazione == alimentazione);
		ListView lista = (ListView) modello.findViewById(R.id.listview);
		// Every row equal to the category is clicked, so a missing category leaves the form's
		// model unchanged.
		for (int i = 0; i < lista.getCount(); i++)
			if (categoria.equals(lista.getItemAtPosition(i)))
				shadowOf(lista).performItemClick(i);
		torna(modello, modulo);
	}
}
