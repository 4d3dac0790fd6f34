/*
 * Checks MISWert.parse on each kind of raw value text: gaps, bracketed error codes, the trailing
 * '#' and '/' markers, combinations of these, and trailing text.
 */
package luwa.marlin.mis_import.mis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class MISWertTest {

    @Test
    void parseErkenntLückenFehlercodesUndMarkierungen() {
        assertEquals(MISWert.lücke(), MISWert.parse("---"));
        assertEquals(MISWert.fehlerCode(7), MISWert.parse("[7]"));
        assertEquals(MISWert.nurWert(-12.5), MISWert.parse("-12.5"));
        // '#' sets the first flag and '/' the second; either can follow a number, a code or a gap.
        assertEquals(new MISWert(Optional.of(12.5), Optional.empty(), true, false), MISWert.parse("12.5#"));
        assertEquals(new MISWert(Optional.of(12.5), Optional.empty(), false, true), MISWert.parse("12.5/"));
        assertEquals(new MISWert(Optional.of(12.5), Optional.of(3), true, false), MISWert.parse("12.5[3]#"));
        assertEquals(new MISWert(Optional.empty(), Optional.of(7), false, true), MISWert.parse("[7]/"));
        assertEquals(new MISWert(Optional.empty(), Optional.empty(), true, false), MISWert.parse("---#"));
        // Text after the number is ignored, so "12abc" yields 12.
        assertEquals(MISWert.nurWert(12), MISWert.parse("12abc"));
    }
}
