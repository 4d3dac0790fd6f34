/*
 * Checks how the import repository stores and reads the cutoff time for each StALU on a fresh test
 * schema.
 */
package luwa.marlin.mis_import.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Optional;

import luwa.marlin.mis_import.TestDatenbank;
import luwa.marlin.mis_import.domue4ne.StALU;
import luwa.marlin.mis_import.domue4ne.Zeitzone;

import org.junit.jupiter.api.Test;

class ImportRepositoryTest {

    @Test
    void derCutoffIstDasSpätesteImportiertBisDesStALU() throws Exception {
        try (Connection connection = TestDatenbank.mitNeuemSchema().getConnection()) {
            final var repository = new ImportRepository(connection);
            assertEquals(Optional.empty(), repository.cutoffZeitpunktFür(StALU.MM));

            // For MM the second time is 2025-02-01 10:30 in the first call and 2025-01-01 in the
            // second. The expected cutoff is the later of these, even though it was set first and
            // paired with the earlier first time.
            repository.setzeCutoffZeitpunktFür(StALU.MM, Zeitzone.zeit(2025, 3, 1, 0, 0), Zeitzone.zeit(2025, 2, 1, 10, 30));
            repository.setzeCutoffZeitpunktFür(StALU.MM, Zeitzone.zeit(2025, 4, 1, 0, 0), Zeitzone.zeit(2025, 1, 1, 0, 0));
            repository.setzeCutoffZeitpunktFür(StALU.WM, Zeitzone.zeit(2025, 5, 1, 0, 0), Zeitzone.zeit(2025, 5, 1, 0, 0));

            assertEquals(Optional.of(Zeitzone.zeit(2025, 2, 1, 10, 30)), repository.cutoffZeitpunktFür(StALU.MM));
            // MS has no entries and yields empty, and the WM row set above does not affect the
            // result for MM.
            assertEquals(Optional.empty(), repository.cutoffZeitpunktFür(StALU.MS));
        }
    }
}
