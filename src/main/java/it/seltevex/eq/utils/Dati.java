package it.seltevex.eq.utils;

import it.seltevex.eq.command.model.ExecuteInput;
import it.seltevex.eq.command.model.ExecuteOutput;
import it.seltevex.eq.command.model.RetrCommandInput;
import it.seltevex.eq.command.model.RetrCommandOutput;
import it.seltevex.eq.facebook.android.Facebook;
import it.seltevex.eq.login.model.Citta;
import it.seltevex.eq.reservation.model.CancelPropInput;
import it.seltevex.eq.reservation.model.CancelPropOutput;
import it.seltevex.eq.reservation.model.RetrHistInput;
import it.seltevex.eq.reservation.model.RetrHistOutput;
import it.seltevex.eq.reservation.model.RetrPropInput;
import it.seltevex.eq.reservation.model.RetrPropOutput;
import it.seltevex.eq.reservation.model.SavePropInput;
import it.seltevex.eq.reservation.model.SavePropOutput;
import it.seltevex.eq.system.model.RetrAvailInput;
import it.seltevex.eq.system.model.RetrAvailOutput;
import it.seltevex.eq.system.model.RetrParkInput;
import it.seltevex.eq.system.model.RetrParkOutput;
import it.seltevex.eq.system.model.RetrSystOutput;
import it.seltevex.eq.system.model.RetrSystinput;
import it.seltevex.eq.system.model.SystemCarCategoryData;
import it.seltevex.eq.system.model.SystemParkingData;
import it.seltevex.eq.user.model.AuthInput;
import it.seltevex.eq.user.model.AuthOutput;
import it.seltevex.eq.user.model.UpdateInput;
import it.seltevex.eq.user.model.UpdateOutput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.google.android.maps.GeoPoint;

/**
 * Stato condiviso dell'applicazione: input/output dei web service, scelte della prenotazione,
 * mappe di ricerca, localizzazione e impostazioni social.
 */
public class Dati {

	// input e output dei web service (null = chiamata non ancora fatta)
	public static AuthInput authInput = null;
	/**
	 * Null until login. The augmented reality screen reads its contract list without a check.
	 */
	public static AuthOutput authOutput = null;
	// sempre presente: ProfiloActivity ne scrive i campi appena creata
	public static UpdateInput updateInput = new UpdateInput();
	public static UpdateOutput updateOutput = null;
	public static RetrParkInput retrParkInput = null;
	/**
	 * Must be loaded before the augmented reality screen opens, because that screen reads it
	 * without a check.
	 */
	public static RetrParkOutput retrParkOutput = null;
	public static RetrSystinput retrSystInput = null;
	public static RetrSystOutput retrSystOutput = null;
	public static RetrAvailInput retrAvailInput = null;
	// vuoto finché il servizio non risponde: MappaActivity lo legge senza controllo
	public static RetrAvailOutput retrAvailOutput = new RetrAvailOutput();
	public static RetrPropInput retrPropInput = null;
	public static RetrPropOutput retrPropOutput = null;
	public static SavePropInput savePropInput = null;
	public static SavePropOutput savePropOutput = null;
	public static RetrHistInput retrHistInput = null;
	public static RetrHistOutput retrHistOutput = null;
	public static CancelPropInput cancelPropInput = null;
	public static CancelPropOutput cancelPropOutput = null;
	public static RetrCommandInput retrCommandInput = null;
	public static RetrCommandOutput retrCommandOutput = null;
	public static ExecuteInput executeInput = null;
	public static ExecuteOutput executeOutput = null;

	// elenco delle città e città scelta (indice in elencoCitta)
	public static ArrayList<Citta> elencoCitta = new ArrayList<Citta>(0);
	/**
	 * Index into elencoCitta. It survives annullaTutto.
	 */
	public static int sceltaCitta = 0;

	// scelte della prenotazione (indici; -1 = nessuna scelta)
	public static int sceltaRegione = 0;
	// indice della città nella regione scelta
	public static int sceltaCittaRegione = 0;
	/**
	 * -1 is not a valid index. Code that indexes contractData needs a choice made first.
	 */
	public static int sceltaContratto = -1;
	public static int sceltaContrattoPreferito = -1;
	// parcheggio preferito del profilo
	public static SystemParkingData favPark = null;
	// parcheggio preferito utilizzabile con contratto e città scelti
	public static SystemParkingData favouritePark = null;
	/**
	 * Choosing a pickup park also sets parcheggioConsegna.
	 */
	public static SystemParkingData parcheggioRitiro = null;
	public static SystemParkingData parcheggioConsegna = null;
	public static Date dataRitiro = null;
	public static Date dataConsegna = null;
	public static int sceltaAlimentazione = -1;
	// carCategoryID della categoria scelta, non una posizione
	public static int sceltaCategoria = -1;
	public static int distanza = -1;
	public static boolean modify = false;
	public static boolean refresh = false;
	// minuti; sostituito da retrieveSystemSettings, mai 0 (divisore in SceltaOrarioActivity)
	public static int reservationGridInterval = 15;

	// mappe di ricerca
	public static HashMap<Integer, SystemParkingData> mapParkingData = new HashMap<Integer, SystemParkingData>();
	public static HashMap<Integer, SystemCarCategoryData> mapCarCategoryData = new HashMap<Integer, SystemCarCategoryData>();
	public static HashMap<String, String> mappaErrori = new HashMap<String, String>();
	public static HashMap<Integer, Integer> mappaIcone = new HashMap<Integer, Integer>();
	public static HashMap<Integer, String> mappaStati = new HashMap<Integer, String>();

	// localizzazione (null = nessuna posizione / nessun localizzatore)
	public static GeoPoint whereIam = null;
	public static locgps local = null;
	public static boolean errorLocation = false;

	// social
	public static Facebook mFacebook = new Facebook("eqsharing-app");
	public static final String CONSUMER_KEY = "eqsharing-consumer-key";
	public static final String CONSUMER_SECRET = "eqsharing-consumer-secret";
	public static final String REQUEST_URL = "http://api.twitter.com/oauth/request_token";
	public static final String ACCESS_URL = "http://api.twitter.com/oauth/access_token";
	public static final String AUTHORIZE_URL = "http://api.twitter.com/oauth/authorize";
	public static final String CALLBACK_URL = "eqsharing://twitter";

	// formato delle date del protocollo (il +0100 diventa +01:00 in XmlUtils.ConvertDateToString)
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	// formato delle date mostrate all'utente
	public static SimpleDateFormat dateFormatToView = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	/**
	 * Azzera lo stato della sessione prima di un nuovo login. Restano elencoCitta, sceltaCitta e le
	 * mappe di errori, icone e stati riempite dallo splash.
	 */
	public static void annullaTutto() {
		// Recreated rather than nulled, matching the declaration.
		updateInput = new UpdateInput();
		updateOutput = null;
		retrParkInput = null;
		retrParkOutput = null;
		retrSystInput = null;
		retrSystOutput = null;
		retrAvailInput = null;
		// Recreated empty rather than nulled, for the reader that skips the check.
		retrAvailOutput = new RetrAvailOutput();
		retrPropInput = null;
		retrPropOutput = null;
		savePropInput = null;
		savePropOutput = null;
		retrHistInput = null;
		retrHistOutput = null;
		cancelPropInput = null;
		cancelPropOutput = null;
		retrCommandInput = null;
		retrCommandOutput = null;
		executeInput = null;
		executeOutput = null;
		// The maps are cleared, not replaced, so any code holding a reference to them sees them
		// empty.
		mapParkingData.clear();
		mapCarCategoryData.clear();
		// Reset to 0, not -1, so they point at the first region and city.
		sceltaRegione = 0;
		sceltaCittaRegione = 0;
		sceltaContratto = -1;
		sceltaContrattoPreferito = -1;
		favPark = null;
		modify = false;
		refresh = false;
		// Called last. favouritePark and the pickup and delivery choices are reset only inside
		// annullaScelte.
		annullaScelte();
	}

	/**
	 * Azzera le scelte del modulo di prenotazione; contratto, regione e città restano.
	 */
	public static void annullaScelte() {
		// Only the booking choices are reset. sceltaContratto, the region and city indexes and
		// favPark are kept.
		favouritePark = null;
		parcheggioRitiro = null;
		parcheggioConsegna = null;
		dataRitiro = null;
		dataConsegna = null;
		sceltaAlimentazione = -1;
		sceltaCategoria = -1;
		distanza = -1;
	}
}
