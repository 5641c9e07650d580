/*
 * Shows a fixed, styled HTML blurb inside the info screen's WebView.
 */
package it.seltevex.eq.info;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import it.seltevex.eq.R;

public class InfoActivity extends Activity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		WebView webView=(WebView) findViewById(R.id.texthtml);
		String testo="<html><body><p style='color:#80ba00;font-size:20px;'><b>EQ Sharing</b></p>"+
		"<p style='color:black'>La mobilit&agrave sempre in tasca<br>"+
		"</body></html>";
		webView.setBackgroundColor(Color.TRANSPARENT); //to make background transparent
		// Loads the inline string as UTF-8 HTML with no base URL, since the page references
		// nothing outside itself.
		webView.loadDataWithBaseURL(null, testo, "text/html", "UTF-8", null);
	}
}
