/*
 * Checks ExcelSensorMatrixLeser on a small workbook with one header row and four data rows, each
 * testing a different rule. Log messages are collected into a list through log::add.
 */
package luwa.marlin.mis_import.domue4ne.sensormatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import luwa.marlin.mis_import.SensorMatrixDatei;
import luwa.marlin.mis_import.domue4ne.Messstelle;
import luwa.marlin.mis_import.domue4ne.Sensornummer;
import luwa.marlin.mis_import.domue4ne.StALU;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelSensorMatrixLeserTest {

    @TempDir
    Path verzeichnis;

    private static List<String> beschreibe(final List<ZielDefinition> ziele) {
        return ziele.stream().map(z -> z.zieltabelle() + " " + z.zellWert() + " " + z.skalierungsfaktor()).toList();
    }

    @Test
    void liestZieleUndÜberspringtWasNichtZuzuordnenIst() throws Exception {
        final Path datei = verzeichnis.resolve("ansonsten.xlsx");
        // The header says "Faktor", which works because columns A to E are read by position. The
        // header 'unbekannt' in column G is logged, and the cells under it are ignored.
        SensorMatrixDatei.schreibe(datei,
            new Object[] {"StALU", "PKZ", "Sensor", "Faktor", "Zuordnung PKZ doppelt", "w_haupt", "unbekannt", "z_niederschlag"},
            new Object[] {"VP_HST", "12.345", "0010", 0.01, null, "roh", "roh", "berechnet"},
            new Object[] {"MM", "12345", "0010", null, "Kein Import, anderes StALU", "roh"},
            new Object[] {"XX", "1", "W", null, null, "roh"},
            new Object[] {"MS", "1", "W", "2", null, "quatsch", null, "roh"});
        final List<String> log = new ArrayList<>();

        final SensorMatrix matrix = new ExcelSensorMatrixLeser(log::add).leseSensorMatrix(datei.toFile(), LocalDateTime.MIN);

        assertEquals(List.of("W_HAUPT roh 0.01", "Z_NIEDERSCHLAG berechnet 0.01"),
            beschreibe(matrix.ziele(StALU.HST, new Messstelle(12345), new Sensornummer("0010"))));
        // The MM row is marked for another StALU, so it leaves no entry and logs nothing.
        assertEquals(List.of(), matrix.ziele(StALU.MM, new Messstelle(12345), new Sensornummer("0010")));
        // The MS row keeps its z_niederschlag target, with the factor text "2" read as 2.0, even
        // though its w_haupt cell 'quatsch' is rejected.
        assertEquals(List.of("Z_NIEDERSCHLAG roh 2.0"), beschreibe(matrix.ziele(StALU.MS, new Messstelle(1), new Sensornummer("W"))));
        // Exactly three messages, in order: the unknown header, row 4 with the unknown StALU XX,
        // and 'quatsch'.
        assertEquals(3, log.size(), log.toString());
        assertTrue(log.get(0).contains("'unbekannt'") && log.get(1).contains("Zeile 4") && log.get(2).contains("'quatsch'"),
            log.toString());
    }
}
