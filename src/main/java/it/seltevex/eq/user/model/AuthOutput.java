package it.seltevex.eq.user.model;

public class AuthOutput {

//	ticketID								public String, da usare in tutte le chiamate successive
	public String ticketID = "";
//	userData								userData (creato vuoto, il parser lo riempie)
	public UserData userData = new UserData();
	/**
	 * USR-AUTH-200 - Autenticazione riuscita
	 * USR-AUTH-401 - Username o password non validi
	 * USR-AUTH-402 - Servizio non disponibile
	 * USR-AUTH-500 - Servizio non disponibile
	 * CMN-REQ-400 - Richiesta non valida
	 * */
	public String statusCode = "";
	public String statusMessage = "";

}
