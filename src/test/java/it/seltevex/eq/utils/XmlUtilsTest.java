package it.seltevex.eq.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class XmlUtilsTest {

	/** L'app manda le date con l'offset "+01:00"; il server le rimanda come "+0100" e l'app le rilegge. */
	@Test
	public void laDataDelProtocolloFaIlGiroCompleto() throws Exception {
		// Ends in 000 ms: the format drops milliseconds, so only whole seconds round-trip.
		Date data = new Date(1765533599000L);
		String inviata = XmlUtils.ConvertDateToString(data);
		assertTrue(inviata, inviata.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));
		// Removes the offset's colon: "+01:00" becomes "+0100".
		String ricevuta = inviata.substring(0, inviata.length() - 3) + inviata.substring(inviata.length() - 2);
		assertEquals(data, XmlUtils.ConvertStringToDate(ricevuta));
	}
}
