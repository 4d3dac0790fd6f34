package luwa.marlin.mis_import.mis;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ein Pegelbeobachtungswert eines Zeitintervalls aus den MIS-Daten.
 * Repräsentiert Lücken, Fehler-Codes, echte Messwerte sowie deren Kombinationen.
 *
 * Eine Lücke wird als '---' geschrieben, ein Fehler-Code als '[fehlercode]'. Ein '#' am Ende markiert einen
 * editierten Wert, ein '/' einen Wert, der nicht für die Statistik gilt.
 */
public class MISWert {
	private final Optional<Double> wert;
	private final Optional<Integer> fehlerCode;
	private final boolean editiert;
	private final boolean nichtFürStatistik;
	private static final String lücke = "---";

	public MISWert(Optional<Double> wert, Optional<Integer> fehlerCode, boolean editiert, boolean nichtFürStatistik) {
		this.wert = wert;
		this.fehlerCode = fehlerCode;
		this.editiert = editiert;
		this.nichtFürStatistik = nichtFürStatistik;
	}

	public Optional<Double> wert() {
		return wert;
	}

	public Optional<Integer> fehlerCode() {
		return fehlerCode;
	}

	public boolean istEditiert() {
		return editiert;
	}

	public boolean istNichtFürStatistik() {
		return nichtFürStatistik;
	}

	/**
	 * A value with only an error code, such as '[7]', also counts as a gap.
	 */
	public boolean istLücke() {
		return wert.isEmpty();
	}

	public static MISWert lücke() {
		return new MISWert(Optional.empty(), Optional.empty(), false, false);
	}

	public static MISWert nurWert(double wert) {
		return new MISWert(Optional.of(wert), Optional.empty(), false, false);
	}

	public static MISWert fehlerCode(int code) {
		return new MISWert(Optional.empty(), Optional.of(code), false, false);
	}

	/**
	 * Example: '12.5[3]#' gives value 12.5, error code 3 and edited=true. '[7]/' gives no value,
	 * code 7 and nichtFürStatistik=true.
	 */
	public static MISWert parse(String wertString) {
		if (lücke.equals(wertString)) {
			return lücke();
		}
		// A value is edited only if '#' is the last character, but '/' counts anywhere. Both marks
		// are removed before the number is read.
		boolean editiert = wertString.endsWith("#");
		boolean nichtFürStatistik = wertString.contains("/");
		var fehlerCode = parseFehlerCode(wertString);
		wertString = wertString.replace("#", "").replace("/", "");
		if (fehlerCode.isPresent())
			wertString = entferneFehlercode(wertString);
		var wert = parseWert(wertString);
		return new MISWert(wert, fehlerCode, editiert, nichtFürStatistik);
	}

	private static Optional<Double> parseWert(String wertString) {
		// '---' left over after removing the marks, e.g. from '---#', gives no number. If no
		// leading number matches, parseDouble receives "" and throws NumberFormatException.
		return (lücke.equals(wertString) || wertString.isEmpty()) ?
				Optional.empty()
				: Optional.of(Double.parseDouble(extractLeadingNumber(wertString)));
	}

	/**
	 * Needs at least one digit after the optional dot. A '+' or an exponent is not matched, and
	 * trailing text is cut off. Examples: '5.' gives '5', '-.5' gives '-.5', '12abc' gives '12'.
	 */
	public static String extractLeadingNumber(String input) {
		// Regex für Zahlen mit optionalem Vorzeichen und optionalem Dezimalpunkt
		String regex = "^[-]?\\d*\\.?\\d+";

		// Erstelle ein Pattern und einen Matcher mit der Position am Anfang
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(input);

		// Suche nach dem führenden Zahlteil
		if (matcher.find()) {
			return matcher.group(); // Gib den gefundenen Zahlteil zurück
		}

		return ""; // Wenn keine führende Zahl gefunden wurde
	}

	private static String entferneFehlercode(String wertString) {
		var openBracket = wertString.indexOf('[');
		return wertString.substring(0, openBracket);
	}

	/**
	 * The code is read between the first '[' and the first ']'. Non-integer content throws
	 * NumberFormatException. A ']' before '[' means no code.
	 */
	private static Optional<Integer> parseFehlerCode(String wertString) {
		var openBracket = wertString.indexOf('[');
		var closeBracket = wertString.indexOf(']');
		return openBracket < 0 || closeBracket < 0 || openBracket > closeBracket ?
				Optional.empty() :
				Optional.of(Integer.parseInt(wertString.substring(openBracket + 1, closeBracket)));
	}

	@Override
	public String toString() {
		return "MISWert{" +
				"wert=" + wert +
				", fehlerCode=" + fehlerCode +
				", editiert=" + editiert +
				", nichtFürStatistik=" + nichtFürStatistik +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MISWert misWert = (MISWert) o;
		return editiert == misWert.editiert && nichtFürStatistik == misWert.nichtFürStatistik && Objects.equals(wert, misWert.wert) && Objects.equals(fehlerCode, misWert.fehlerCode);
	}

	@Override
	public int hashCode() {
		return Objects.hash(wert, fehlerCode, editiert, nichtFürStatistik);
	}
}
