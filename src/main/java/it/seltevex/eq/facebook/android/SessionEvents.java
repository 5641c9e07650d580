package it.seltevex.eq.facebook.android;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Avvisa i listener registrati di login e logout Facebook.
 * Le liste sono statiche: chi registra un listener lo ritrova a ogni evento successivo.
 */
public class SessionEvents {

	/**
	 * CopyOnWriteArrayList lets listeners be added while an event is being dispatched. Each loop
	 * works on a snapshot, so a newly added listener is called only from the next event.
	 */
	private static CopyOnWriteArrayList<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static CopyOnWriteArrayList<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	/**
	 * Duplicates are not checked and nothing removes listeners, so a listener added twice is
	 * called twice.
	 */
	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	/**
	 * Only onAuthSucceed is called here. onAuthFail and onLogoutBegin are never called by this
	 * class.
	 */
	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener l : mLogoutListeners) {
			l.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
