package it.seltevex.eq.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Chiamata SOAP: invia il body in POST e restituisce lo stream della risposta XML.
 */
public class WebserviceUtils {

	public static InputStream CallWebService(String url, String soapAction, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// The SOAPAction header value is sent wrapped in double quotes.
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream os = conn.getOutputStream();
		// Encode as UTF-8 to match the charset declared in Content-Type.
		os.write(body.getBytes("UTF-8"));
		os.close();
		// una risposta di errore HTTP fa lanciare un'eccezione a getInputStream
		return conn.getInputStream();
	}
}
