// Plain stand-in for the Facebook SDK class of the same name: only the members this app calls; sign-in is not rebuilt.
package it.seltevex.eq.facebook.android;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;

/** Runs Graph GET requests on a new thread and reports to a RequestListener on that thread. */
public class AsyncFacebookRunner {
	/** Plain HTTP, so that the JVM's proxy setting leads it to the server stand-in (Graph.java there). */
	public static final String GRAPH_BASE_URL = "http://graph.facebook.com/";

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	/**
	 * GET of GRAPH_BASE_URL + graphPath with the session's access_token. A response that is an
	 * error object (or "false") goes to onFacebookError, any other text to onComplete.
	 */
	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					Bundle params = new Bundle();
					if (fb.getAccessToken() != null) {
						params.putString(Facebook.TOKEN, fb.getAccessToken());
					}
					response = Util.openUrl(GRAPH_BASE_URL + graphPath, "GET", params);
				} catch (IOException e) {
					listener.onIOException(e, null);
					return;
				}
				// Unlike the Facebook SDK, which hands every response to onComplete, errors are
				// parsed here.
				try {
					Util.parseJson(response);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
					return;
				} catch (JSONException e) {
					// not a JSON object: the listener gets the text as it is
				}
				listener.onComplete(response, null);
			}
		}.start();
	}
}
