/*
 * Status code and message pair, both starting as empty strings.
 */
package it.seltevex.eq.reservation.model;

public class CancelPropOutput
{
	public String	statusCode		= "";
	public String	statusMessage	= "";
}
