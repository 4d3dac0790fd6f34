/*
 * Provides static conversions between JDBC values and Optional, ZonedDateTime and double. Every
 * timestamp is written and read with a Calendar in Zeitzone.calendarZeitzoneMEZ. Read values are
 * turned into an Instant and placed in Zeitzone.zeitzoneMEZ. SQL NULL maps to Optional.empty and
 * back, and setDouble also writes NaN as NULL. istTabelleVorhanden checks table existence through
 * the connection's metadata.
 */
package luwa.marlin.mis_import.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

import luwa.marlin.mis_import.domue4ne.Zeitzone;

public final class SqlHelpers {

    public static Optional<ZonedDateTime> getOptionalDateTime(final ResultSet rs, final String columnLabel) throws SQLException {
        // wasNull reports only on the getter just called, so it must follow getTimestamp directly.
        final Timestamp timestamp = rs.getTimestamp(columnLabel, calendar());
        if (rs.wasNull()) {
            return Optional.empty();
        }
        return Optional.of(timestamp.toInstant().atZone(Zeitzone.zeitzoneMEZ));
    }

    public static ZonedDateTime getDateTime(final ResultSet rs, final String columnLabel) throws SQLException {
        // Expects a non-NULL column, because it converts the timestamp without a wasNull check.
        return rs.getTimestamp(columnLabel, calendar()).toInstant().atZone(Zeitzone.zeitzoneMEZ);
    }

    public static void setDateTime(final PreparedStatement statement, final int parameterIndex, final ZonedDateTime dateTime) throws SQLException {
        statement.setTimestamp(parameterIndex, timestamp(dateTime), calendar());
    }

    public static void setOptionalDateTime(final PreparedStatement statement, final int parameterIndex, final Optional<ZonedDateTime> dateTime) throws SQLException {
        if (dateTime.isEmpty()) {
            // A null Timestamp with a calendar lets the driver write SQL NULL for the column.
            statement.setTimestamp(parameterIndex, null, calendar());
            return;
        }
        statement.setTimestamp(parameterIndex, timestamp(dateTime.get()), calendar());
    }

    public static Optional<Double> getOptionalDouble(final ResultSet rs, final String columnLabel) throws SQLException {
        // getDouble returns 0.0 for SQL NULL, so only wasNull tells a stored 0.0 from a missing
        // value.
        final double value = rs.getDouble(columnLabel);
        if (rs.wasNull()) {
            return Optional.empty();
        }
        return Optional.of(value);
    }

    public static void setOptionalDouble(final PreparedStatement statement, final int parameterIndex, final Optional<Double> value) throws SQLException {
        if (value.isEmpty()) {
            statement.setNull(parameterIndex, Types.DOUBLE);
            return;
        }
        statement.setDouble(parameterIndex, value.get());
    }

    public static void setDouble(final PreparedStatement statement, final int parameterIndex, final double value) throws SQLException {
        // A NaN is written as SQL NULL and never passed to setDouble.
        if (Double.isNaN(value)) {
            statement.setNull(parameterIndex, Types.DOUBLE);
            return;
        }
        statement.setDouble(parameterIndex, value);
    }

    private static Calendar calendar() {
        // Calendar is mutable, so each call builds a fresh instance and no instance is shared
        // between statements.
        return Calendar.getInstance(Zeitzone.calendarZeitzoneMEZ);
    }

    private static Timestamp timestamp(final ZonedDateTime dateTime) {
        if (null == dateTime) {
            return null;
        }
        // Timestamp.from keeps only the instant, so the input's own zone does not matter. The
        // calendar passed alongside decides the stored wall-clock time.
        return Timestamp.from(dateTime.toInstant());
    }

    public static boolean istTabelleVorhanden(final Connection connection, final String tabellenName) throws SQLException {
        // The match ignores case, so asking for "z_pegel" finds a table reported as "Z_PEGEL".
        return alleTabellenNamen(connection).stream().anyMatch(tn -> tn.equalsIgnoreCase(tabellenName));
    }

    private static List<String> alleTabellenNamen(final Connection connection) throws SQLException {
        final ArrayList<String> tables = new ArrayList<>();
        // The pattern "%" with null types lists every table in the connection's current catalog
        // and schema. Column 3 of getTables is TABLE_NAME.
        try (ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), "%", null)) {
            while (rs.next()) {
                final String tableName = rs.getString(3);
                tables.add(tableName);
            }
        }
        return tables;
    }

}
