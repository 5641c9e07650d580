/*
 * Parses the reply to a wall-post request as a JSON object and reads its message field.
 */
package it.seltevex.eq.facebook.android;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class WallPostRequestListener extends BaseRequestListener {
	Activity act;
	
	public WallPostRequestListener(Activity act){
		super();
		this.act = act;
	}
	
	public void onComplete(final String response, final Object state) {
		try {
			// process the response here: (executed in background thread)
			JSONObject json = Util.parseJson(response);
			// getString throws JSONException when the field is missing; that error and
			// FacebookError are caught with no effect.
			@SuppressWarnings("unused")
			final String message = json.getString("message");
		} catch (JSONException e) {
		} catch (FacebookError e) {
		} 
	}
}
