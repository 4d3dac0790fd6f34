/*
 * Reads and records per-StALU import cutoff times in the table mis_import over the injected
 * connection. Saving always inserts a new row, and reading takes the MAX of importiert_bis, so the
 * latest recorded cutoff wins no matter when it was written. Timestamp conversion goes through
 * SqlHelpers. Each SQLException is rethrown as a RuntimeException naming the StALU kürzel.
 */
package luwa.marlin.mis_import.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZonedDateTime;
import java.util.Optional;

import luwa.marlin.mis_import.domue4ne.StALU;

public class ImportRepository {

    private final Connection connection;

    public ImportRepository(final Connection connection) {
        this.connection = connection;
    }

    /**
     * An aggregate over no matching rows still yields one row holding NULL, so a StALU that has
     * never been imported reaches getOptionalDateTime and gets empty from its wasNull check.
     */
    public Optional<ZonedDateTime> cutoffZeitpunktFür(final StALU stalu) {
        final String sql = "SELECT MAX(importiert_bis) AS cutoff_zeitpunkt FROM mis_import WHERE stalu=?";
        try {
            try (PreparedStatement query = connection.prepareStatement(sql)) {
                query.setString(1, stalu.kürzel());
                try (ResultSet rs = query.executeQuery()) {
                    if (rs.next()) {
                        return SqlHelpers.getOptionalDateTime(rs, "cutoff_zeitpunkt");
                    }
                    return Optional.empty();
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Cutoff-Zeitpunkt für StALU " + stalu.kürzel() + " nicht aus SQL-Datenbank laden: " + e.getMessage(), e);
        }
    }

    /**
     * Appends history instead of updating. With rows whose importiert_bis values are 09:00 and
     * 10:00, inserting 08:00 leaves cutoffZeitpunktFür returning 10:00.
     */
    public void setzeCutoffZeitpunktFür(final StALU stalu, final ZonedDateTime importZeitpunkt, final ZonedDateTime cutoffZeitpunkt) {
        final String sql = "INSERT INTO mis_import (stalu, import_zeitpunkt, importiert_bis) VALUES (?, ?, ?)";
        try {
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setString(1, stalu.kürzel());
                SqlHelpers.setDateTime(stmt, 2, importZeitpunkt);
                SqlHelpers.setDateTime(stmt, 3, cutoffZeitpunkt);
                stmt.executeUpdate();
            }
        } catch (SQLException e) {
            throw new RuntimeException("Konnte Cutoff-Zeitpunkt für StALU " + stalu.kürzel() + " nicht in SQL-Datenbank speichern: " + e.getMessage(), e);
        }
    }
}
