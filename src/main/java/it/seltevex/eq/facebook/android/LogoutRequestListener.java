/*
 * Handles a completed logout request by firing the session logout-finished event on a new thread;
 * the activity is only stored.
 */
package it.seltevex.eq.facebook.android;

import android.app.Activity;

public class LogoutRequestListener extends BaseRequestListener {
	Activity act;
    public LogoutRequestListener(Activity act){
		super();
		this.act = act;
	}
   
	/**
	 * Notifies the logout listeners on a new thread.
	 */
	public void onComplete(String response, final Object state) {
    	new Thread(new Runnable() {
            public void run() {
                SessionEvents.onLogoutFinish();
            }
        }).start();
    }
}
