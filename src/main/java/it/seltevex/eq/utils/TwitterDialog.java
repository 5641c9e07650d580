package it.seltevex.eq.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Pagina di autorizzazione Twitter in una WebView; quando si arriva a Dati.CALLBACK_URL manda
 * all'handler un Message con obj = URL di callback (con oauth_verifier) e si chiude.
 */
public class TwitterDialog extends Dialog {
	String authUrl;
	Handler hand;

	public TwitterDialog(Activity act, String authUrl, Handler hand) {
		super(act);
		this.authUrl = authUrl;
		this.hand = hand;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Twitter");
		WebView web = new WebView(getContext());
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match, so the callback URL still matches with its
				// oauth_verifier query string.
				if (url.startsWith(Dati.CALLBACK_URL)) {
					hand.sendMessage(hand.obtainMessage(0, url));
					dismiss();
					// Returning true keeps the WebView from loading the callback URL itself.
					return true;
				}
				// Every other URL loads inside this WebView.
				return false;
			}
		});
		setContentView(web);
		web.loadUrl(authUrl);
	}
}
