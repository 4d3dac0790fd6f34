/*
 * Exercises the repository that writes time series, further named series, notes and appointment
 * values into a fresh test schema. It reads the rows back as text and compares them with expected
 * strings. Setup gives each test its own schema and connection, so rows never carry over between
 * tests. The cases cover scaling by a factor, gaps stored as SQL null, one definition row per
 * further series, and sensor prefixes on notes. They also cover emptying all series tables when
 * one of them is missing.
 */
package luwa.marlin.mis_import.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.mis_import.TestDatenbank;
import luwa.marlin.mis_import.domue4ne.Messstelle;
import luwa.marlin.mis_import.domue4ne.Notiz;
import luwa.marlin.mis_import.domue4ne.Parameter;
import luwa.marlin.mis_import.domue4ne.Sensornummer;
import luwa.marlin.mis_import.domue4ne.WeitereZeitreihe;
import luwa.marlin.mis_import.domue4ne.ZeitWert;
import luwa.marlin.mis_import.domue4ne.Zeitreihe;
import luwa.marlin.mis_import.domue4ne.Zeitzone;
import luwa.marlin.mis_import.domue4ne.sensormatrix.Zieltabelle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ZeitreihenRepositoryTest {

    private static final Messstelle messstelle = new Messstelle(4711);

    private DataSource dataSource;
    private Connection connection;
    private ZeitreihenRepository repository;

    @BeforeEach
    void neuesSchema() throws Exception {
        dataSource = TestDatenbank.mitNeuemSchema();
        connection = dataSource.getConnection();
        repository = new ZeitreihenRepository(connection);
    }

    @AfterEach
    void schließeVerbindung() throws Exception {
        connection.close();
    }

    /**
     * Returns each row of the query as one string with its columns joined by |, as the expected
     * values show.
     */
    private List<String> zeilen(final String sql) throws Exception {
        return TestDatenbank.zeilen(dataSource, sql);
    }

    @Test
    void fügeZeitreiheEinSpeichertEineLückeAlsNull() throws Exception {
        // The factor 2.0 turns 2.5 into 5, while the NaN value is stored as null rather than
        // scaled.
        repository.fügeZeitreiheEin(new Zeitreihe(messstelle, Zieltabelle.Q_HAUPT, List.of(
            new ZeitWert(Zeitzone.zeit(2025, 1, 1, 0, 0), 2.5),
            new ZeitWert(Zeitzone.zeit(2025, 1, 1, 1, 0), Double.NaN))), 2.0);

        assertEquals(List.of("4711|2025-01-01 00:00:00|5", "4711|2025-01-01 01:00:00|null"),
            zeilen("SELECT messtellen_nr, zeit, coalesce(q::text, 'null') FROM q_haupt ORDER BY zeit"));
    }

    @Test
    void fügeWeitereZeitreiheEinVerweistAufDieNeueDefinition() throws Exception {
        final var werte = List.of(new ZeitWert(Zeitzone.zeit(2025, 1, 1, 0, 0), 1.5));
        // Two series with the same station and target table still get their own definition rows,
        // told apart by name.
        repository.fügeWeitereZeitreiheEin(new WeitereZeitreihe("erste", new Zeitreihe(messstelle, Zieltabelle.Q_TEMP_REIHEN, werte), Parameter.Q));
        repository.fügeWeitereZeitreiheEin(new WeitereZeitreihe("zweite", new Zeitreihe(messstelle, Zieltabelle.Q_TEMP_REIHEN, werte), Parameter.Q));
        // A W_TEMP series lands in w_temp, which has its own definition table, and the values are
        // stored as given with no factor.
        repository.fügeWeitereZeitreiheEin(new WeitereZeitreihe("pegel", new Zeitreihe(messstelle, Zieltabelle.W_TEMP, werte), Parameter.W));

        assertEquals(List.of("4711|erste|1.5", "4711|zweite|1.5"), zeilen("SELECT d.messtellen_nr, d.name, r.q"
            + " FROM q_temp_reihen r JOIN q_temp_reihen_definition d ON d.id = r.reihen_nr ORDER BY d.name"));
        assertEquals(List.of("4711|pegel|1.5"), zeilen("SELECT d.messtellen_nr, d.name, r.w"
            + " FROM w_temp r JOIN w_temp_reihen_definition d ON d.id = r.reihen_nr"));
    }

    @Test
    void fügeNotizenEinStelltDenSensorVoran() throws Exception {
        // Only a note with a sensor number gets the prefix "12: " before its text. The value 3.0
        // of the second note does not appear among the stored columns.
        repository.fügeNotizenEin(List.of(
            new Notiz(messstelle, Zeitzone.zeit(2025, 1, 1, 0, 0), "gereinigt", Optional.empty(), Optional.of(new Sensornummer("12"))),
            new Notiz(messstelle, Zeitzone.zeit(2025, 1, 2, 0, 0), "abgelesen", Optional.of(3.0), Optional.empty())));

        assertEquals(List.of("4711|0|2025-01-01 00:00:00|12: gereinigt", "4711|0|2025-01-02 00:00:00|abgelesen"),
            zeilen("SELECT * FROM z_pegelnotiz_haupt ORDER BY zeit"));
    }

    @Test
    void fügeTerminwerteEinSkaliertUndSpeichertFehlendeWerteAlsNull() throws Exception {
        final List<Notiz> notizen = List.of(
            new Notiz(messstelle, Zeitzone.zeit(2025, 1, 1, 0, 0), "", Optional.of(250.0), Optional.empty()),
            new Notiz(messstelle, Zeitzone.zeit(2025, 1, 2, 0, 0), "", Optional.empty(), Optional.empty()));
        // The same 250 and factor 2.0 yield 5 in z_niederschlag but 500 in w_haupt, so the target
        // table changes the conversion beyond the factor. A missing value becomes null in both
        // tables.
        repository.fügeTerminwerteEin(notizen, Zieltabelle.Z_NIEDERSCHLAG, 2.0);
        repository.fügeTerminwerteEin(notizen, Zieltabelle.W_HAUPT, 2.0);

        assertEquals(List.of("2025-01-01 00:00:00|5", "2025-01-02 00:00:00|null"),
            zeilen("SELECT zeit, coalesce(niederschlag::text, 'null') FROM z_niederschlag ORDER BY zeit"));
        assertEquals(List.of("2025-01-01 00:00:00|500", "2025-01-02 00:00:00|null"),
            zeilen("SELECT zeit, coalesce(w::text, 'null') FROM w_haupt ORDER BY zeit"));
    }

    @Test
    void löscheAlleZeitreihenLeertDieAnderenTabellenAuchWennEineFehlt() throws Exception {
        final var werte = List.of(new ZeitWert(Zeitzone.zeit(2025, 1, 1, 0, 0), 1.0));
        repository.fügeZeitreiheEin(new Zeitreihe(messstelle, Zieltabelle.W_HAUPT, werte), 1.0);
        repository.fügeZeitreiheEin(new Zeitreihe(messstelle, Zieltabelle.Z_NIEDERSCHLAG, werte), 1.0);
        // Dropping q_haupt makes its deletion fail, while the other tables must still be emptied.
        connection.createStatement().execute("DROP TABLE q_haupt");
        final List<String> log = new ArrayList<>();

        repository.löscheAlleZeitreihen(log::add);

        assertEquals(List.of(), zeilen("SELECT * FROM w_haupt UNION ALL SELECT * FROM z_niederschlag"));
        // Exactly one log line, for the missing table.
        assertEquals(1, log.size());
        assertTrue(log.get(0).startsWith("Tabelle q_haupt nicht gelöscht"));
        // The tables are emptied, not dropped, and the upper-case name still finds w_haupt.
        assertTrue(SqlHelpers.istTabelleVorhanden(connection, "W_HAUPT"));
        assertFalse(SqlHelpers.istTabelleVorhanden(connection, "q_haupt"));
    }
}
