/*
 * Opens the Info tab and checks what its WebView at R.id.texthtml last received through
 * loadDataWithBaseURL: the mime type plus two fragments of the HTML, namely the green bold title
 * and an entity-escaped line.
 */
package it.seltevex.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import it.seltevex.eq.info.InfoActivity;

/** Job 17: la scheda Info della home mostra il suo testo HTML. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void laSchedaInfoMostraIlSuoTestoHtml() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, Prova.accedi("mario.rossi", "eq2026"))
				.setup().get();
		// Index 5 is the last of the home's six tabs, the one hosting InfoActivity.
		home.getTabWidget().getChildAt(5).performClick();
		InfoActivity info = (InfoActivity) home.getLocalActivityManager().getCurrentActivity();
		// caricata come testo, non come URL data: che il '#' del colore taglierebbe
		ShadowWebView.LoadDataWithBaseURL pagina = shadowOf((WebView) info.findViewById(R.id.texthtml))
				.getLastLoadDataWithBaseURL();
		assertEquals("text/html", pagina.mimeType);
		assertTrue(pagina.data, pagina.data.contains("color:#80ba00;font-size:20px;'><b>EQ Sharing</b>"));
		assertTrue(pagina.data, pagina.data.contains("La mobilit&agrave sempre in tasca"));
	}
}
