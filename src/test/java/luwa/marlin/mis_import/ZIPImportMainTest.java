/*
 * Runs the ZIP import end to end. A zip holds two MIS files in different folders and letter cases,
 * and a one-row sensor matrix routes them into w_haupt. The import runs first with inserts forced
 * to fail, then normally. The test checks that the zip survives the failure and is deleted after
 * success, that a file which is not a zip stays in place, and that a log file is written.
 */
package luwa.marlin.mis_import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZIPImportMainTest {

    @TempDir
    Path verzeichnis;

    @Test
    void importiertDieMISDateienDerZipDateiUndLöschtSie() throws Exception {
        final DataSource dataSource = TestDatenbank.mitNeuemSchema();
        // The mis directory is not created here.
        for (final String unterverzeichnis : List.of("logs", "matrix", "zip")) {
            Files.createDirectories(verzeichnis.resolve(unterverzeichnis));
        }
        SensorMatrixDatei.schreibe(verzeichnis.resolve("matrix/ab_20200101.xlsx"), SensorMatrixDatei.köpfe,
            new Object[] {"WM", "4711", "W", null, null, "roh"});
        final Path zipDatei = verzeichnis.resolve("zip/daten.zip");
        try (var zip = new ZipOutputStream(Files.newOutputStream(zipDatei))) {
            // An upper-case .MIS at the root and a lower-case .mis in a subfolder; both are
            // expected to be imported.
            zip.putNextEntry(new ZipEntry("eins.MIS"));
            zip.write("<STATION>4711</STATION><SENSOR>W</SENSOR>\n20250101;010000;150\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("unter/zwei.mis"));
            // "---" is a gap and is stored as NULL, which the final query shows as 'null'.
            zip.write("<STATION>4711</STATION><SENSOR>W</SENSOR>\n20250102;010000;---\n".getBytes(StandardCharsets.UTF_8));
        }
        // Plain text under a .zip name. Opening it fails, and the test expects the file to be left
        // untouched.
        final Path kaputteZipDatei = Files.writeString(verzeichnis.resolve("zip/kaputt.zip"), "kein Zip, Hochladen abgebrochen");
        // No FTP configuration is given; the ZIP import runs without one.
        final var konfiguration = new Konfiguration(dataSource, null, verzeichnis.resolve("logs"), verzeichnis.resolve("matrix"),
            verzeichnis.resolve("mis"), verzeichnis.resolve("zip"), Duration.ZERO, false);

        // With w_haupt renamed the insert fails, and the zip must survive so that the next run can
        // retry it.
        try (Connection connection = dataSource.getConnection(); Statement stmt = connection.createStatement()) {
            stmt.execute("ALTER TABLE w_haupt RENAME TO w_weg");
            ZIPImportMain.starteZIPImport(konfiguration);
            stmt.execute("ALTER TABLE w_weg RENAME TO w_haupt");
        }
        assertTrue(Files.exists(zipDatei));
        ZIPImportMain.starteZIPImport(konfiguration);

        assertEquals(List.of("4711|2025-01-01 01:00:00|150", "4711|2025-01-02 01:00:00|null"),
            TestDatenbank.zeilen(dataSource, "SELECT messtellen_nr, zeit, coalesce(w::text, 'null') FROM w_haupt ORDER BY zeit"));
        // The successful run deletes the zip.
        assertFalse(Files.exists(zipDatei));
        assertTrue(Files.exists(kaputteZipDatei));
        try (var logs = Files.list(verzeichnis.resolve("logs"))) {
            // Only the first log file is checked: its name starts with "ZIP-MIS-Import " and its
            // text names the processed zip path.
            final Path logDatei = logs.findFirst().orElseThrow();
            assertTrue(logDatei.getFileName().toString().startsWith("ZIP-MIS-Import "));
            assertTrue(Files.readString(logDatei).contains("Verarbeite ZIP-Datei: " + zipDatei));
        }
    }
}
