// Plain stand-in for the Facebook SDK class of the same name: only the members this app calls; sign-in is not rebuilt.
package it.seltevex.eq.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Holds a session (token and expiry). authorize() and dialog() finish at once, with no web
 * page: authorize gives a stand-in token, the "feed" dialog a stand-in post id.
 */
public class Facebook {
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	/** Lifetime of a stand-in session, in seconds. */
	static final long SESSION_SECONDS = 3600;

	private static int lastPost = 0;

	private final String appId;
	/** The last dialog asked for, kept for a run to read (the stand-in shows no page). */
	public String lastDialogAction = null;
	public Bundle lastDialogParameters = null;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** Keeps a still valid session, otherwise makes a new one; then reports onComplete. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (!isSessionValid()) {
			accessToken = "standin-" + appId + "-" + System.currentTimeMillis();
			accessExpires = System.currentTimeMillis() + SESSION_SECONDS * 1000;
		}
		Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		values.putString(EXPIRES, String.valueOf((accessExpires - System.currentTimeMillis()) / 1000));
		listener.onComplete(values);
	}

	/** The "feed" action completes with a stand-in "post_id"; any other action reports onError. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		lastDialogAction = action;
		lastDialogParameters = parameters;
		if ("feed".equals(action)) {
			Bundle values = new Bundle();
			values.putString("post_id", "standin_post_" + nextPost());
			listener.onComplete(values);
		} else {
			listener.onError(new DialogError("Dialog not available in the stand-in: " + action));
		}
	}

	private static synchronized int nextPost() {
		return ++lastPost;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** Expiry in ms since the epoch; 0 means it does not expire. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}
}
