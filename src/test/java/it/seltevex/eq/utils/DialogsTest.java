package it.seltevex.eq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import it.seltevex.eq.Prova;
import it.seltevex.eq.R;
import it.seltevex.eq.facebook.android.Facebook;
import it.seltevex.eq.info.InfoActivity;

/**
 * La condivisione come la chiama un'Activity, qui la pagina Info: Facebook con il suo
 * stand-in, Twitter con signpost e twitter4j verso lo stand-in di Twitter del server sostituto.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void facebookAccedeSalvaLaSessioneEPubblicaIlPost() throws Exception {
		List<String> postLetti = Prova.server().postLetti();
		// Counted before, so the checks hold whatever earlier tests have already posted.
		int prima = postLetti.size();
		// la richiesta https del nome (LoginDialogListener.request) fallisce subito, come senza rete
		System.setProperty("https.proxyHost", "127.0.0.1");
		// These properties are JVM-wide; the finally block clears them so later tests are not sent
		// to this proxy.
		System.setProperty("https.proxyPort", "9");
		try {
			// Dati.mFacebook is static; a new object starts with no token.
			Dati.mFacebook = new Facebook("eqsharing-app");
			InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
			SharedPreferences pref = info.getSharedPreferences("MyPrefsFileEQ", Context.MODE_PRIVATE);

			// nessuna sessione salvata: si accede, i listener salvano la sessione, si apre il feed
			Dialogs.dialogFacebook(info);
			String token = pref.getString("facebookToken", null);
			assertNotNull(token);
			assertEquals("feed", Dati.mFacebook.lastDialogAction);
			assertEquals("Io Guido", Dati.mFacebook.lastDialogParameters.getString("name"));
			assertEquals("Sto usando IoGuido per Android!", Dati.mFacebook.lastDialogParameters.getString("caption"));
			assertEquals("Scaricala anche tu!", Dati.mFacebook.lastDialogParameters.getString("description"));
			// SampleDialogListener dà l'id del post al runner con WallPostRequestListener: il post si legge dalla Graph API
			Prova.aspetta(() -> postLetti.size() == prima + 1);
			assertTrue(postLetti.get(prima).startsWith("standin_post_"));

			// un nuovo avvio ripristina la sessione salvata e pubblica di nuovo
			Dati.mFacebook = new Facebook("eqsharing-app");
			Dialogs.dialogFacebook(info);
			assertEquals(token, Dati.mFacebook.getAccessToken());
			Prova.aspetta(() -> postLetti.size() == prima + 2);
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	@Test
	public void twitterAutorizzaEPubblicaIlTweet() throws Exception {
		Prova.server();
		// Plain http for the Twitter REST calls, as for the Graph URL in AsyncFacebookRunner.
		System.setProperty("twitter4j.restBaseURL", "http://api.twitter.com/1.1/");
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();

		// un testo vuoto: il server lo rifiuta
		AlertDialog finestra = autorizza(info);
		finestra.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Toasts come through the main looper; idle runs what is queued before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Errore durante il post su Twitter", ShadowToast.getTextOfLatestToast());

		finestra = autorizza(info);
		((EditText) finestra.findViewById(R.id.TextView01)).setText("Ho prenotato un'auto con EQ Sharing");
		finestra.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tweet riuscito!", ShadowToast.getTextOfLatestToast());
		assertFalse(finestra.isShowing());
	}

	/**
	 * Apre la condivisione su Twitter e fa la parte dell'utente nella pagina di autorizzazione: la
	 * pagina (che la WebView di Robolectric non carica) si legge dal server, e l'indirizzo del suo
	 * "allow" va al WebViewClient del dialog come lo passerebbe la WebView. Restituisce il dialog
	 * maintwitter.
	 */
	private static AlertDialog autorizza(InfoActivity info) throws Exception {
		Dialogs.dialogTwitter(info);
		Dialog twitter = ShadowDialog.getLatestDialog();
		assertTrue(twitter.isShowing());
		// The WebView must be the only child of the dialog's content view.
		WebView web = (WebView) ((ViewGroup) twitter.findViewById(android.R.id.content)).getChildAt(0);
		String pagina = shadowOf(web).getLastLoadedUrl();
		// The request token travels in the query string after AUTHORIZE_URL.
		assertTrue(pagina.startsWith(Dati.AUTHORIZE_URL + "?oauth_token="));
		String html;
		try (InputStream in = new URL(pagina).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]*)\"").matcher(html);
		assertTrue(allow.find());
		// HTML writes & as &amp;, so it is restored to the URL the WebView would pass; true means
		// the client handled it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow.group(1).replace("&amp;", "&")));
		shadowOf(Looper.getMainLooper()).idle(); // l'handler scambia il verificatore e apre maintwitter
		assertFalse(twitter.isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
