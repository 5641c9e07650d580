package it.seltevex.eq.utils;

/**
 * Indirizzi dei servizi e corpi SOAP 1.1 delle richieste. Ogni servizio sostituisce i segnaposto
 * "<tag>?</tag>" con String.replace, quindi devono comparire esattamente così; quelli composti
 * (securityData, favoriteParking, alternativeParking) sono scritti senza spazi.
 */
public class Constant {

	/** Lista delle città con le URL dei loro servizi (letta da LoginActivity e PrenotaActivity). */
	public static final String url_citta = "http://dev.example:10080/eq/citta.xml";

	/** Nome della città scelta, in minuscolo. */
	public static String citta = "";

	// URL dei servizi della città scelta, assegnate al login dalla lista delle città
	public static String user_url = "";
	/**
	 * Empty until login assigns them from the city list. A call made before that targets an empty
	 * URL.
	 */
	public static String system_url = "";
	public static String reservation_url = "";
	public static String command_url = "";

	/**
	 * Every body starts with INIZIO and ends with FINE. The tags inside use the eq prefix declared
	 * here, so renaming the prefix means changing every body.
	 */
	private static final String INIZIO = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:eq=\"http://dev.example/eq/services\"><soapenv:Header/><soapenv:Body>";
	/**
	 * String.replace changes every occurrence of a placeholder. In userUUP_body,
	 * "<cityID>?</cityID>" and "<parkingID>?</parkingID>" appear twice, so one replace fills both
	 * favoriteParking and alternativeParking. Those two blocks must therefore be replaced as whole
	 * blocks.
	 */
	private static final String FINE = "</soapenv:Body></soapenv:Envelope>";

	// UserService

	/** Autenticazione: operatorID, password, requestID, username. */
	public static final String userA_body = INIZIO + "<eq:authenticate><arg0>"
			+ "<operatorID>?</operatorID><password>?</password><requestID>?</requestID><username>?</username>"
			+ "</arg0></eq:authenticate>" + FINE;

	/** Aggiornamento del profilo: dati di sicurezza, contratto e parcheggi preferiti. */
	public static final String userUUP_body = INIZIO + "<eq:updateUserProfile><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID>"
			+ "<securityData><mail>?</mail><password>?</password></securityData>"
			+ "<userProfileData><favoriteContractID>?</favoriteContractID>"
			+ "<favoriteParking><cityID>?</cityID><parkingID>?</parkingID></favoriteParking>"
			+ "<alternativeParking><cityID>?</cityID><parkingID>?</parkingID></alternativeParking>"
			+ "</userProfileData></arg0></eq:updateUserProfile>" + FINE;

	// SystemService

	/** Province, città e parcheggi. */
	public static final String systemRP_body = INIZIO + "<eq:retrieveParkings><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID>"
			+ "</arg0></eq:retrieveParkings>" + FINE;

	/** Impostazioni di sistema dell'operatore. */
	public static final String systemRSS_body = INIZIO + "<eq:retrieveSystemSettings><arg0>"
			+ "<requestID>?</requestID><operatorID>?</operatorID>"
			+ "</arg0></eq:retrieveSystemSettings>" + FINE;

	/** Disponibilità dei parcheggi per un contratto tra due date. */
	public static final String systemRPA_body = INIZIO + "<eq:checkParkingAvailability><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID><contractID>?</contractID>"
			+ "<startDate>?</startDate><endDate>?</endDate>"
			+ "</arg0></eq:checkParkingAvailability>" + FINE;

	// ReservationService

	/** Storico delle prenotazioni tra due date. */
	public static final String reservRRH_body = INIZIO + "<eq:retrieveReservationHistory><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID><startDate>?</startDate><endDate>?</endDate>"
			+ "</arg0></eq:retrieveReservationHistory>" + FINE;

	/** Cancellazione di una prenotazione. */
	public static final String reservCRP_body = INIZIO + "<eq:cancelReservation><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID><reservationID>?</reservationID>"
			+ "</arg0></eq:cancelReservation>" + FINE;

	/** Salvataggio di una proposta (nuova prenotazione, o modifica se c'è reservationID). */
	public static final String reservSRP_body = INIZIO + "<eq:saveReservationProposal><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID><reservationType>?</reservationType>"
			+ "<contractID>?</contractID><departureParkingID>?</departureParkingID>"
			+ "<departureParkingGroupID>?</departureParkingGroupID><arrivalParkingID>?</arrivalParkingID>"
			+ "<arrivalParkingGroupID>?</arrivalParkingGroupID><rentalTypeID>?</rentalTypeID>"
			+ "<carCategoryID>?</carCategoryID><carCategoryTypeID>?</carCategoryTypeID><distance>?</distance>"
			+ "<reservationStartDate>?</reservationStartDate><reservationEndDate>?</reservationEndDate>"
			+ "<priceRangeID>?</priceRangeID><virtualRentalID>?</virtualRentalID>"
			+ "<virtualRentalTypeID>?</virtualRentalTypeID><offerID>?</offerID><totalPrice>?</totalPrice>"
			+ "<reservationID>?</reservationID><reservationTime>?</reservationTime>"
			+ "</arg0></eq:saveReservationProposal>" + FINE;

	/** Richiesta delle proposte di prenotazione. */
	public static final String reservRRP_body = INIZIO + "<eq:retrieveReservationProposal><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID><reservationType>?</reservationType>"
			+ "<contractID>?</contractID><departureParkingID>?</departureParkingID>"
			+ "<departureParkingGroupID>?</departureParkingGroupID><arrivalParkingID>?</arrivalParkingID>"
			+ "<arrivalParkingGroupID>?</arrivalParkingGroupID><rentalTypeID>?</rentalTypeID>"
			+ "<carCategoryTypeID>?</carCategoryTypeID><carCategoryID>?</carCategoryID><distance>?</distance>"
			+ "<modReservationID>?</modReservationID>"
			+ "<reservationStartDate>?</reservationStartDate><reservationEndDate>?</reservationEndDate>"
			+ "</arg0></eq:retrieveReservationProposal>" + FINE;

	// CommandService

	/** Esecuzione di un comando (1 apre, 2 chiude le portiere, 3 apre, 4 chiude il distributore chiavi). */
	public static final String commandECS_body = INIZIO + "<eq:executeCarCommand><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID><commandID>?</commandID><reservationID>?</reservationID>"
			+ "</arg0></eq:executeCarCommand>" + FINE;

	/** Comandi consentiti all'utente. */
	public static final String commandRCG_body = INIZIO + "<eq:retrieveCommandsGrants><arg0>"
			+ "<requestID>?</requestID><ticketID>?</ticketID>"
			+ "</arg0></eq:retrieveCommandsGrants>" + FINE;
}
