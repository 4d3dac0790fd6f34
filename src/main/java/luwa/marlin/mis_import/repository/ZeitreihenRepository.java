/*
 * Writes time series, extra series, notes and note readings into database tables over the injected
 * connection. Methods targeting a Zieltabelle build the INSERT from its table and column names.
 * Each writing method binds one row per value on a single PreparedStatement and sends them in one
 * executeBatch. Values bound for Z_NIEDERSCHLAG are scaled by a hundredth of the factor, and other
 * targets by the factor itself. An extra series first gets a definition row whose generated id
 * links its values. löscheAlleZeitreihen truncates every Zieltabelle and logs failures instead of
 * throwing. Each SQLException is rethrown as a RuntimeException.
 */
package luwa.marlin.mis_import.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import luwa.marlin.mis_import.domue4ne.Notiz;
import luwa.marlin.mis_import.domue4ne.Parameter;
import luwa.marlin.mis_import.domue4ne.Sensornummer;
import luwa.marlin.mis_import.domue4ne.WeitereZeitreihe;
import luwa.marlin.mis_import.domue4ne.ZeitWert;
import luwa.marlin.mis_import.domue4ne.Zeitreihe;
import luwa.marlin.mis_import.domue4ne.sensormatrix.Zieltabelle;
import luwa.marlin.mis_import.util.Logger;

public class ZeitreihenRepository {

    private final Connection connection;

    public ZeitreihenRepository(final Connection connection) {
        this.connection = connection;
    }

    /**
     * Rows are keyed by the station number, and empty values become NULL through
     * setOptionalDouble. For example, factor 2 and value 150 give 3.0 in Z_NIEDERSCHLAG and 300.0
     * elsewhere.
     */
    public void fügeZeitreiheEin(final Zeitreihe zeitreihe, final double skalierungsfaktor) {
        final Zieltabelle zieltabelle = zeitreihe.zieltabelle();
        final String sql = "INSERT INTO " + zieltabelle.tabellenname() + " (messtellen_nr, " + zieltabelle.zeitSpaltenname() + ", " + zieltabelle.wertSpaltenname() + ") VALUES (?, ?, ?)";
        try {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                for (final ZeitWert wert : zeitreihe.werte()) {
                    // The statement is reused for every row, so the parameter index restarts at 1
                    // before each addBatch.
                    int index = 1;
                    stmt.setLong(index++, zeitreihe.messstelle().nummer());
                    SqlHelpers.setDateTime(stmt, index++, wert.zeit());
                    SqlHelpers.setOptionalDouble(stmt, index++, skaliere(wert.wert(), skalierungsfaktor, zieltabelle));
                    stmt.addBatch();
                }
                stmt.executeBatch();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Zeitreihe nicht in SQL-Datenbank einfügen: " + e.getMessage(), e);
        }
    }

    private Optional<Double> skaliere(final Optional<Double> wert, final double skalierungsfaktor, final Zieltabelle zieltabelle) {
        // A factor of 100 on Z_NIEDERSCHLAG gives s = 1, which leaves values unchanged.
        final double s = zieltabelle == Zieltabelle.Z_NIEDERSCHLAG ? skalierungsfaktor / 100 : skalierungsfaktor;
        // Optional.map keeps an empty value empty, so a missing reading stays NULL.
        return wert.map(w -> w * s);
    }

    /**
     * Values are linked by reihen_nr to the id of a newly created definition row rather than by
     * station number. They are written without scaling.
     */
    public void fügeWeitereZeitreiheEin(final WeitereZeitreihe weitereZeitreihe) {
        final Zeitreihe zeitreihe = weitereZeitreihe.zeitreihe();
        final Zieltabelle zieltabelle = zeitreihe.zieltabelle();
        // The definition is inserted in its own statement before the values, so its row already
        // exists when the value batch runs.
        final long weitereZeitreiheId = legeWeitereZeitreiheDefinitionAn(weitereZeitreihe);
        final String sql = "INSERT INTO " + zieltabelle.tabellenname() + " (reihen_nr, " + zieltabelle.zeitSpaltenname() + ", " + zieltabelle.wertSpaltenname() + ") VALUES (?, ?, ?)";
        try {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                for (final ZeitWert wert : zeitreihe.werte()) {
                    int index = 1;
                    stmt.setLong(index++, weitereZeitreiheId);
                    SqlHelpers.setDateTime(stmt, index++, wert.zeit());
                    SqlHelpers.setOptionalDouble(stmt, index++, wert.wert());
                    stmt.addBatch();
                }
                stmt.executeBatch();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Weitere Zeitreihe nicht in SQL-Datenbank einfügen: " + e.getMessage(), e);
        }
    }

    private long legeWeitereZeitreiheDefinitionAn(final WeitereZeitreihe weitereZeitreihe) {
        final Zeitreihe zeitreihe = weitereZeitreihe.zeitreihe();
        final Parameter parameter = weitereZeitreihe.parameter();
        // Naming "id" as the generated key column makes getGeneratedKeys return that column for
        // the inserted row.
        final String[] generatedKeyColumns = {"id"};
        final String sql = "INSERT INTO " + parameter.tabelleWeitereZeitreihenDefinition() + " (messtellen_nr, name, beschreibung, geloescht) VALUES (?, ?, ?, ?)";
        try {
            try (PreparedStatement stmt = connection.prepareStatement(sql, generatedKeyColumns)) {
                int index = 1;
                stmt.setLong(index++, zeitreihe.messstelle().nummer());
                stmt.setString(index++, weitereZeitreihe.name());
                stmt.setString(index++, "");
                // A new definition starts with a fixed description and geloescht set to 0.
                stmt.setInt(index++, 0);
                stmt.execute();
                ResultSet generatedKeys = stmt.getGeneratedKeys();
                generatedKeys.next();
                // Column 1 of the generated keys is the requested id column.
                return generatedKeys.getLong(1);
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Weitere-Zeitreihen-Definition nicht in SQL-Datenbank einfügen: " + e.getMessage(), e);
        }
    }

    public void fügeNotizenEin(final List<Notiz> notizen) {
        // Notes go into a fixed table, with the notiz column always 0.
        final String sql = "INSERT INTO z_pegelnotiz_haupt (messtellen_nr, notiz, zeit, notiztext) VALUES (?, ?, ?, ?)";
        try {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                for (final Notiz notiz : notizen) {
                    int index = 1;
                    stmt.setLong(index++, notiz.messstelle().nummer());
                    stmt.setLong(index++, 0);
                    SqlHelpers.setDateTime(stmt, index++, notiz.zeit());
                    Optional<Sensornummer> sensornummer = notiz.sensornummer();
                    // If a sensor number is present, it is prefixed to the text, so sensor 7 with
                    // text "Batterie" is stored as "7: Batterie". Without one, the text is stored
                    // as is.
                    String text = sensornummer.map(sensor -> sensor.nummer() + ": " + notiz.text()).orElseGet(notiz::text);
                    stmt.setString(index++, text);
                    stmt.addBatch();
                }
                stmt.executeBatch();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Notizen nicht in SQL-Datenbank einfügen: " + e.getMessage(), e);
        }
    }

    /**
     * Stores each note's time and optional value as a reading in the given Zieltabelle, using the
     * same scaling as fügeZeitreiheEin.
     */
    public void fügeTerminwerteEin(final List<Notiz> notizen, final Zieltabelle zieltabelle, final double skalierungsfaktor) {
        final String sql = "INSERT INTO " + zieltabelle.tabellenname() + " (messtellen_nr, " + zieltabelle.zeitSpaltenname() + ", " + zieltabelle.wertSpaltenname() + ") VALUES (?, ?, ?)";
        try {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                for (final Notiz notiz : notizen) {
                    int index = 1;
                    stmt.setLong(index++, notiz.messstelle().nummer());
                    SqlHelpers.setDateTime(stmt, index++, notiz.zeit());
                    SqlHelpers.setOptionalDouble(stmt, index++, skaliere(notiz.wert(), skalierungsfaktor, zieltabelle));
                    stmt.addBatch();
                }
                stmt.executeBatch();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Notiz-Terminwerte nicht in SQL-Datenbank einfügen: " + e.getMessage(), e);
        }
    }

    public void löscheAlleZeitreihen(final Logger importLog) {
        // Each table is truncated on its own, and a failure is only logged. One failing table
        // therefore does not stop the remaining ones.
        for (final Zieltabelle tabelle : Zieltabelle.values()) {
            try {
                löscheTabelleninhalt(tabelle.tabellenname());
            } catch (Exception e) {
                importLog.logge("Tabelle " + tabelle.tabellenname() + " nicht gelöscht: " + e.getMessage());
            }
        }
    }

    private void löscheTabelleninhalt(final String tabellenname) {
        // TRUNCATE removes every row of the table without a WHERE clause.
        executeSQL("TRUNCATE TABLE " + tabellenname);
    }

    private void executeSQL(final String sql) {
        try {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.execute();
            }
        } catch (SQLException e) {
            // The message includes the failed SQL text to show which statement broke.
            throw new RuntimeException("Konnte SQL-Query nicht ausführen (" + sql + "): " + e.getMessage(), e);
        }
    }
}
