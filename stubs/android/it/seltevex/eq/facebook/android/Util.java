// Plain stand-in for the Facebook SDK class of the same name: only the members this app calls; sign-in is not rebuilt.
package it.seltevex.eq.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	/**
	 * Opens url with the given method; params go in the query for GET, form-encoded in the body
	 * otherwise. Returns the response text (the error body for HTTP errors that have one).
	 */
	public static String openUrl(String url, String method, Bundle params)
			throws MalformedURLException, IOException {
		String encoded = params == null ? "" : encodeUrl(params);
		boolean get = "GET".equalsIgnoreCase(method);
		if (get && encoded.length() > 0) {
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + encoded;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Sends the method as given with a form-encoded body; the Facebook SDK sends POST as
			// multipart/form-data with the method as a parameter.
			conn.setRequestMethod(get ? "GET" : method.toUpperCase());
			if (!get) {
				byte[] body = encoded.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return read(in);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Parses a response into a JSONObject; "false", an "error" entry or an
	 * "error_code"/"error_msg" pair become a thrown FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if (response == null) {
			throw new JSONException("null response");
		}
		if (response.trim().equals("false")) {
			throw new FacebookError("request failed");
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			JSONObject error = json.optJSONObject("error");
			throw new FacebookError(error != null ? error.optString("message", error.toString()) : json.getString("error"));
		}
		if (json.has("error_code") || json.has("error_msg")) {
			throw new FacebookError(json.optString("error_msg", "error " + json.optString("error_code")));
		}
		return json;
	}

	@SuppressWarnings("deprecation")
	private static String encodeUrl(Bundle params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
