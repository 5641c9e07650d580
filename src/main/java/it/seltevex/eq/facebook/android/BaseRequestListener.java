package it.seltevex.eq.facebook.android;

import java.io.IOException;

import it.seltevex.eq.utils.Logger;

/**
 * Listener delle richieste Graph: le sottoclassi scrivono solo onComplete,
 * gli errori finiscono nel log (gira nel thread della richiesta).
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/**
	 * Both handlers run on the request thread and ignore state. Overrides must not touch views
	 * directly.
	 */
	public void onIOException(IOException e, final Object state) {
		Logger.log("Facebook, errore di rete: " + e.getMessage());
	}

	public void onFacebookError(FacebookError e, final Object state) {
		Logger.log("Facebook, errore nella risposta: " + e.getMessage());
	}
}
