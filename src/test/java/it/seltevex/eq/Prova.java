package it.seltevex.eq;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import it.seltevex.eq.login.LoginActivity;
import it.seltevex.eq.system.SystemService;
import it.seltevex.eq.utils.Dati;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import eqserver.EqServer;

/** Aiuti dei test: il server sostituto dietro il proxy della JVM, l'attesa delle risposte, lo schermo. */
public class Prova {

	private static EqServer server;

	/** Avvia una volta il server sostituto e vi porta le URL dell'app con il proxy; ne ricarica i dati. */
	public static EqServer server() throws IOException {
		if (server == null) {
			// Port 0 takes any free port; porta() reports the one chosen.
			server = EqServer.avvia(0);
			// These properties are JVM-wide and cover plain http URLs. They are set once, with the
			// first server.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.porta()));
		}
		// Reload on every call, so each test starts from the server's initial data.
		server.ricarica();
		// come in un processo nuovo: la prima richiesta di disponibilità non è trattenuta
		SystemService.lastAvailabilityCheck = 0;
		// e nessuna posizione né localizzazione di un test precedente
		Dati.whereIam = null;
		Dati.local = null;
		Dati.errorLocation = false;
		return server;
	}

	/**
	 * Il login come lo fa l'utente: la schermata di login scarica le città dal server, si scrivono
	 * utente e password e si preme ACCEDI. Riempie prima le mappe di errori e stati come fa lo splash.
	 * Restituisce l'Intent della home, o null se il login non la apre (l'Activity di login resta in
	 * {@link #login}).
	 */
	public static Intent accedi(String utente, String password) throws IOException {
		server();
		// Built without a lifecycle, only to fill the static maps the splash fills.
		IcsMobActivity splash = new IcsMobActivity();
		splash.createMappaErrori();
		splash.createMappaIcone();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Spinner citta = (Spinner) login.findViewById(R.id.citta);
		aspetta(() -> citta.getCount() > 0);
		((TextView) login.findViewById(R.id.userName)).setText(utente);
		((TextView) login.findViewById(R.id.password)).setText(password);
		// Called as the button's click handler, with no View.
		login.accedi(null);
		// A toast also ends the wait, so a failed login does not wait the full 20 s.
		aspetta(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		// This is null when only a toast appeared.
		return shadowOf(login).getNextStartedActivity();
	}

	public static LoginActivity login;

	/** Fa girare il looper principale finché la condizione vale (le risposte HTTP arrivano da altri thread). */
	public static void aspetta(BooleanSupplier condizione) {
		// The deadline is 20 s. Each round runs the main looper's pending tasks, then sleeps 50 ms
		// so the HTTP threads can progress.
		long fine = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < fine) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("condizione non raggiunta in 20 s");
	}

	/** Riporta all'Activity chiamante il risultato con cui la schermata aperta per risultato si e' chiusa. */
	public static void torna(Activity schermata, Activity chiamante) {
		assertTrue(schermata.isFinishing());
		// Delivers the closed screen's result code and Intent to the caller's onActivityResult.
		shadowOf(chiamante).receiveResult(schermata.getIntent(), shadowOf(schermata).getResultCode(),
				shadowOf(schermata).getResultIntent());
	}

	public static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Le view visibili dello schermo con i loro testi, una riga ciascuna. */
	public static String schermo(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		descrivi(activity.getWindow().getDecorView(), "", sb);
		return sb.toString();
	}

	private static void descrivi(View v, String rientro, StringBuilder sb) {
		// An invisible view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Views without an id have a negative id (View.NO_ID), so they print no name.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		// Lists TextViews, Spinners and leaf views with an id. Other groups are only walked.
		if (v instanceof TextView || v instanceof Spinner || !id.isEmpty() && !(v instanceof ViewGroup)) {
			sb.append(rientro).append(v.getClass().getSimpleName()).append(' ').append(id);
			if (v instanceof TextView)
				sb.append(" \"").append(((TextView) v).getText()).append('"');
			if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null)
				sb.append(" [").append(((Spinner) v).getSelectedItem()).append("] di ").append(((Spinner) v).getCount());
			sb.append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				descrivi(((ViewGroup) v).getChildAt(i), rientro + "  ", sb);
	}
}
