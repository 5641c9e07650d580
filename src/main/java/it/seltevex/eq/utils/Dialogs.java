/*
 * Drives the sharing dialogs: dialogFacebook restores a saved session, registers listeners and
 * starts authorization, while dialogTwitter runs an OAuth exchange whose last step arrives as a
 * message from a TwitterDialog, then hands the authorized client to PostMessage. PostMessage
 * collects the text in an AlertDialog and posts it, and toast reports each outcome. The OAuth
 * consumer and provider are shared by the request-token and access-token steps, so the callback
 * must reach the handler built in the same call.
 */
package it.seltevex.eq.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import it.seltevex.eq.R;
import it.seltevex.eq.facebook.android.AsyncFacebookRunner;
import it.seltevex.eq.facebook.android.LoginDialogListener;
import it.seltevex.eq.facebook.android.SessionEvents;
import it.seltevex.eq.facebook.android.SessionListener;
import it.seltevex.eq.facebook.android.SessionStore;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public abstract class Dialogs {
	public static void dialogFacebook(Activity act) {
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(Dati.mFacebook);
		SessionListener mSessionListener = new SessionListener(act, Dati.mFacebook);
		// The stored session is restored before the listeners are added and authorize is called,
		// so the Facebook object carries any saved token into authorization; the empty array asks
		// for no extra permissions.
		SessionStore.restore(Dati.mFacebook, act);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		Dati.mFacebook.authorize(act, new String[] {}, new LoginDialogListener(act, Dati.mFacebook, mAsyncRunner));
	}
	
	public static void dialogTwitter(final Activity act) {
        Logger.log("TW 1");
		try {
	        final CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(Dati.CONSUMER_KEY, Dati.CONSUMER_SECRET);
	        final OAuthProvider provider = new DefaultOAuthProvider(Dati.REQUEST_URL, Dati.ACCESS_URL, Dati.AUTHORIZE_URL);
	        // Fetches the request token with the consumer key and secret and returns the URL the
	        // user must open; this network call runs on the calling thread, and any of the four
	        // OAuth exceptions lands in the catch blocks below.
	        final String authUrl = provider.retrieveRequestToken(consumer, Dati.CALLBACK_URL);

			// Receives the callback URL in msg.obj, takes its oauth_verifier parameter and trades
			// it, with the same consumer that holds the request token, for the access token; the
			// consumer then holds the token and secret copied into AccessToken. Any failure in
			// this step shows the same error toast.
			Handler hand = new Handler() {
				public void handleMessage(Message msg) {
					String message = msg.obj.toString();
					try {
				        Uri uri = Uri.parse(message);
				        String verifier = uri.getQueryParameter("oauth_verifier");
				        provider.retrieveAccessToken(consumer, verifier);
				        AccessToken accessToken = new AccessToken(consumer.getToken(), consumer.getTokenSecret());

				        Twitter twitter = new TwitterFactory().getInstance();
				        twitter.setOAuthConsumer(Dati.CONSUMER_KEY, Dati.CONSUMER_SECRET);
				        twitter.setOAuthAccessToken(accessToken);
				        PostMessage(twitter, act);
					} catch(Exception e) {
						Dialogs.toast("ERRORE TWITTER", act);
						return;
					}
				}
			};

			TwitterDialog newTwit = new TwitterDialog(act, authUrl, hand);
	        newTwit.show();
		} catch (OAuthMessageSignerException e) {
			Logger.log("TW 2");
			Dialogs.toast("ERRORE TWITTER", act);
		} catch (OAuthNotAuthorizedException e) {
			Logger.log("TW 3");
			Dialogs.toast("ERRORE TWITTER", act);
		} catch (OAuthExpectationFailedException e) {
			Logger.log("TW 4");
			Dialogs.toast("ERRORE TWITTER", act);
		} catch (OAuthCommunicationException e) {
			Logger.log("TW 5");
			Dialogs.toast("ERRORE TWITTER", act);
		}
	}

	public static void PostMessage(final Twitter twitter, final Activity act) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(act);
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.maintwitter, null);
		final EditText text = (EditText) view.findViewById(R.id.TextView01);
		// Not cancelable, so the Back key cannot close the dialog; only Post or Annulla ends it.
		builder.setTitle("Twitter").setCancelable(false)
		.setPositiveButton("Post", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// Posts the typed text as a status; on TwitterException only the error toast
					// is shown.
					twitter.updateStatus(text.getText().toString());
					dialog.cancel();
					Dialogs.toast("Tweet riuscito!", act);
				} catch (TwitterException e) {
					Dialogs.toast("Errore durante il post su Twitter", act);
				}
			}
		}).setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.setView(view);
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void toast(String msg, Activity act) {
		Toast toast = Toast.makeText(act, msg, Toast.LENGTH_LONG);
		toast.show();
	}
}
