/*
 * Runs whole import cycles end to end. A fake FTP server holds three MIS files for station 12.345,
 * sensor 0010. Each test writes a sensor matrix, runs Main.starteImportZyklus against a freshly
 * built schema and checks the tables afterwards. The FTP server and the schema are rebuilt before
 * every test and the server is stopped after it, so no state carries over between tests.
 */
package luwa.marlin.mis_import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.mis_import.domue4ne.StALU;
import luwa.marlin.mis_import.domue4ne.Zeitzone;
import luwa.marlin.mis_import.ftp.FTPKonfiguration;
import luwa.marlin.mis_import.repository.ImportRepository;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockftpserver.core.command.CommandHandler;
import org.mockftpserver.core.command.CommandNames;
import org.mockftpserver.core.command.StaticReplyCommandHandler;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

class MainTest {

    @TempDir
    Path verzeichnis;

    private DataSource dataSource;
    private FakeFtpServer ftpServer;

    @BeforeEach
    void starteFtpServerUndDatenbank() throws Exception {
        // Drops and recreates the whole public schema, so every test starts with empty tables.
        dataSource = TestDatenbank.mitNeuemSchema();
        final var dateisystem = new UnixFakeFileSystem();
        dateisystem.setCreateParentDirectoriesAutomatically(true);
        dateisystem.add(new FileEntry("/stalumm_hro/hydras3_rx/MM_20241201000000.MIS", misDatei("20241201", "999")));
        // The matrix factor 0.01 turns the values 999, 1234 and 2000 into 9.99, 12.34 and 20.
        dateisystem.add(new FileEntry("/stalumm_hro/hydras3_rx/MM_20250201000000.MIS", misDatei("20250201", "1234")));
        dateisystem.add(new FileEntry("/stalumm_hro/hydras3_rx/MM_20250301000000.MIS", misDatei("20250301", "2000")));
        ftpServer = new FakeFtpServer();
        // Port 0 lets the server choose a free port. getServerControlPort returns that port after
        // start, and konfiguration reads it there.
        ftpServer.setServerControlPort(0);
        ftpServer.addUserAccount(new UserAccount("mis", "geheim", "/"));
        ftpServer.setFileSystem(dateisystem);
        ftpServer.start();
        // The server starts in the background; waiting for isStarted keeps the tests from
        // connecting before the port is open.
        while (!ftpServer.isStarted()) {
            Thread.sleep(10);
        }
        Files.createDirectories(verzeichnis.resolve("matrix"));
    }

    @AfterEach
    void stoppeFtpServer() {
        ftpServer.stop();
    }

    private static String misDatei(final String datum, final String wert) {
        // One series header line followed by one value line at 12:00:00 on the given yyyyMMdd
        // date.
        return "<STATION>12.345</STATION><SENSOR>0010</SENSOR>\n" + datum + ";120000;" + wert + "\n";
    }

    /**
     * The password is a parameter so that a test can make the FTP login fail by passing a wrong
     * one.
     */
    private Konfiguration konfiguration(final String passwort) {
        return new Konfiguration(dataSource, new FTPKonfiguration("localhost", ftpServer.getServerControlPort(), "mis", passwort),
            verzeichnis.resolve("logs"), verzeichnis.resolve("matrix"), verzeichnis.resolve("mis"), verzeichnis.resolve("zip"),
            Duration.ZERO, false);
    }

    @Test
    void importiertDieDateienNachDemCutoffSkaliertUndSetztDenNeuenCutoff() throws Exception {
        SensorMatrixDatei.schreibe(verzeichnis.resolve("matrix/ansonsten.xlsx"), SensorMatrixDatei.köpfe,
            new Object[] {"MM", "12.345", "0010", 0.01, "", "roh", "berechnet"});
        try (Connection connection = dataSource.getConnection()) {
            // Sets the cutoff to 2025-01-01 00:00, so the December 2024 file must not be imported.
            new ImportRepository(connection).setzeCutoffZeitpunktFür(StALU.MM,
                Zeitzone.zeit(2025, 1, 1, 0, 0), Zeitzone.zeit(2025, 1, 1, 0, 0));
        }

        Main.starteImportZyklus(konfiguration("geheim"));

        // Only February and March arrive, scaled: 1234 × 0.01 = 12.34 and 2000 × 0.01 = 20.
        assertEquals(List.of("12345|2025-02-01 12:00:00|12.34", "12345|2025-03-01 12:00:00|20"),
            TestDatenbank.zeilen(dataSource, "SELECT messtellen_nr, zeit, w FROM w_haupt ORDER BY zeit"));
        // q_haupt stays empty because its cell says berechnet, not roh.
        assertEquals(List.of(), TestDatenbank.zeilen(dataSource, "SELECT * FROM q_haupt"));
        // Every listed StALU gets an importiert_bis within the last day, not only MM, which had
        // files.
        assertEquals(List.of("MM", "MS", "VP_HST", "VP_UEM", "WM"), TestDatenbank.zeilen(dataSource,
            "SELECT stalu FROM mis_import WHERE importiert_bis > now() - interval '1 day' ORDER BY stalu"));
        // No downloaded MIS file remains in the mis directory after the cycle.
        try (var dateien = Files.list(verzeichnis.resolve("mis"))) {
            assertEquals(0, dateien.count());
        }
    }

    @Test
    void fehlgeschlageneAnmeldungDownloadsUndEinfügungenWerdenImNächstenZyklusNachgeholt() throws Exception {
        SensorMatrixDatei.schreibe(verzeichnis.resolve("matrix/ansonsten.xlsx"), SensorMatrixDatei.köpfe,
            new Object[] {"MM", "12.345", "0010", 0.01, "", "roh", "berechnet"});
        // Each of the first three cycles fails at a different stage: the login with a wrong
        // password, then every download through a 550 reply to RETR, then every insert because
        // w_haupt has been renamed.
        Main.starteImportZyklus(konfiguration("falsch"));
        final CommandHandler retr = ftpServer.getCommandHandler(CommandNames.RETR);
        ftpServer.setCommandHandler(CommandNames.RETR, new StaticReplyCommandHandler(550, "nicht lesbar"));
        Main.starteImportZyklus(konfiguration("geheim"));
        // Restores the original RETR handler so that later cycles can download again.
        ftpServer.setCommandHandler(CommandNames.RETR, retr);
        try (Connection connection = dataSource.getConnection(); Statement stmt = connection.createStatement()) {
            stmt.execute("ALTER TABLE w_haupt RENAME TO w_weg");
            Main.starteImportZyklus(konfiguration("geheim"));
            stmt.execute("ALTER TABLE w_weg RENAME TO w_haupt");
        }

        // This cycle must recover everything the failed ones left behind. No cutoff was set in
        // this test, so the December file is imported too, and each value appears exactly once.
        Main.starteImportZyklus(konfiguration("geheim"));

        assertEquals(List.of("2024-12-01 12:00:00|9.99", "2025-02-01 12:00:00|12.34", "2025-03-01 12:00:00|20"),
            TestDatenbank.zeilen(dataSource, "SELECT zeit, w FROM w_haupt ORDER BY zeit"));
    }

    @Test
    void ohneSensorMatrixWirdNichtsGeschrieben() throws Exception {
        // No matrix file exists, and the cycle then writes no rows and sets no cutoff for any
        // StALU.
        Main.starteImportZyklus(konfiguration("geheim"));

        assertTrue(TestDatenbank.zeilen(dataSource, "SELECT * FROM w_haupt").isEmpty());
        assertTrue(TestDatenbank.zeilen(dataSource, "SELECT * FROM mis_import").isEmpty());
    }
}
