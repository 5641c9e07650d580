package it.seltevex.eq.user.model;

public class UpdateOutput {

	/**
	 * codice contenente 200 - Profilo aggiornato
	 * USR-UPD-PRO-401 - Modifica non consentita
	 * USR-UPD-PRO-500 - Servizio non disponibile
	 * CMN-TCK-401 - Ticket scaduto
	 * */
	public String statusCode = "";
	/**
	 * Stays empty when the response carries no message.
	 */
	public String statusMessage = "";

}
