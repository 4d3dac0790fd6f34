/*
 * Checks that the sensor matrix repository reads validity starts from file names and, for a given
 * time, picks the latest one that is not after it.
 */
package luwa.marlin.mis_import.repository.sensormatrix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.Optional;

import luwa.marlin.mis_import.SensorMatrixDatei;
import luwa.marlin.mis_import.domue4ne.sensormatrix.SensorMatrix;
import luwa.marlin.mis_import.util.NullLogger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SensorMatrixRepositoryTest {

    @TempDir
    Path verzeichnis;

    @Test
    void zuZeitpunktWähltDieSpätesteGültigeMatrix() throws Exception {
        // Ansonsten.xlsx is valid from LocalDateTime.MIN, the dated names from midnight and 12:00
        // respectively, and ab_kaputt.xlsx has no date yet must not stop the others from loading.
        for (final String name : new String[] {"Ansonsten.xlsx", "ab_20250101.xlsx", "ab_20250601_1200.xlsx", "ab_kaputt.xlsx"}) {
            SensorMatrixDatei.schreibe(verzeichnis.resolve(name), SensorMatrixDatei.köpfe);
        }
        final var repository = new SensorMatrixRepository(verzeichnis, new NullLogger());

        assertEquals(Optional.of(LocalDateTime.MIN), repository.zuZeitpunkt(LocalDateTime.of(2024, 6, 1, 0, 0)).map(SensorMatrix::gültigAb));
        assertEquals(Optional.of(LocalDateTime.of(2025, 1, 1, 0, 0)),
            repository.zuZeitpunkt(LocalDateTime.of(2025, 6, 1, 11, 59)).map(SensorMatrix::gültigAb));
        assertEquals(Optional.of(LocalDateTime.of(2025, 6, 1, 12, 0)),
            repository.zuZeitpunkt(LocalDateTime.of(2025, 6, 1, 12, 0)).map(SensorMatrix::gültigAb));
        // A missing directory gives an empty result instead of an exception.
        assertEquals(Optional.empty(), new SensorMatrixRepository(verzeichnis.resolve("fehlt"), new NullLogger())
            .zuZeitpunkt(LocalDateTime.of(2025, 6, 1, 12, 0)));
    }
}
