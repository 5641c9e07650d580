/*
 * Compares the resource ids in the R.java that aapt generates under target/aapt/gen with those in
 * the project's own R.java. It fails on the first id whose hex value differs or that is missing
 * from the project file.
 */
package it.seltevex.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** Gli id che aapt da' alle risorse di res/ sono quelli del R.java del progetto (public.xml li fissa). */
public class RisorseTest {

	private static final Pattern CLASSE = Pattern.compile("class (\\w+)");
	private static final Pattern ID = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");

	/**
	 * Reads the file line by line. The last "class X" seen names the current inner class, and each
	 * "int name = 0x...;" is stored as X.name with its hex value lowercased, so 0x7F020001 and
	 * 0x7f020001 compare equal.
	 */
	private static Map<String, String> ids(Path file) throws IOException {
		Map<String, String> mappa = new TreeMap<String, String>();
		String classe = "";
		for (String riga : Files.readAllLines(file)) {
			Matcher c = CLASSE.matcher(riga);
			if (c.find())
				classe = c.group(1);
			Matcher m = ID.matcher(riga);
			if (m.find())
				mappa.put(classe + "." + m.group(1), m.group(2).toLowerCase());
		}
		return mappa;
	}

	@Test
	public void idDiAaptUgualiAR() throws IOException {
		Path generato;
		try (Stream<Path> s = Files.walk(Paths.get("target/aapt/gen"))) {
			generato = s.filter(p -> p.endsWith("R.java")).findFirst().get();
		}
		Map<String, String> aapt = ids(generato);
		Map<String, String> progetto = ids(Paths.get("src/main/java/it/seltevex/eq/R.java"));
		assertFalse(aapt.isEmpty());
		for (Map.Entry<String, String> e : aapt.entrySet())
			assertEquals(e.getKey(), progetto.get(e.getKey()), e.getValue());
	}
}
