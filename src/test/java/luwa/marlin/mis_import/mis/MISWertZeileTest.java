/*
 * Checks MISWertZeile.parse. A line must have exactly three fields separated by ';', the date is
 * read with the given pattern, and the time may be written with or without colons.
 */
package luwa.marlin.mis_import.mis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import luwa.marlin.mis_import.domue4ne.Zeitzone;

import org.junit.jupiter.api.Test;

class MISWertZeileTest {

    @Test
    void parseLiestBeideZeitformateUndVerwirftFalscheFeldzahlen() {
        final var erwartet = Optional.of(new MISWertZeile(Zeitzone.zeit(2025, 1, 15, 12, 30), MISWert.nurWert(1.5)));
        // All three lines describe 2025-01-15 12:30 with the value 1.5.
        assertEquals(erwartet, MISWertZeile.parse("20250115;12:30:00;1.5", "yyyyMMdd"));
        assertEquals(erwartet, MISWertZeile.parse("20250115;123000;1.5", "yyyyMMdd"));
        assertEquals(erwartet, MISWertZeile.parse("15.01.2025;123000;1.5", "dd.MM.yyyy"));
        // Two or four fields give Optional.empty rather than an exception.
        assertEquals(Optional.empty(), MISWertZeile.parse("20250115;123000", "yyyyMMdd"));
        assertEquals(Optional.empty(), MISWertZeile.parse("20250115;123000;1.5;2", "yyyyMMdd"));
    }
}
