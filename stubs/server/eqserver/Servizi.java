// Stand-in replacement of the operator's server (EQ Sharing), not the real one: the user, system,
// reservation and command SOAP services, answering in the tags that the app's XmlUtils parsers read.
package eqserver;

import eqserver.Archivio.Auto;
import eqserver.Archivio.Categoria;
import eqserver.Archivio.Comune;
import eqserver.Archivio.Contratto;
import eqserver.Archivio.Fascia;
import eqserver.Archivio.Parcheggio;
import eqserver.Archivio.Prenotazione;
import eqserver.Archivio.Provincia;
import eqserver.Archivio.TipoCategoria;
import eqserver.Archivio.Utente;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Le operazioni SOAP: l'operazione è il primo elemento del Body, i valori sono i suoi tag. */
final class Servizi {

	static final String NS = "http://dev.example/eq/services";
	/** Operazioni di ciascun servizio (l'ultimo pezzo del percorso dell'URL). */
	static final Map<String, List<String>> OPERAZIONI = Map.of(
			"UserService", List.of("authenticate", "updateUserProfile"),
			"SystemService", List.of("retrieveParkings", "retrieveSystemSettings", "checkParkingAvailability"),
			"ReservationService", List.of("retrieveReservationProposal", "saveReservationProposal",
					"retrieveReservationHistory", "cancelReservation"),
			"CommandService", List.of("executeCarCommand", "retrieveCommandsGrants"));

	/** Minuti prima dell'inizio da cui i comandi aprono l'auto. */
	static final int ANTICIPO_COMANDI = 15;

	private record Sessione(String username, long scadenza) {
	}

	private final Map<String, Sessione> ticket = new ConcurrentHashMap<>();
	private final SecureRandom caso = new SecureRandom();
	private final long durataTicket = Long.getLong("eq.server.ticketMinutes", 30) * 60000L;
	private volatile Archivio a;
	private int prossimaOfferta = 1;

	Servizi(Archivio archivio) {
		a = archivio;
	}

	synchronized void sostituisci(Archivio archivio) {
		a = archivio;
		ticket.clear();
	}

	/** Ogni ticket emesso finora diventa scaduto (CMN-TCK-401 alla prossima chiamata). */
	void scadiTicket() {
		ticket.clear();
	}

	/** Risposta SOAP completa, o null se il corpo non è un'operazione di quel servizio. */
	synchronized String gestisci(String sito, String servizio, byte[] corpo) throws Exception {
		Element op = operazione(corpo);
		String nome = op == null ? "" : op.getLocalName();
		List<String> ammesse = OPERAZIONI.get(servizio);
		if (ammesse == null || !ammesse.contains(nome))
			return null;
		long adesso = System.currentTimeMillis();
		a.aggiornaStati(adesso);
		X r = new X();
		if (nome.equals("authenticate"))
			autentica(op, r);
		else if (nome.equals("retrieveSystemSettings"))
			impostazioni(op, r);
		else {
			Sessione s = ticket.get(String.valueOf(v(op, "ticketID")));
			if (s == null || s.scadenza() < adesso) {
				r.stato("CMN-TCK-401", "Ticket non valido o scaduto");
			} else {
				Utente u = a.utenti.get(s.username());
				switch (nome) {
				case "updateUserProfile" -> aggiornaProfilo(op, u, r);
				case "retrieveParkings" -> parcheggi(sito, u, r);
				case "checkParkingAvailability" -> disponibilita(op, sito, u, r);
				case "retrieveReservationProposal" -> proposte(op, u, r, adesso);
				case "saveReservationProposal" -> salva(op, u, r, adesso);
				case "retrieveReservationHistory" -> storico(op, u, r);
				case "cancelReservation" -> cancella(op, u, r);
				case "executeCarCommand" -> comando(op, u, r, adesso);
				default -> permessi(u, r);
				}
			}
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><ns2:" + nome + "Response xmlns:ns2=\"" + NS + "\"><return>" + r + "</return></ns2:" + nome
				+ "Response></soap:Body></soap:Envelope>";
	}

	// ---- utente -------------------------------------------------------------------------------

	private void autentica(Element op, X r) {
		Utente u = a.utenti.get(String.valueOf(v(op, "username")));
		if (u == null || !u.password.equals(v(op, "password"))) {
			r.stato("USR-AUTH-401", "Username o password non validi");
			return;
		}
		byte[] b = new byte[16];
		caso.nextBytes(b);
		StringBuilder t = new StringBuilder("TCK-");
		for (byte x : b)
			t.append(String.format("%02x", x));
		ticket.put(t.toString(), new Sessione(u.username, System.currentTimeMillis() + durataTicket));
		r.stato("USR-AUTH-200", "Autenticazione riuscita").t("ticketID", t);
		r.o("userData").t("personID", u.personID).t("salutationID", u.salutationID).t("firstName", u.nome)
				.t("lastName", u.cognome).t("company", "").t("company2", "").t("phone", u.telefono)
				.t("mobilePhone", u.cellulare).t("fax", "").t("mail", u.mail).t("street", u.via).t("houseNumber", u.civico)
				.t("zipCode", u.cap).t("city", u.citta).t("countryCodeID", 39).t("countryCodeName", "Italia")
				.t("languageID", 1).t("dateOfBirth", Archivio.data(Archivio.leggiData(u.nascita)))
				.t("modifyAllowed", u.modificaConsentita);
		r.o("userLocalData").t("country", "IT").t("language", "it").c("userLocalData");
		r.o("userProfileData").t("isInstantBookingEnabled", false).t("favoriteContractID", u.contrattoPreferito)
				.t("userCarCategoryID", -1);
		Parcheggio pp = a.parcheggi.get(u.parcheggioPreferito);
		if (pp != null)
			r.o("favoriteParking").t("cityID", pp.comune).t("parkingID", pp.id).c("favoriteParking");
		for (int[] alt : u.alternativi)
			r.o("alternativeParking").t("cityID", alt[0]).t("parkingID", alt[1]).c("alternativeParking");
		r.c("userProfileData");
		for (Contratto k : a.contratti.values()) {
			if (!k.username.equals(u.username))
				continue;
			String intestatario = u.nome + " " + u.cognome;
			r.o("contractData").t("contractID", k.id).t("contractNumber", k.numero).t("contractTypeID", k.tipoId)
					.t("contractTypeName", k.tipoNome).t("contractStateID", k.stato).t("contractUser", intestatario)
					.t("isOwner", true);
			r.o("contractDetailsData").t("street", u.via).t("houseNumber", u.civico).t("zipCode", u.cap)
					.t("city", u.citta).t("country", "IT")
					.t("contractValidityStartDate", Archivio.data(Archivio.leggiData(k.inizio)))
					.t("contractValidityEndDate", Archivio.data(Archivio.leggiData(k.fine)))
					.t("bankName", "").t("bankAccountOwner", intestatario).t("bankAccountNumber", "").t("bankNr", "")
					.t("creditCardInstitute", "").t("creditCardNumber", "").t("creditCardType", "")
					.t("creditCardValidity", "").t("contractUsers", intestatario).t("numberOfContractUsers", 1)
					.t("numberOfCards", 1).t("dateOfPaymentID", 1).t("wayOfPaymentTypeID", 1)
					.t("minBillingAmount", "0.0").c("contractDetailsData").c("contractData");
		}
		r.c("userData");
	}

	/** Salva i campi presenti: contratto e parcheggio preferiti, alternativi, mail e password. */
	private void aggiornaProfilo(Element op, Utente u, X r) {
		if (!u.modificaConsentita) {
			r.stato("USR-UPD-PRO-401", "Modifica dei dati non consentita");
			return;
		}
		String kc = v(op, "favoriteContractID");
		Element fp = figlio(op, "favoriteParking");
		int parcheggio = fp == null ? -1 : intero(v(fp, "parkingID"));
		Contratto k = kc == null ? null : a.contratti.get(intero(kc));
		if ((kc != null && (k == null || !k.username.equals(u.username)))
				|| (fp != null && !a.parcheggi.containsKey(parcheggio))) {
			r.stato("USR-UPD-PRO-401", "Contratto o parcheggio non validi");
			return;
		}
		if (k != null)
			u.contrattoPreferito = k.id;
		if (fp != null)
			u.parcheggioPreferito = parcheggio;
		List<int[]> alternativi = new ArrayList<>();
		for (Element e : elementi(op, "alternativeParking"))
			if (a.parcheggi.containsKey(intero(v(e, "parkingID"))))
				alternativi.add(new int[] { intero(v(e, "cityID")), intero(v(e, "parkingID")) });
		u.alternativi = alternativi;
		String mail = v(op, "mail"), password = v(op, "password");
		if (mail != null && !mail.isEmpty())
			u.mail = mail;
		if (password != null && !password.isEmpty())
			u.password = password;
		r.stato("USR-UPD-PRO-200", "Profilo aggiornato");
	}

	// ---- sistema ------------------------------------------------------------------------------

	/** Province, comuni e parcheggi del sito che ammettono almeno un contratto dell'utente. */
	private void parcheggi(String sito, Utente u, X r) {
		Set<Integer> suoi = contrattiDi(u, false);
		X corpo = new X();
		for (Provincia p : a.province.values()) {
			if (!p.sito.equalsIgnoreCase(sito))
				continue;
			X prov = new X();
			for (Comune m : a.comuni.values()) {
				if (m.provincia != p.id)
					continue;
				X com = new X();
				for (Parcheggio k : a.parcheggi.values())
					if (k.comune == m.id && k.contratti.stream().anyMatch(suoi::contains))
						parcheggio(k, m, suoi, com);
				if (com.vuoto())
					continue;
				prov.o("systemCityData").t("cityID", m.id).t("cityName", m.nome).x(com).c("systemCityData");
			}
			if (!prov.vuoto())
				corpo.o("systemProvinceData").t("provinceID", p.id).t("provinceName", p.nome).x(prov).c("systemProvinceData");
		}
		if (corpo.vuoto())
			r.stato("SYS-RET-PRK-404", "Nessun parcheggio per i contratti dell'utente");
		else
			r.stato("SYS-RET-PRK-200", "OK").x(corpo);
	}

	private void parcheggio(Parcheggio k, Comune m, Set<Integer> suoi, X r) {
		r.o("systemParkingData").t("parkingID", k.id).t("parkingGroupID", k.gruppo).t("parkingName", k.nome)
				.t("parkingStreet", k.via).t("parkingHouseNumber", k.civico).t("parkingZipCode", k.cap)
				.t("parkingCity", m.nome).t("parkingLatitude", k.lat).t("parkingLongitude", k.lon)
				.t("isDedicated", false).t("dedicatedParentParkingID", -1);
		for (int id : k.contratti)
			if (suoi.contains(id))
				r.t("allowedContractID", id);
		for (TipoCategoria t : a.tipi.values()) { // tipi e categorie delle auto che stanno nel parcheggio
			X cat = new X();
			for (Categoria c : a.categorie.values())
				if (c.tipo == t.id && a.auto.values().stream().anyMatch(x -> x.parcheggio == k.id && x.categoria == c.id))
					cat.o("systemCarCategoryData").t("carCategoryID", c.id).t("carCategoryName", c.nome).c("systemCarCategoryData");
			if (!cat.vuoto())
				r.o("systemCarCategoryTypeData").t("carCategoryTypeID", t.id).t("carCategoryTypeName", t.nome)
						.t("isElectrical", t.elettrica).x(cat).c("systemCarCategoryTypeData");
		}
		for (int n : k.noleggi)
			r.o("systemRentalTypeData").t("rentalTypeID", n).t("rentalTypeName", a.noleggi.get(n)).c("systemRentalTypeData");
		String chiavi = a.auto.values().stream().anyMatch(x -> x.parcheggio == k.id && !x.chiave.isEmpty()) ? "true" : "false";
		r.o("systemParkingDynData").t("dynName", "keyDistributor").t("dynValue", chiavi).c("systemParkingDynData");
		for (int g = 1; g <= 7; g++) {
			X fasce = new X();
			for (Fascia f : k.orari)
				if (f.giorno == g)
					fasce.o("systemParkingPickupReturnData").t("pickupOrReturnID", f.tipo).t("openFrom", f.dalle)
							.t("openTill", f.alle).c("systemParkingPickupReturnData");
			if (!fasce.vuoto())
				r.o("systemParkingOpeningTimeData").t("dayOfWeekID", g).x(fasce).c("systemParkingOpeningTimeData");
		}
		r.c("systemParkingData");
	}

	private void impostazioni(Element op, X r) {
		if (intero(v(op, "operatorID")) != 1) {
			r.stato("SYS-RET-SYS-STNG-404", "Operatore sconosciuto");
			return;
		}
		r.stato("SYS-RET-SYS-STNG-200", "OK").o("systemSettingsData").o("systemReservationSettingsData")
				.t("reservationGridInterval", a.griglia).t("reservationMinDuration", a.durataMinimaMinuti)
				.t("reservationMaxDuration", a.durataMassimaOre).t("toleranceOnewayStartReservation", a.tolleranzaOneWay)
				.t("isLastMinute", a.lastMinute).t("isElectricalLastMinute", a.lastMinuteElettriche)
				.t("isOneWayAllowed", a.oneWay).o("systemLangUnsReasonData").t("languageID", 1)
				.o("systemUnsReasonTypeData").t("unsReasonTypeID", 1).t("unsReasonTypeName", "Danni")
				.o("systemUnsReasonData").t("unsReasonID", 1).t("unsReasonName", "Carrozzeria").c("systemUnsReasonData")
				.o("systemUnsReasonData").t("unsReasonID", 2).t("unsReasonName", "Interni").c("systemUnsReasonData")
				.c("systemUnsReasonTypeData").c("systemLangUnsReasonData").c("systemReservationSettingsData")
				.c("systemSettingsData");
	}

	/** I parcheggi del sito per il contratto in cui almeno un'auto è libera per tutto l'intervallo. */
	private void disponibilita(Element op, String sito, Utente u, X r) {
		int contratto = intero(v(op, "contractID"));
		long da = Archivio.leggiData(v(op, "startDate")), a_ = Archivio.leggiData(v(op, "endDate"));
		if (da < 0 || a_ <= da) {
			r.stato("SYS-RET-AVBL-PRK-500", "Intervallo di date non valido");
			return;
		}
		X corpo = new X();
		boolean ammesso = false;
		for (Parcheggio k : a.parcheggi.values()) {
			if (!contrattiDi(u, false).contains(contratto) || !k.contratti.contains(contratto)
					|| !a.province.get(a.comuni.get(k.comune).provincia).sito.equalsIgnoreCase(sito))
				continue;
			ammesso = true;
			List<Auto> libere = new ArrayList<>();
			for (Auto x : a.auto.values())
				if (x.parcheggio == k.id && a.libera(x, da, a_, -1))
					libere.add(x);
			if (libere.isEmpty())
				continue;
			corpo.o("systemParkingAvailabilityData").t("parkingID", k.id).t("isAvailable", true);
			Set<String> marche = new LinkedHashSet<>(), alim = new LinkedHashSet<>(), cat = new LinkedHashSet<>(),
					posti = new LinkedHashSet<>();
			for (Auto x : libere) {
				marche.add(x.marca);
				alim.add(x.alimentazione);
				cat.add(String.valueOf(x.categoria));
				posti.add(x.posti);
			}
			marche.forEach(s -> corpo.t("carMake", s));
			alim.forEach(s -> corpo.t("fuelTypes", s));
			cat.forEach(s -> corpo.t("carCategoryID", s));
			posti.forEach(s -> corpo.t("numberOfSeats", s));
			corpo.c("systemParkingAvailabilityData");
		}
		if (!ammesso)
			r.stato("SYS-RET-AVBL-PRK-404", "Contratto non abilitato ad alcun parcheggio");
		else
			r.stato("SYS-RET-AVBL-PRK-200", "OK").x(corpo);
	}

	// ---- prenotazioni -------------------------------------------------------------------------

	/** Un'offerta per ogni auto libera della categoria chiesta nel parcheggio di partenza. */
	private void proposte(Element op, Utente u, X r, long adesso) {
		Contratto k = a.contratti.get(intero(v(op, "contractID")));
		if (k == null || !k.username.equals(u.username) || k.stato != 1) {
			r.stato("RES-RET-PRP-402", "Contratto non attivo");
			return;
		}
		Parcheggio dep = a.parcheggi.get(intero(v(op, "departureParkingID")));
		int idArr = intero(v(op, "arrivalParkingID"));
		Parcheggio arr = idArr == -1 && dep != null ? dep : a.parcheggi.get(idArr);
		if (dep == null || arr == null || !dep.contratti.contains(k.id) || !arr.contratti.contains(k.id)) {
			r.stato("RES-RET-PRP-406", "Contratto non abilitato nei parcheggi scelti");
			return;
		}
		long da = Archivio.leggiData(v(op, "reservationStartDate")), a_ = Archivio.leggiData(v(op, "reservationEndDate"));
		int mod = intero(v(op, "modReservationID")), categoria = intero(v(op, "carCategoryID"));
		int tipo = intero(v(op, "carCategoryTypeID")), km = intero(v(op, "distance"));
		Prenotazione modificata = a.prenotazioni.get(mod);
		boolean valida = da >= 0 && a_ > da && a_ > adesso && (a_ - da) >= a.durataMinimaMinuti * 60000L
				&& (a_ - da) <= a.durataMassimaOre * 3600000L && (a.oneWay || arr == dep)
				&& Archivio.aperto(dep, da, 1) && Archivio.aperto(arr, a_, 2)
				&& (mod == -1 || (modificata != null && modificata.username.equals(u.username) && modificata.stato == 0));
		X corpo = new X();
		if (valida)
			for (Auto x : a.auto.values()) {
				Categoria c = a.categorie.get(x.categoria);
				if (x.parcheggio != dep.id || (categoria != -1 && c.id != categoria) || (tipo != -1 && c.tipo != tipo)
						|| !a.libera(x, da, a_, mod))
					continue;
				long dal = adesso, al = da + a.durataMassimaOre * 3600000L; // finestra libera dell'auto intorno all'intervallo
				for (Prenotazione p : a.prenotazioni.values())
					if (p.auto == x.id && p.id != mod && Archivio.occupa(p)) {
						if (p.fine <= da)
							dal = Math.max(dal, p.fine);
						if (p.inizio >= a_)
							al = Math.min(al, p.inizio);
					}
				corpo.o("reservationProposalData").t("totalPrice", Archivio.prezzo(c, da, a_, km))
						.t("departureParkingID", dep.id).t("arrivalParkingID", arr.id).t("carCategoryTypeID", c.tipo)
						.t("carCategoryID", c.id).t("virtualRentalID", x.id).t("virtualRentalTypeID", 1)
						.t("priceRangeID", 1).t("offerID", prossimaOfferta++).t("startDate", Archivio.data(da))
						.t("endDate", Archivio.data(a_)).t("reservationTime", Archivio.data(adesso))
						.o("reservationProposalCarData").t("carName", x.marca + " " + x.modello).t("carPlate", x.targa)
						.t("carManufacturer", x.marca).t("carModel", x.modello).t("carSeats", x.posti)
						.t("carFuelType", x.alimentazione).t("keyDistributorNumber", x.chiave)
						.o("reservationProposalCarTimelineData").t("availableFrom", Archivio.data(Math.min(dal, da)))
						.t("availableTill", Archivio.data(Math.max(al, a_))).c("reservationProposalCarTimelineData")
						.c("reservationProposalCarData").c("reservationProposalData");
			}
		if (corpo.vuoto())
			r.stato("RES-RET-PRP-404", "Nessuna proposta trovata");
		else
			r.stato("RES-RET-PRP-200", "OK").x(corpo);
	}

	/** Crea una prenotazione, o cambia quella indicata da reservationID; l'auto è virtualRentalID. */
	private void salva(Element op, Utente u, X r, long adesso) {
		Contratto k = a.contratti.get(intero(v(op, "contractID")));
		if (k == null || !k.username.equals(u.username) || k.stato != 1) {
			r.stato("RES-SAV-PRP-401", "Contratto non attivo");
			return;
		}
		Prenotazione p = a.prenotazioni.get(intero(v(op, "reservationID")));
		if (v(op, "reservationID") != null && (p == null || !p.username.equals(u.username))) {
			r.stato("RES-SAV-PRP-500", "Prenotazione sconosciuta");
			return;
		}
		if (p != null && !Archivio.occupa(p)) {
			r.stato("RES-SAV-PRP-412", "Prenotazione non modificabile");
			return;
		}
		boolean inCorsa = p != null && p.stato == 4; // di una corsa in atto cambiano solo fine e arrivo
		Parcheggio dep = a.parcheggi.get(inCorsa ? p.partenza : intero(v(op, "departureParkingID")));
		int idArr = intero(v(op, "arrivalParkingID"));
		Parcheggio arr = idArr == -1 && dep != null ? dep : a.parcheggi.get(idArr);
		if (dep == null || arr == null || !dep.contratti.contains(k.id) || !arr.contratti.contains(k.id)) {
			r.stato("RES-SAV-PRP-405", "Contratto non abilitato nei parcheggi scelti");
			return;
		}
		if (!a.oneWay && arr != dep) {
			r.stato("RES-SAV-PRP-409", "Prenotazione one way non consentita");
			return;
		}
		long da = inCorsa ? p.inizio : Archivio.leggiData(v(op, "reservationStartDate"));
		long a_ = Archivio.leggiData(v(op, "reservationEndDate"));
		if (da < 0 || a_ <= da || a_ <= adesso) {
			r.stato("RES-SAV-PRP-500", "Date non valide");
			return;
		}
		int categoria = inCorsa ? a.auto.get(p.auto).categoria : intero(v(op, "carCategoryID"));
		Auto scelta = inCorsa ? a.auto.get(p.auto) : a.auto.get(intero(v(op, "virtualRentalID")));
		if (scelta != null && (scelta.parcheggio != dep.id || (categoria != -1 && scelta.categoria != categoria)))
			scelta = null; // l'offerta non vale per questi parametri: si cerca un'altra auto
		int esclusa = p == null ? -1 : p.id;
		if (scelta == null)
			for (Auto x : a.auto.values())
				if (x.parcheggio == dep.id && (categoria == -1 || x.categoria == categoria) && a.libera(x, da, a_, esclusa)) {
					scelta = x;
					break;
				}
		if (scelta == null || !a.libera(scelta, da, a_, esclusa)) {
			r.stato("RES-SAV-PRP-410", "Auto già prenotata nell'intervallo");
			return;
		}
		if (p == null) {
			p = new Prenotazione();
			p.id = a.prossimaPrenotazione++;
			p.username = u.username;
			p.stato = 0;
			a.prenotazioni.put(p.id, p);
		}
		p.contratto = k.id;
		p.auto = scelta.id;
		p.partenza = dep.id;
		p.arrivo = arr.id;
		p.inizio = da;
		p.fine = a_;
		p.noleggio = intero(v(op, "rentalTypeID")) > 0 ? intero(v(op, "rentalTypeID")) : 1;
		p.prezzo = Archivio.prezzo(a.categorie.get(scelta.categoria), da, a_, intero(v(op, "distance")));
		r.stato("RES-SAV-PRP-200", inCorsa || esclusa != -1 ? "Prenotazione modificata" : "Prenotazione effettuata")
				.t("reservationID", p.id).t("carCategoryID", scelta.categoria).t("departureParkingID", dep.id)
				.t("departureParkingGroupID", dep.gruppo).t("arrivalParkingID", arr.id)
				.t("arrivalParkingGroupID", arr.gruppo).t("contractID", k.id).t("rentalTypeID", p.noleggio)
				.t("virtualRentalID", scelta.id).t("virtualRentalTypeID", 1)
				.t("reservationStartDate", Archivio.data(da)).t("reservationEndDate", Archivio.data(a_));
	}

	/** Le prenotazioni dell'utente che toccano l'intervallo, dalla più recente. */
	private void storico(Element op, Utente u, X r) {
		long da = Archivio.leggiData(v(op, "startDate")), a_ = Archivio.leggiData(v(op, "endDate"));
		if (da < 0 || a_ < da) {
			r.stato("RES-RET-HST-500", "Intervallo di date non valido");
			return;
		}
		List<Prenotazione> sue = new ArrayList<>();
		for (Prenotazione p : a.prenotazioni.values())
			if (p.username.equals(u.username) && p.inizio <= a_ && da <= p.fine)
				sue.add(p);
		if (sue.isEmpty()) {
			r.stato("RES-RET-HST-404", "Nessuna prenotazione trovata");
			return;
		}
		sue.sort(Comparator.comparingLong((Prenotazione p) -> p.inizio).reversed());
		r.stato("RES-RET-HST-200", "OK");
		for (Prenotazione p : sue) {
			Auto x = a.auto.get(p.auto);
			r.o("reservationHistoryData").t("reservationID", p.id).t("contractID", p.contratto)
					.t("carCategoryID", x.categoria).t("carName", x.marca + " " + x.modello).t("carPlate", x.targa)
					.t("keyDistributorNumber", x.chiave).t("departureParkingID", p.partenza)
					.t("departureParkingGroupID", a.parcheggi.get(p.partenza).gruppo).t("arrivalParkingID", p.arrivo)
					.t("arrivalParkingGroupID", a.parcheggi.get(p.arrivo).gruppo)
					.t("reservationStartDate", Archivio.data(p.inizio)).t("reservationEndDate", Archivio.data(p.fine))
					.t("maxReservationEndDate", Archivio.data(a.fineMassima(p)))
					.t("reservationDuration", (p.fine - p.inizio) / 60000L).t("reservationStateId", p.stato)
					.t("rentalTypeID", p.noleggio).t("virtualRentalID", p.auto).t("virtualRentalTypeID", 1)
					.c("reservationHistoryData");
		}
	}

	/** Solo una prenotazione prenotata (stato 0) si cancella; diventa annullata (1). */
	private void cancella(Element op, Utente u, X r) {
		Prenotazione p = a.prenotazioni.get(intero(v(op, "reservationID")));
		if (p == null || !p.username.equals(u.username))
			r.stato("RES-CAN-PRP-404", "Prenotazione sconosciuta");
		else if (p.stato != 0)
			r.stato("RES-CAN-PRP-401", "La prenotazione è in uno stato non cancellabile");
		else {
			p.stato = 1;
			r.stato("RES-CAN-PRP-200", "Prenotazione cancellata");
		}
	}

	// ---- comandi ------------------------------------------------------------------------------

	private void permessi(Utente u, X r) {
		r.stato("COM-GRT-200", "OK").t("isCarCommandsAllowed", u.comandiAuto)
				.t("isKeyDistributorCommandsAllowed", u.comandiChiavi);
	}

	/**
	 * 1 apre e 3 apre il distributore: avviano la corsa (stato 4) di una prenotazione prenotata, da
	 * {@link #ANTICIPO_COMANDI} minuti prima dell'inizio alla fine; 2 chiude e 4 chiude il distributore
	 * solo a corsa avviata. Prenotazioni annullate o terminate: nessun comando.
	 */
	private void comando(Element op, Utente u, X r, long adesso) {
		int cmd = intero(v(op, "commandID"));
		Prenotazione p = a.prenotazioni.get(intero(v(op, "reservationID")));
		if (p == null || !p.username.equals(u.username) || cmd < 1 || cmd > 4) {
			r.stato("COM-EXE-404", "Prenotazione o comando sconosciuti");
			return;
		}
		boolean chiavi = cmd >= 3;
		if (chiavi ? !u.comandiChiavi || a.auto.get(p.auto).chiave.isEmpty() : !u.comandiAuto) {
			r.stato("COM-EXE-401", "Comando non abilitato");
			return;
		}
		boolean inFinestra = adesso >= p.inizio - ANTICIPO_COMANDI * 60000L && adesso <= p.fine;
		if (p.stato == 1 || p.stato == 2 || p.stato == 3 || (p.stato == 0 && !inFinestra)) {
			r.stato("COM-EXE-CAR-402", "Auto non pronta per la corsa");
			return;
		}
		if (p.stato == 0 && (cmd == 2 || cmd == 4)) {
			r.stato("COM-EXE-CAR-403", "Corsa non avviata: impossibile chiudere");
			return;
		}
		if (cmd == 1 || cmd == 3)
			p.stato = 4;
		r.stato("COM-EXE-200", "Comando eseguito");
	}

	// ---- utilità ------------------------------------------------------------------------------

	/** I contratti dell'utente (solo quelli utilizzabili, stato 1, se richiesto). */
	private Set<Integer> contrattiDi(Utente u, boolean soloAttivi) {
		Set<Integer> s = new LinkedHashSet<>();
		for (Contratto k : a.contratti.values())
			if (k.username.equals(u.username) && (!soloAttivi || k.stato == 1))
				s.add(k.id);
		return s;
	}

	private static Element operazione(byte[] corpo) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element radice = f.newDocumentBuilder().parse(new ByteArrayInputStream(corpo)).getDocumentElement();
			Element body = figlio(radice, "Body");
			for (Node n = body == null ? null : body.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element e)
					return e;
		} catch (Exception e) {
			// corpo non XML: nessuna operazione
		}
		return null;
	}

	private static String nome(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static List<Element> elementi(Element dentro, String tag) {
		List<Element> l = new ArrayList<>();
		NodeList tutti = dentro.getElementsByTagName("*");
		for (int i = 0; i < tutti.getLength(); i++)
			if (nome(tutti.item(i)).equalsIgnoreCase(tag))
				l.add((Element) tutti.item(i));
		return l;
	}

	private static Element figlio(Element dentro, String tag) {
		List<Element> l = elementi(dentro, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Testo del primo tag con quel nome (senza badare a maiuscole); null se manca o è ancora "?". */
	private static String v(Element dentro, String tag) {
		Element e = figlio(dentro, tag);
		String t = e == null ? null : e.getTextContent().trim();
		return t == null || t.equals("?") ? null : t;
	}

	private static int intero(String s) {
		try {
			return s == null ? -1 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Costruttore di XML: t = tag con testo, o = apre, c = chiude, x = accoda. */
	static final class X {
		private final StringBuilder sb = new StringBuilder();

		X stato(String codice, String messaggio) {
			return t("statusCode", codice).t("statusMessage", messaggio);
		}

		X t(String tag, Object valore) {
			String s = String.valueOf(valore).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(tag).append('>').append(s).append("</").append(tag).append('>');
			return this;
		}

		X o(String tag) {
			sb.append('<').append(tag).append('>');
			return this;
		}

		X c(String tag) {
			sb.append("</").append(tag).append('>');
			return this;
		}

		X x(X altro) {
			sb.append(altro.sb);
			return this;
		}

		boolean vuoto() {
			return sb.length() == 0;
		}

		@Override
		public String toString() {
			return sb.toString();
		}
	}
}
