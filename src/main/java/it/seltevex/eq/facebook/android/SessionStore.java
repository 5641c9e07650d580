package it.seltevex.eq.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Salva, ripristina e cancella la sessione Facebook (token e scadenza)
 * nelle preferenze dell'app.
 */
public class SessionStore {

	/**
	 * This file also holds the app's other preferences. Renaming it loses the saved session.
	 */
	private static final String PREFS = "MyPrefsFileEQ";
	private static final String TOKEN = "facebookToken";
	private static final String EXPIRES = "facebookExpires";

	public static boolean save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		// commit writes synchronously and returns false if the write fails.
		return editor.commit();
	}

	/**
	 * Ripristina la sessione salvata, se c'e'; ritorna true se la sessione e' valida.
	 */
	public static boolean restore(Facebook session, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// With no saved token the session is left untouched, so the result depends on what it
		// already held.
		String token = prefs.getString(TOKEN, null);
		if (token != null) {
			session.setAccessToken(token);
			// A token saved without an expiry is restored with expiry 0.
			session.setAccessExpires(prefs.getLong(EXPIRES, 0));
		}
		return session.isSessionValid();
	}

	/**
	 * Toglie solo le chiavi della sessione, le altre preferenze restano.
	 */
	public static boolean clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.remove(TOKEN);
		editor.remove(EXPIRES);
		return editor.commit();
	}
}
