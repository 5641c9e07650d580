/*
 * Keeps the stored session in step with session events: a successful authorization saves the
 * Facebook session for the activity, while a failed authorization or a finished logout clears it.
 */
package it.seltevex.eq.facebook.android;

import android.app.Activity;

public class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
    Activity act;
    Facebook mFacebook;
    
    public SessionListener(Activity act, Facebook mFacebook){
    	super();
    	this.act=act;
    	this.mFacebook=mFacebook;
    }
    
    public void onAuthSucceed() {
    	SessionStore.save(mFacebook, act);
    }

    public void onAuthFail(String error) {
    	SessionStore.clear(this.act);
    }
    
    public void onLogoutBegin() {
    }
    
    public void onLogoutFinish() {
    	SessionStore.clear(this.act);
    }
}
