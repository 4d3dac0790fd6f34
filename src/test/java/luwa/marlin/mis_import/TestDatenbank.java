/*
 * Builds a PostgreSQL DataSource for the database named in the environment variables, falling back
 * to a local default, and rebuilds its schema. It also offers a query helper that returns each row
 * as pipe-joined text, so tests can assert on plain lists.
 */
package luwa.marlin.mis_import;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.mis_import.util.Umgebungsvariable;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Die Test-Datenbank: dieselben Umgebungsvariablen wie Konfiguration, mit der lokalen Datenbank
 * pegeldaten als Vorgabe. Jeder Aufruf von mitNeuemSchema legt die Tabellen aus schema.sql neu an.
 */
public final class TestDatenbank {

    public static DataSource mitNeuemSchema() throws Exception {
        final var dataSource = new PGSimpleDataSource();
        dataSource.setURL(Umgebungsvariable.mitFallback("MARLIN_PEGELDATEN_DB_URL", "jdbc:postgresql://localhost:5432/pegeldaten"));
        dataSource.setUser(Umgebungsvariable.mitFallback("MARLIN_PEGELDATEN_DB_USER", "pegeldaten"));
        dataSource.setPassword(Umgebungsvariable.mitFallback("MARLIN_PEGELDATEN_DB_PASSWORD", "pegeldaten"));
        try (Connection connection = dataSource.getConnection(); Statement stmt = connection.createStatement()) {
            // CASCADE removes every table and other object in public, so data from earlier tests
            // is gone; both statements are sent in one call.
            stmt.execute("DROP SCHEMA public CASCADE; CREATE SCHEMA public;");
            // The path is relative to the working directory, so the tests must run from the
            // project root.
            stmt.execute(Files.readString(Path.of("src/main/sql/schema.sql")));
        }
        return dataSource;
    }

    /**
     * Jede Zeile des Ergebnisses als Text, die Spalten durch '|' getrennt.
     */
    public static List<String> zeilen(final DataSource dataSource, final String sql) throws Exception {
        final List<String> zeilen = new ArrayList<>();
        try (Connection connection = dataSource.getConnection();
             Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                // Column 1 starts the line and columns 2 to n follow, each after a '|'. For
                // example, (12345, 2025-02-01 12:00:00, 12.34) becomes "12345|2025-02-01
                // 12:00:00|12.34".
                final var zeile = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    // getString returns null for SQL NULL, and append writes that as the text
                    // "null".
                    zeile.append('|').append(rs.getString(i));
                }
                zeilen.add(zeile.toString());
            }
        }
        return zeilen;
    }
}
