/*
 * Holds a city name and four service URL strings in public mutable fields; the no-argument
 * constructor sets all five to empty strings.
 */
package it.seltevex.eq.login.model;

public class Citta {

	public String name;
	public String userServiceUrl;
	public String systemServiceUrl;
	public String reservationServiceUrl;
	public String commandServiceUrl;

	public Citta() {
		this("", "", "", "", "");

	}

	public Citta(String name, String userServiceUrl, String systemServiceUrl,
			String reservationServiceUrl, String commandServiceUrl) {

		this.name = name;
		this.userServiceUrl = userServiceUrl;
		this.systemServiceUrl = systemServiceUrl;
		this.reservationServiceUrl = reservationServiceUrl;
		this.commandServiceUrl = commandServiceUrl;

	}

}
