// Stand-in replacement of the operator's server (EQ Sharing), not the real one: the data it serves,
// read from a plain data file (see dati.txt beside this folder), with the reservations kept in memory.
package eqserver;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Dati del gestore letti dal file (utenti, contratti, parcheggi, auto) e prenotazioni in memoria. */
final class Archivio {

	/**
	 * Used by percorsoDati when eq.server.data is unset, resolved from the current directory first
	 * and then from the ancestors of the code location.
	 */
	static final String FILE_PREDEFINITO = "stubs/server/dati.txt";

	/**
	 * One record per "utente" line, keyed by username; an empty preferred contract or parking
	 * field in the file becomes -1.
	 */
	static final class Utente {
		String username, password, nome, cognome, mail, telefono, cellulare, via, civico, cap, citta, nascita;
		int personID, salutationID, contrattoPreferito = -1, parcheggioPreferito = -1;
		boolean comandiAuto, comandiChiavi, modificaConsentita;
		List<int[]> alternativi = new ArrayList<>(); // {cityID, parkingID}
	}

	static final class Contratto { int id, tipoId, stato; String username, numero, tipoNome, inizio, fine; }
	static final class Provincia { int id; String nome, sito; }
	static final class Comune { int id, provincia; String nome; }
	/** Fascia oraria di un giorno: giorno 1 = lunedì .. 7 = domenica; tipo 0 ritiro e consegna, 1 ritiro, 2 consegna. */
	static final class Fascia { int giorno, tipo; String dalle, alle; }

	/**
	 * contratti is a LinkedHashSet, so a contract listed twice counts once and file order is kept.
	 */
	static final class Parcheggio {
		int id, comune, gruppo;
		String nome, via, civico, cap;
		double lat, lon;
		Set<Integer> contratti = new LinkedHashSet<>();
		List<Integer> noleggi = new ArrayList<>();
		List<Fascia> orari = new ArrayList<>(); // vuota: aperto 24 ore su 24
	}

	static final class TipoCategoria { int id; String nome; boolean elettrica; }
	static final class Categoria { int id, tipo; String nome; double euroOra, euroKm; }
	static final class Auto { int id, parcheggio, categoria; String targa, marca, modello, posti, alimentazione, chiave; }

	/**
	 * inizio and fine are absolute ms, built at load time from offsets. stato 0 and 4 hold the car
	 * (occupa), and aggiornaStati turns an expired 0 into 2.
	 */
	static final class Prenotazione { int id, contratto, auto, partenza, arrivo, stato, noleggio = 1, prezzo; String username; long inizio, fine; }

	// impostazioni di sistema
	int durataMinimaMinuti = 60, durataMassimaOre = 48, griglia = 15, tolleranzaOneWay = 30;
	/**
	 * Defaults used until an "impostazioni" line overrides them.
	 */
	boolean oneWay = true, lastMinute = true, lastMinuteElettriche = false;
	String base = "http://dev.example:10080";
	/**
	 * LinkedHashMaps, so iteration follows the order of the lines in the file; a repeated key
	 * keeps the last line.
	 */
	final Map<String, String> siti = new LinkedHashMap<>();
	final Map<String, Utente> utenti = new LinkedHashMap<>();
	final Map<Integer, Contratto> contratti = new LinkedHashMap<>();
	final Map<Integer, Provincia> province = new LinkedHashMap<>();
	final Map<Integer, Comune> comuni = new LinkedHashMap<>();
	final Map<Integer, Parcheggio> parcheggi = new LinkedHashMap<>();
	final Map<Integer, String> noleggi = new LinkedHashMap<>();
	final Map<Integer, TipoCategoria> tipi = new LinkedHashMap<>();
	final Map<Integer, Categoria> categorie = new LinkedHashMap<>();
	final Map<Integer, Auto> auto = new LinkedHashMap<>();
	final Map<Integer, Prenotazione> prenotazioni = new LinkedHashMap<>();
	/**
	 * Raised past every loaded reservation id, so new ids never collide with those in the file.
	 */
	int prossimaPrenotazione = 10000;

	/** Il file dei dati: proprietà eq.server.data, altrimenti stubs/server/dati.txt dalla cartella corrente o dal progetto. */
	static Path percorsoDati() {
		// The property wins even when it names a file that does not exist; reading it then fails
		// in carica.
		String p = System.getProperty("eq.server.data");
		if (p != null && !p.isEmpty())
			return Paths.get(p);
		Path qui = Paths.get(FILE_PREDEFINITO);
		if (Files.isRegularFile(qui))
			return qui;
		// Walks up from the code location, e.g. project/target/test-classes, then project/target,
		// then project, until stubs/server/dati.txt is found there.
		try { // avviato da un'altra cartella: risale da target/test-classes fino al progetto
			Path d = Paths.get(Archivio.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; d != null; d = d.getParent())
				if (Files.isRegularFile(d.resolve(FILE_PREDEFINITO)))
					return d.resolve(FILE_PREDEFINITO);
		} catch (URISyntaxException | RuntimeException e) {
			// resta il percorso relativo
		}
		// Falls back to the relative path even when it is missing, so Files.readAllLines in carica
		// throws the IOException.
		return qui;
	}

	static Archivio carica(Path file) throws IOException {
		Archivio a = new Archivio();
		// Rounded down to the whole hour of epoch time, e.g. 10:47:12 becomes 10:00:00, so offsets
		// such as +24h fall on the hour.
		long adesso = (System.currentTimeMillis() / 3600000L) * 3600000L; // ora corrente arrotondata all'ora
		// Counts blank and comment lines too, so the error message names the real line of the
		// file.
		int n = 0;
		for (String riga : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			riga = riga.trim();
			if (riga.isEmpty() || riga.startsWith("#"))
				continue;
			// The limit -1 keeps trailing empty fields: "a|b||" gives four fields, so an optional
			// last field is present and empty instead of out of range.
			String[] c = riga.split("\\|", -1);
			for (int i = 0; i < c.length; i++)
				c[i] = c[i].trim();
			// Any parse or index error on a row stops the whole load as an IOException naming
			// file, line and row.
			try {
				a.leggi(c, adesso);
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + n + ": riga non valida (" + e + "): " + riga, e);
			}
		}
		return a;
	}

	/**
	 * Rows apply in file order: a "prenotazione" line needs its "auto" line and that car's
	 * "categoria" line earlier, else the price lookup fails and loading stops.
	 */
	private void leggi(String[] c, long adesso) {
		switch (c[0]) {
		case "impostazioni" -> {
			durataMinimaMinuti = i(c[1]);
			durataMassimaOre = i(c[2]);
			griglia = i(c[3]);
			oneWay = Boolean.parseBoolean(c[4]);
			tolleranzaOneWay = i(c[5]);
			lastMinute = Boolean.parseBoolean(c[6]);
			lastMinuteElettriche = Boolean.parseBoolean(c[7]);
		}
		case "base" -> base = c[1];
		case "sito" -> siti.put(c[1], c[2]);
		case "utente" -> {
			Utente u = new Utente();
			u.username = c[1]; u.password = c[2]; u.personID = i(c[3]); u.salutationID = i(c[4]);
			u.nome = c[5]; u.cognome = c[6]; u.mail = c[7]; u.telefono = c[8]; u.cellulare = c[9];
			u.via = c[10]; u.civico = c[11]; u.cap = c[12]; u.citta = c[13]; u.nascita = c[14];
			u.comandiAuto = Boolean.parseBoolean(c[15]); u.comandiChiavi = Boolean.parseBoolean(c[16]);
			u.modificaConsentita = Boolean.parseBoolean(c[17]);
			u.contrattoPreferito = c[18].isEmpty() ? -1 : i(c[18]);
			u.parcheggioPreferito = c[19].isEmpty() ? -1 : i(c[19]);
			utenti.put(u.username, u);
		}
		case "contratto" -> {
			Contratto k = new Contratto();
			k.id = i(c[1]); k.username = c[2]; k.numero = c[3]; k.tipoId = i(c[4]); k.tipoNome = c[5];
			k.stato = i(c[6]); k.inizio = c[7]; k.fine = c[8];
			contratti.put(k.id, k);
		}
		case "provincia" -> {
			Provincia p = new Provincia();
			p.id = i(c[1]); p.nome = c[2]; p.sito = c[3];
			province.put(p.id, p);
		}
		case "comune" -> {
			Comune m = new Comune();
			m.id = i(c[1]); m.provincia = i(c[2]); m.nome = c[3];
			comuni.put(m.id, m);
		}
		case "parcheggio" -> {
			Parcheggio p = new Parcheggio();
			p.id = i(c[1]); p.comune = i(c[2]); p.gruppo = i(c[3]); p.nome = c[4]; p.via = c[5]; p.civico = c[6];
			p.cap = c[7]; p.lat = Double.parseDouble(c[8]); p.lon = Double.parseDouble(c[9]);
			for (String s : lista(c[10]))
				p.contratti.add(i(s));
			for (String s : lista(c[11]))
				p.noleggi.add(i(s));
			// E.g. "1-5=07:00-21:00/0;6,7=09:00-13:00/1" gives days 1 to 5 a 07:00-21:00 band of
			// type 0, and days 6 and 7 a 09:00-13:00 band of type 1.
			for (String voce : c[12].isEmpty() ? new String[0] : c[12].split(";")) { // 1-5=07:00-21:00/0
				String[] gv = voce.trim().split("=");
				String[] ot = gv[1].split("/");
				String[] da = ot[0].split("-");
				for (int g : giorni(gv[0])) {
					Fascia f = new Fascia();
					f.giorno = g; f.dalle = da[0]; f.alle = da[1]; f.tipo = i(ot[1]);
					p.orari.add(f);
				}
			}
			parcheggi.put(p.id, p);
		}
		case "noleggio" -> noleggi.put(i(c[1]), c[2]);
		case "tipocategoria" -> {
			TipoCategoria t = new TipoCategoria();
			t.id = i(c[1]); t.nome = c[2]; t.elettrica = Boolean.parseBoolean(c[3]);
			tipi.put(t.id, t);
		}
		case "categoria" -> {
			Categoria k = new Categoria();
			k.id = i(c[1]); k.tipo = i(c[2]); k.nome = c[3];
			k.euroOra = Double.parseDouble(c[4]); k.euroKm = Double.parseDouble(c[5]);
			categorie.put(k.id, k);
		}
		case "auto" -> {
			Auto x = new Auto();
			x.id = i(c[1]); x.targa = c[2]; x.parcheggio = i(c[3]); x.categoria = i(c[4]); x.marca = c[5];
			x.modello = c[6]; x.posti = c[7]; x.alimentazione = c[8]; x.chiave = c[9];
			auto.put(x.id, x);
		}
		case "prenotazione" -> {
			Prenotazione p = new Prenotazione();
			p.id = i(c[1]); p.username = c[2]; p.contratto = i(c[3]); p.auto = i(c[4]); p.partenza = i(c[5]);
			p.arrivo = i(c[6]); p.inizio = adesso + scarto(c[7]); p.fine = adesso + scarto(c[8]); p.stato = i(c[9]);
			// Priced once at load with km -1, so only the started hours count.
			p.prezzo = prezzo(categorie.get(auto.get(p.auto).categoria), p.inizio, p.fine, -1);
			prenotazioni.put(p.id, p);
			prossimaPrenotazione = Math.max(prossimaPrenotazione, p.id + 1);
		}
		default -> throw new IllegalArgumentException("tipo di riga sconosciuto");
		}
	}

	private static int i(String s) {
		return Integer.parseInt(s.trim());
	}

	private static List<String> lista(String s) {
		return s.isEmpty() ? List.of() : Arrays.asList(s.split(","));
	}

	/** "1-5" o "6,7" in giorni della settimana. */
	private static List<Integer> giorni(String s) {
		List<Integer> g = new ArrayList<>();
		for (String parte : s.split(",")) {
			String[] r = parte.trim().split("-");
			// "1-5" gives 1 to 5, "3" uses r[0] as both ends, and a reversed range such as "5-1"
			// adds nothing.
			for (int d = i(r[0]); d <= i(r[r.length - 1]); d++)
				g.add(d);
		}
		return g;
	}

	/** Scarto relativo all'ora corrente, es. "+24h", "-3d+2h", "+90m", in millisecondi. */
	private static long scarto(String s) {
		// E.g. "-3d+2h" gives -259,200,000 + 7,200,000 = -252,000,000 ms.
		Matcher m = Pattern.compile("([+-])(\\d+)([dhm])").matcher(s);
		long ms = 0;
		int fine = 0;
		// m.start() == fine makes the tokens adjacent from the start; a gap or stray character
		// stops the loop, and the check below then rejects the string.
		while (m.find() && m.start() == fine) {
			long v = Long.parseLong(m.group(2)) * switch (m.group(3)) {
			case "d" -> 86400000L;
			case "h" -> 3600000L;
			default -> 60000L;
			};
			ms += m.group(1).equals("-") ? -v : v;
			fine = m.end();
		}
		// Also rejects an empty string (fine 0) and trailing text after the last token.
		if (fine != s.length() || fine == 0)
			throw new IllegalArgumentException("scarto di tempo non valido: " + s);
		return ms;
	}

	// ---- regole -------------------------------------------------------------------------------

	/** Una prenotazione prenotata (0) e non usata entro la sua fine decade (2, annullata). */
	void aggiornaStati(long adesso) {
		// Changes stato in place; a reservation in state 4 is left as it is.
		for (Prenotazione p : prenotazioni.values())
			if (p.stato == 0 && p.fine < adesso)
				p.stato = 2;
	}

	static boolean occupa(Prenotazione p) {
		return p.stato == 0 || p.stato == 4;
	}

	/** L'auto è libera in [da, a), senza contare la prenotazione {@code esclusa}. */
	boolean libera(Auto x, long da, long a, int esclusa) {
		// Half-open overlap test: an existing 10:00-12:00 reservation does not block a request for
		// 12:00-13:00.
		for (Prenotazione p : prenotazioni.values())
			if (p.auto == x.id && p.id != esclusa && occupa(p) && p.inizio < a && da < p.fine)
				return false;
		return true;
	}

	/** Fine più tarda possibile per la prenotazione: la prossima dell'auto, o l'inizio più la durata massima. */
	long fineMassima(Prenotazione p) {
		// A reservation that does not hold the car keeps its current end.
		if (!occupa(p))
			return p.fine;
		long max = p.inizio + durataMassimaOre * 3600000L;
		// Only other reservations of the same car that hold it and start at or after p.fine can
		// cap the end.
		for (Prenotazione q : prenotazioni.values())
			if (q.auto == p.auto && q.id != p.id && occupa(q) && q.inizio >= p.fine)
				max = Math.min(max, q.inizio);
		// The result is never earlier than the current end, even when that end already exceeds the
		// maximum duration.
		return Math.max(max, p.fine);
	}

	/** Prezzo intero in euro: ore iniziate per la tariffa oraria, più i chilometri dichiarati. */
	static int prezzo(Categoria k, long da, long a, int km) {
		// Rounds up to started hours with a minimum of one: 61 minutes gives (3,660,000 +
		// 3,599,999) / 3,600,000 = 2 hours; at 3.5 euro per hour and km -1 the price is 7.
		long ore = Math.max(1, (a - da + 3599999L) / 3600000L);
		return (int) Math.round(ore * k.euroOra + Math.max(0, km) * k.euroKm);
	}

	/** Il parcheggio è aperto al momento dato per il ritiro (tipo 1) o la consegna (tipo 2). */
	static boolean aperto(Parcheggio p, long quando, int tipo) {
		if (p.orari.isEmpty())
			return true;
		// Days and hours are taken in the JVM's default time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(quando);
		// Maps Calendar's Sunday 1 to Saturday 7 onto 1 Monday to 7 Sunday: Sunday 1 becomes 0,
		// then 7, and Monday 2 becomes 1.
		int g = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (g == 0)
			g = 7;
		// Zero-padded HH:mm, so string comparison follows time order; both ends are inclusive, so
		// 21:00 matches a 07:00-21:00 band but 21:01 does not.
		String ora = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		for (Fascia f : p.orari)
			if (f.giorno == g && (f.tipo == 0 || f.tipo == tipo) && f.dalle.compareTo(ora) <= 0 && ora.compareTo(f.alle) <= 0)
				return true;
		return false;
	}

	// ---- date del protocollo ------------------------------------------------------------------

	/** Come Dati.dateFormat dell'app: 2026-12-12T10:00:00+0100. */
	static String data(long ms) {
		// The Z pattern writes the offset without a colon, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(ms));
	}

	/** Legge 2026-12-12T10:00:00+01:00 (quel che l'app invia), +0100, Z, o una data yyyy-MM-dd; -1 se non valida. */
	static long leggiData(String s) {
		if (s == null || s.isEmpty())
			return -1;
		s = s.trim();
		try {
			// A ten-character string is read as that day at midnight in the default time zone.
			if (s.length() == 10)
				return new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime();
			if (s.endsWith("Z"))
				s = s.substring(0, s.length() - 1) + "+0000";
			// "+01:00" becomes "+0100", the form the Z pattern accepts.
			s = s.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
			// Drops fractional seconds, e.g. "10:00:00.123+0100" becomes "10:00:00+0100".
			s = s.replaceFirst("\\.\\d+(?=[+-]\\d{4}$)", "");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			// Non-lenient, so an impossible field such as month 13 gives -1 instead of rolling
			// into the next year.
			f.setLenient(false);
			return f.parse(s).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
