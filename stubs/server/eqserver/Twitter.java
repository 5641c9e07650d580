// Plain stand-in of Twitter's endpoints that the app's sharing reaches (OAuth 1.0a request token,
// authorize page, access token, and status update as twitter4j 3.0.6 posts it), served by the
// stand-in replacement of the operator's server. Not Twitter: signatures are not checked, the
// tokens only have to have been issued by this program.
package eqserver;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the query, the form body and any OAuth header fields into one map, later sources
 * overwriting earlier ones, then answers by path and gives null for any other path. A request
 * token is stored with its secret, callback and verifier; the authorize page puts that verifier in
 * its allow link; the access-token step checks the verifier, removes the request token so it works
 * once, and registers an access token that status updates must present.
 */
final class Twitter {

	record Risposta(int codice, String tipo, String corpo) {
	}

	static final long ID_UTENTE = 4242L;
	static final String NOME_UTENTE = "eq_sharing";

	/** token di richiesta -> {segreto, callback, verificatore}. */
	private final Map<String, String[]> richieste = new ConcurrentHashMap<>();
	/** token di accesso -> segreto. */
	private final Map<String, String> accessi = new ConcurrentHashMap<>();
	private final SecureRandom caso = new SecureRandom();
	private final AtomicLong prossimoStato = new AtomicLong(1000000000000000000L);

	/** null se il percorso non è di Twitter. */
	Risposta gestisci(String percorso, String query, String autorizzazione, byte[] corpo) {
		Map<String, String> p = EqServer.parametri(query);
		p.putAll(EqServer.parametri(new String(corpo, StandardCharsets.UTF_8)));
		if (autorizzazione != null && autorizzazione.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(autorizzazione);
			while (m.find())
				p.put(m.group(1), java.net.URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		switch (percorso) {
		case "/oauth/request_token": {
			String token = casuale("rt"), segreto = casuale("rs");
			String callback = p.getOrDefault("oauth_callback", "oob");
			richieste.put(token, new String[] { segreto, callback, casuale("v") });
			return testo(200, "oauth_token=" + token + "&oauth_token_secret=" + segreto + "&oauth_callback_confirmed=true");
		}
		// The page gives the allow and deny links straight away, with no sign-in, unlike Twitter,
		// which makes the user sign in before authorizing.
		case "/oauth/authorize": {
			String token = p.get("oauth_token");
			String[] r = token == null ? null : richieste.get(token);
			if (r == null)
				return new Risposta(404, "text/html; charset=utf-8", "<html><body><p>Token sconosciuto.</p></body></html>");
			String verso = r[1] + (r[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + r[2];
			return new Risposta(200, "text/html; charset=utf-8", "<html><head><title>Autorizza EQ Sharing</title></head><body>"
					+ "<h1>Autorizzare EQ Sharing a usare il tuo account @" + NOME_UTENTE + "?</h1>"
					+ "<p><a id=\"allow\" href=\"" + attributo(verso) + "\">allow</a> <a id=\"deny\" href=\""
					+ attributo(r[1] + (r[1].contains("?") ? "&" : "?") + "denied=" + token) + "\">deny</a></p>"
					+ "</body></html>");
		}
		case "/oauth/access_token": {
			String token = p.get("oauth_token");
			String[] r = token == null ? null : richieste.get(token);
			if (r == null || !r[2].equals(p.get("oauth_verifier")))
				return testo(401, "Invalid request token or verifier");
			richieste.remove(token);
			String at = ID_UTENTE + "-" + casuale("at"), segreto = casuale("as");
			accessi.put(at, segreto);
			return testo(200, "oauth_token=" + at + "&oauth_token_secret=" + segreto + "&user_id=" + ID_UTENTE
					+ "&screen_name=" + NOME_UTENTE);
		}
		case "/1.1/statuses/update.json": {
			if (!accessi.containsKey(p.getOrDefault("oauth_token", "")))
				return errore(401, 89, "Invalid or expired token.");
			String stato = p.get("status");
			if (stato == null || stato.isBlank())
				return errore(403, 170, "Missing required parameter: status.");
			if (stato.codePointCount(0, stato.length()) > 140)
				return errore(403, 186, "Status is over 140 characters.");
			long id = prossimoStato.incrementAndGet();
			SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			String data = EqServer.stringa(f.format(new Date()));
			String utente = "{\"id\":" + ID_UTENTE + ",\"id_str\":\"" + ID_UTENTE + "\",\"name\":\"EQ Sharing\","
					+ "\"screen_name\":\"" + NOME_UTENTE + "\",\"location\":\"Milano\",\"description\":\"\",\"url\":null,"
					+ "\"protected\":false,\"followers_count\":0,\"friends_count\":0,\"listed_count\":0,"
					+ "\"created_at\":" + data + ",\"favourites_count\":0,\"utc_offset\":null,\"time_zone\":null,"
					+ "\"geo_enabled\":false,\"verified\":false,\"statuses_count\":1,\"lang\":\"it\"}";
			return new Risposta(200, "application/json; charset=utf-8", "{\"created_at\":" + data + ",\"id\":" + id
					+ ",\"id_str\":\"" + id + "\",\"text\":" + EqServer.stringa(stato) + ",\"source\":\"EQ Sharing\","
					+ "\"truncated\":false,\"in_reply_to_status_id\":null,\"in_reply_to_user_id\":null,"
					+ "\"in_reply_to_screen_name\":null,\"user\":" + utente + ",\"geo\":null,\"coordinates\":null,"
					+ "\"place\":null,\"contributors\":null,\"retweet_count\":0,\"favorite_count\":0,"
					+ "\"entities\":{\"hashtags\":[],\"symbols\":[],\"urls\":[],\"user_mentions\":[]},"
					+ "\"favorited\":false,\"retweeted\":false,\"lang\":\"it\"}");
		}
		default:
			return null;
		}
	}

	private String casuale(String prefisso) {
		StringBuilder sb = new StringBuilder(prefisso);
		for (int i = 0; i < 20; i++)
			sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(caso.nextInt(62)));
		return sb.toString();
	}

	private static String attributo(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	private static Risposta testo(int codice, String s) {
		return new Risposta(codice, "text/plain; charset=utf-8", s);
	}

	private static Risposta errore(int codice, int errore, String messaggio) {
		return new Risposta(codice, "application/json; charset=utf-8",
				"{\"errors\":[{\"code\":" + errore + ",\"message\":" + EqServer.stringa(messaggio) + "}]}");
	}
}
