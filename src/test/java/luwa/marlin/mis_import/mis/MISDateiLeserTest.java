/*
 * Tests MISDateiLeser.leseInhalt, which turns the text of a MIS file into one MISZeitreihe per
 * station and sensor header. It covers date formats, gaps, skipped lines, a truncated end and a
 * bad value.
 */
package luwa.marlin.mis_import.mis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import luwa.marlin.mis_import.domue4ne.MISZeitreihe;
import luwa.marlin.mis_import.domue4ne.Messstelle;
import luwa.marlin.mis_import.domue4ne.Sensornummer;
import luwa.marlin.mis_import.domue4ne.ZeitWert;
import luwa.marlin.mis_import.domue4ne.Zeitzone;

import org.junit.jupiter.api.Test;

class MISDateiLeserTest {

    /**
     * Builds the expected series by hand, so that equals can compare whole lists.
     */
    private static MISZeitreihe zeitreihe(final long pkz, final String sensor, final ZeitWert... werte) {
        final var zeitreihe = new MISZeitreihe(new Messstelle(pkz), new Sensornummer(sensor));
        zeitreihe.werte().addAll(List.of(werte));
        return zeitreihe;
    }

    @Test
    void liestMehrereZeitreihenMitÜbernommenemDatumsformat() {
        // Lines before the first header are ignored, and a tag line that is not a header does not
        // end the current series. "---" becomes NaN, and 12.345 becomes 12345. The second series
        // keeps the DD.MM.YYYY format although its header gives none, and its time with colons is
        // accepted. The header with the cut opening tag still yields station 678.
        final String inhalt = "Vorspann\r\n"
            + "<STATION>12.345</STATION><SENSOR>W</SENSOR><DATEFORMAT>DD.MM.YYYY</DATEFORMAT>\r\n"
            + "01.02.2025;120000;1.5\r\n"
            + "<ZEILE>übersprungen</ZEILE>\r\n"
            + "01.02.2025;130000;---\r\n"
            + "<TATION>678</STATION><SENSOR>Q</SENSOR>\n"
            + "02.02.2025;12:00:00;7\n";

        assertEquals(List.of(
                zeitreihe(12345, "W", new ZeitWert(Zeitzone.zeit(2025, 2, 1, 12, 0), 1.5),
                    new ZeitWert(Zeitzone.zeit(2025, 2, 1, 13, 0), Double.NaN)),
                zeitreihe(678, "Q", new ZeitWert(Zeitzone.zeit(2025, 2, 2, 12, 0), 7))),
            new MISDateiLeser().leseInhalt(inhalt));
    }

    @Test
    void eineAbgeschnitteneLetzteZeileVerwirftNurDieAngefangeneZeitreihe() {
        // The last header breaks off mid-tag, yet the complete first series is still returned.
        final String inhalt = "<STATION>1</STATION><SENSOR>W</SENSOR>\n"
            + "20250101;120000;2\n"
            + "<STATION>2</STATION><SENS";

        assertEquals(List.of(zeitreihe(1, "W", new ZeitWert(Zeitzone.zeit(2025, 1, 1, 12, 0), 2))),
            new MISDateiLeser().leseInhalt(inhalt));
    }

    @Test
    void eineFehlerhafteZeileBrichtDieDateiAb() {
        // "abc" is not a number, so the whole file throws and the valid later line is lost too.
        final String inhalt = "<STATION>1</STATION><SENSOR>W</SENSOR>\n"
            + "20250101;120000;abc\n"
            + "20250101;130000;2\n";

        assertThrows(NumberFormatException.class, () -> new MISDateiLeser().leseInhalt(inhalt));
    }
}
