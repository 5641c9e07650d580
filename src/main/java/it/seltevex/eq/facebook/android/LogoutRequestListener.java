package it.seltevex.eq.facebook.android;

import android.app.Activity;

public class LogoutRequestListener extends BaseRequestListener {
	Activity act;
    public LogoutRequestListener(Activity act){
		super();
		this.act = act;
	}
   
	/**
	 * The thread is created but start() is never called on it, so onLogoutFinish does not run from
	 * here.
	 */
	public void onComplete(String response, final Object state) {
    	new Thread(new Runnable() {
            public void run() {
                SessionEvents.onLogoutFinish();
            }
        });
    }
}
