package it.seltevex.eq.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After a successful login, reads the user's name and opens the feed dialog
 * to post about the app.
 */

public final class LoginDialogListener implements Facebook.DialogListener {

	Activity act;

	Facebook mFacebook;
	AsyncFacebookRunner mAsyncRunner;
	String picture = "http://dev.example:10080/download/iconaIoGuido.png";
	// testo da postare
	String message = "caption";
	String name = "name";
	String query = "SELECT name FROM user WHERE uid = me()";
	
	public LoginDialogListener(Activity act, Facebook mFacebook, AsyncFacebookRunner asyncRunner){
		super();
		this.act = act;
		this.mFacebook = mFacebook;
		this.mAsyncRunner = asyncRunner;

	}

	public void onComplete(Bundle values) {
		SessionEvents.onLoginSuccess();		
		// The value stored in name is never read by the feed dialog below, which sets its own
		// "name" entry. request() blocks on network I/O on the calling thread.
		name = this.request();
		//apro la finesta di post
		Bundle b = new Bundle();
		b.putString("link", "https://play.google.com/store/apps/details?id=it.seltevex.it&feature=search_result#?t=W251bGwsMSwyLDEsIml0Lm1vYmlsZXNvZnQuaXQiXQ..");
		b.putString("message", "messaggio per il post");
		b.putString("name", "Io Guido");
		b.putString("picture",picture);
		b.putString("caption", "Sto usando IoGuido per Android!");
		b.putString("description", "Scaricala anche tu!");

		// The follow-up listener receives the same Facebook and runner so it can fetch the created
		// post.
		mFacebook.dialog(this.act, "feed",b, new SampleDialogListener(this.mFacebook,this.mAsyncRunner,this.act));

	}


	/**
	 * Toasts are skipped once the activity is finishing, since its window may already be gone.
	 */
	public void onFacebookError(FacebookError e) {
		if (!act.isFinishing())
			Toast.makeText(act, "Facebook error: " + e,
					Toast.LENGTH_LONG).show();

	}

	public void onError(DialogError error) {
		if (!act.isFinishing())
			Toast.makeText(act, "Dialog Error: " + error, Toast.LENGTH_LONG)
			.show();
	}

	public void onCancel() {
	}

	/**
	 * Runs an FQL query for the current user's name.
	 *
	 * @return the user's name, the raw response if it is null or empty,
	 *     or an empty string if the response cannot be parsed
	 */
	public String request(){
		Bundle b = new Bundle();
		b.putString("access_token", mFacebook.getAccessToken());
		b.putString("query", query);
		b.putString("format", "json");
		String myResult = "";
		try {
			myResult = Util.openUrl("https://api.facebook.com/method/fql.query", "GET", b);
			// A null or empty response is returned unchanged; only a non-empty body is parsed as a
			// JSON array.
			if(myResult != null && !myResult.equals("")){
				try {
					JSONArray jArray = new JSONArray(myResult);
					// Only the first row is read; an empty array throws JSONException and yields
					// an empty string.
					JSONObject jObject0 = jArray.getJSONObject(0);
					myResult = jObject0.getString("name");
				}
				catch (JSONException je) {
					myResult = "";
				} 
			}
			
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		// On a network exception myResult is still the initial empty string.
		return myResult;
	}
}
