/*
 * Parses one value line of an MIS file, "date;time;value", into a time stamp in
 * Zeitzone.zeitzoneMEZ and a MISWert. parse returns empty for lines without exactly three fields;
 * otherwise the date pattern handed in from the header and a time pattern chosen from the time
 * field are joined with ';' into one formatter, so date and time are parsed in one step.
 */
package luwa.marlin.mis_import.mis;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import luwa.marlin.mis_import.domue4ne.Zeitzone;

/**
 * Ein Messwert mit zugehörigem Zeitpunkt, so wie er in der MIS-Datei steht.
 */
public class MISWertZeile {
	@Override
	public String toString() {
		return "MISWertZeile{" +
				"zeit=" + zeit +
				", misWert=" + misWert +
				'}';
	}

	private final ZonedDateTime zeit;
	private final MISWert misWert;

	public MISWertZeile(ZonedDateTime zeit, MISWert misWert) {
		this.zeit = zeit;
		this.misWert = misWert;
	}

	public ZonedDateTime zeit() {
		return zeit;
	}

	public MISWert misWert() {
		return misWert;
	}

	public static Optional<MISWertZeile> parse(String zeile, String datumsFormat) {
		var felder = zeile.split(";");
		// A value containing ';' or a missing field gives a count other than three.
		if (felder.length != 3)
			return Optional.empty();
		var zeitformat = zeitformatFür(felder[1]);
		// The formatter is built per line because the time pattern can differ line by line; a
		// parse failure throws DateTimeParseException to the caller.
		var zeitFormatter = DateTimeFormatter.ofPattern(datumsFormat + ";" + zeitformat);
		var zeit = parseZeit(felder[0] + ";" + felder[1], zeitFormatter);
		var misWert = MISWert.parse(felder[2]);
		return Optional.of(new MISWertZeile(zeit, misWert));
	}

	private static ZonedDateTime parseZeit(CharSequence text, DateTimeFormatter formatter) {
		return ZonedDateTime.of(
				LocalDateTime.parse(text, formatter),
				Zeitzone.zeitzoneMEZ);
	}

	private static String zeitformatFür(String zeitString) {
		// Example: "12:30:00" selects HH:mm:ss and "123000" selects HHmmss.
		if (zeitString.contains(":"))
			return "HH:mm:ss";
		return "HHmmss";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MISWertZeile that = (MISWertZeile) o;
		return Objects.equals(zeit, that.zeit) && Objects.equals(misWert, that.misWert);
	}

	@Override
	public int hashCode() {
		return Objects.hash(zeit, misWert);
	}
}
