package it.seltevex.eq.facebook.android;

import it.seltevex.eq.utils.Logger;

/**
 * Listener dei dialog Facebook: le sottoclassi scrivono solo onComplete,
 * errori e annullamento finiscono nel log.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	public void onFacebookError(FacebookError e) {
		Logger.log("Facebook, errore nel dialog: " + e.getMessage());
	}

	public void onError(DialogError e) {
		Logger.log("Facebook, errore del dialog: " + e.getMessage());
	}

	/**
	 * Cancelling is only logged. Subclasses learn nothing about it unless they override this
	 * method.
	 */
	public void onCancel() {
		Logger.log("Facebook, dialog annullato");
	}
}
