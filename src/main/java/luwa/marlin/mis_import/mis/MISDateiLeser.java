/*
 * Parses the text of an MIS file into a list of time series, one per station header line.
 * leseDatei reads the whole file and hands it to leseInhalt, which walks the lines in order: a
 * header starting with <STATION> or <TATION> closes the previous series and opens a new one, and
 * later value lines go through MISWertZeile.parse into the current series. A DATEFORMAT tag in a
 * header changes the date pattern for all following value lines, including those of later series
 * without the tag.
 */
package luwa.marlin.mis_import.mis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.logging.Logger;
import luwa.marlin.mis_import.domue4ne.MISZeitreihe;
import luwa.marlin.mis_import.domue4ne.Messstelle;
import luwa.marlin.mis_import.domue4ne.Sensornummer;

public class MISDateiLeser {
	// Kopfzeilen beginnen mit <STATION> oder (verstümmelt) <TATION>, z. B.
	// <STATION>8555 LAHU_F_Mitte</STATION><TATION>8555 LAHU_F_Mitte</TATION>
	private static final String dateformatTag = "DATEFORMAT";
	private static final String sensorTag = "SENSOR";

	public List<MISZeitreihe> leseDatei(File misDatei) throws IOException {
		return leseInhalt(Files.readString(Paths.get(misDatei.getPath())));
	}

	public List<MISZeitreihe> leseInhalt(String content) {
		// The default pattern is not reset per series; it stays in effect until a header carries a
		// DATEFORMAT tag.
		var datumsFormat = "yyyyMMdd";
		var zeitreihen = new ArrayList<MISZeitreihe>();
		// Windows line endings leave a trailing '\r' on each line, which the trim below removes.
		var zeilen = content.split("\n");
		MISZeitreihe aktuelleZeitreihe = null;
		int zeilennummer = 0;
		for (var zeile : zeilen) {
			zeilennummer++;
			try {
				zeile = zeile.trim();
				if (zeile.startsWith(openTag("STATION")) || zeile.startsWith(openTag("TATION"))) {
					if (aktuelleZeitreihe != null) {
						zeitreihen.add(aktuelleZeitreihe);
					}
					var stationTag = zeile.startsWith(openTag("STATION")) ? "STATION" : "TATION";
					// The end is the </STATION> close tag whichever open tag matched; if that tag
					// is absent, substring throws StringIndexOutOfBoundsException.
					var pkz = zeile.substring(zeile.indexOf(openTag(stationTag)) + openTag(stationTag).length(),
							zeile.indexOf(closeTag("STATION")));
					if (zeile.contains(openTag(dateformatTag))) {
						// Example: "YYYYMMDD" becomes "yyyyMMdd", since only Y and D are lowered
						// and M keeps its month meaning for DateTimeFormatter.
						datumsFormat = konvertiereDatumsformat(tagInhalt(zeile, dateformatTag));
					}
					// A header without a SENSOR tag throws in tagInhalt and aborts the file.
					var sensorNummer = tagInhalt(zeile, sensorTag);
					// A PKZ that ausPKZ cannot resolve still yields a series, with new
					// Messstelle(0L).
					var messstelle = Messstelle.ausPKZ(pkz).orElse(new Messstelle(0L));
					aktuelleZeitreihe = new MISZeitreihe(messstelle, new Sensornummer(sensorNummer));
				} else if (!zeile.startsWith("<") && aktuelleZeitreihe != null) {
					var geparsteZeile = MISWertZeile.parse(zeile, datumsFormat);
					// Lines without exactly three ';' fields come back empty and are skipped.
					if (geparsteZeile.isPresent()) {
						aktuelleZeitreihe.addWert(geparsteZeile.get().zeit(), geparsteZeile.get().misWert());
					}
				}
			} catch (Exception e) {
				// Eine abgeschnittene letzte Zeile verwirft die angefangene Zeitreihe
				if (e instanceof StringIndexOutOfBoundsException && zeilennummer == zeilen.length) {
					aktuelleZeitreihe = null;
					break;
				}
				Logger.log().error("Problem in Zeile " + zeilennummer + ": " + zeile);
				throw e;
			}

		}
		if (aktuelleZeitreihe != null) {
			zeitreihen.add(aktuelleZeitreihe);
		}
		return zeitreihen;
	}

	private static String konvertiereDatumsformat(String dateformat) {
		return dateformat.replaceAll("Y", "y").replaceAll("D", "d");
	}

	private static String tagInhalt(String zeile, String tagName) {
		// Returns the text between the first open and first close tag of that name; a missing
		// close tag makes the end index -1 and throws StringIndexOutOfBoundsException.
		return zeile.substring(zeile.indexOf(openTag(tagName)) + openTag(tagName).length(),
				zeile.indexOf(closeTag(tagName)));
	}

	private static String openTag(String tagName) {
		return "<" + tagName + ">";
	}

	private static String closeTag(String tagName) {
		return "</" + tagName + ">";
	}
}
