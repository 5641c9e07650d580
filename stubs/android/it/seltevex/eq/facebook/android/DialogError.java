// Plain stand-in for the Facebook SDK class of the same name: only the members this app calls; sign-in is not rebuilt.
package it.seltevex.eq.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
