/*
 * Collects every setting the MIS import needs into one immutable object, reading each from an
 * environment variable with a built-in default. ausUmgebungsvariablen reads the variables and
 * builds the PostgreSQL data source and the FTP settings through two private helpers. It then
 * parses the numeric values and hands everything to the package-private constructor, and the
 * accessors return the stored values. Main builds a fresh instance at the start of every import
 * cycle, and ZIPImportMain builds one per run.
 */
package luwa.marlin.mis_import;

import java.nio.file.Path;
import java.time.Duration;

import javax.sql.DataSource;

import luwa.marlin.mis_import.ftp.FTPKonfiguration;
import luwa.marlin.mis_import.util.Umgebungsvariable;

import org.postgresql.ds.PGSimpleDataSource;

/**
 * Holds only final fields, set once in the constructor. Nothing here checks them, so a null value
 * or a missing directory surfaces only where Main or ZIPImportMain uses it.
 */
public final class Konfiguration {

    private final DataSource pegeldatenDataSource;

    private final FTPKonfiguration ftpKonfiguration;

    private final Path importLogsVerzeichnis;

    private final Path sensorMatrixVerzeichnis;

    /**
     * Main downloads each new MIS file into this directory and creates the directory first if it
     * does not exist.
     */
    private final Path lokalesZielverzeichnis;

    /**
     * ZIPImportMain scans this directory for files matching *.zip.
     */
    private final Path zipDateienVerzeichnis;

    /**
     * Main sleeps this long after each cycle, whether the cycle succeeded or failed.
     */
    private final Duration wartezeitZwischenImportZyklen;

    private final boolean dateienInLokalemZielverzeichnisKomprimieren;

    Konfiguration(
        final DataSource pegeldatenDataSource,
        final FTPKonfiguration ftpKonfiguration,
        final Path importLogsVerzeichnis,
        final Path sensorMatrixVerzeichnis,
        final Path lokalesZielverzeichnis,
        final Path zipDateienVerzeichnis,
        final Duration wartezeitZwischenImportZyklen,
        final boolean dateienInLokalemZielverzeichnisKomprimieren
    ) {
        this.pegeldatenDataSource = pegeldatenDataSource;
        this.ftpKonfiguration = ftpKonfiguration;
        this.importLogsVerzeichnis = importLogsVerzeichnis;
        this.sensorMatrixVerzeichnis = sensorMatrixVerzeichnis;
        this.lokalesZielverzeichnis = lokalesZielverzeichnis;
        this.zipDateienVerzeichnis = zipDateienVerzeichnis;
        this.wartezeitZwischenImportZyklen = wartezeitZwischenImportZyklen;
        this.dateienInLokalemZielverzeichnisKomprimieren = dateienInLokalemZielverzeichnisKomprimieren;
    }

    /**
     * Reads the environment anew on every call and creates a new data source each time. An unset
     * variable falls back to the default given next to its name.
     */
    public static Konfiguration ausUmgebungsvariablen() {
        final DataSource pegeldatenDataSource = pegeldatenDataSourceAusUmgebungsvariablen();
        final FTPKonfiguration ftpKonfiguration = ftpKonfigurationAusUmgebungsvariablen();
        final Path importLogsVerzeichnis = Path.of(Umgebungsvariable.mitFallback("MIS_IMPORT_LOGS_VERZEICHNIS", "/home/fispegel/import/logs"));
        final Path sensorMatrixVerzeichnis = Path.of(Umgebungsvariable.mitFallback("MIS_IMPORT_SENSOR_MATRIX_VERZEICHNIS", "/home/fispegel/import/SensorMatrix"));
        final Path lokalesZielverzeichnis = Path.of(Umgebungsvariable.mitFallback("MIS_IMPORT_LOKALES_ZIELVERZEICHNIS", "/home/fispegel/import/mis"));
        final Path zipDateienVerzeichnis = Path.of(Umgebungsvariable.mitFallback("MIS_IMPORT_ZIP_DATEINEN_VERZEICHNIS", "/home/fispegel/import/zip"));

        // A non-numeric value makes Long.parseLong throw NumberFormatException out of this method.
        // In Main that call sits outside the cycle's try block, so the exception ends the loop.
        final long wartezeitZwischenImportZyklenMillis =
            Long.parseLong(Umgebungsvariable.mitFallback("MIS_IMPORT_ZEIT_ZWISCHEN_ZYKLEN_MILLIS", "60000"));

        // The value is taken as milliseconds, so the default 60000 gives a one-minute pause.
        final Duration wartezeitZwischenImportZyklen = Duration.ofMillis(wartezeitZwischenImportZyklenMillis);

        // Fixed here; no environment variable is consulted for this setting.
        final boolean dateienInLokalemZielverzeichnisKomprimieren = false;

        // The compression flag is false, so instances built here never run ArchivKomprimierer in
        // Main.
        return new Konfiguration(
            pegeldatenDataSource, ftpKonfiguration, importLogsVerzeichnis,
            sensorMatrixVerzeichnis, lokalesZielverzeichnis, zipDateienVerzeichnis,
            wartezeitZwischenImportZyklen, dateienInLokalemZielverzeichnisKomprimieren
        );
    }

    public DataSource pegeldatenDataSource() {
        return pegeldatenDataSource;
    }

    public FTPKonfiguration ftpKonfiguration() {
        return ftpKonfiguration;
    }

    public Path importLogsVerzeichnis() {
        return importLogsVerzeichnis;
    }

    public Path sensorMatrixVerzeichnis() {
        return sensorMatrixVerzeichnis;
    }

    public Path lokalesZielverzeichnis() {
        return lokalesZielverzeichnis;
    }

    public Path zipDateienVerzeichnis() {
        return zipDateienVerzeichnis;
    }

    public Duration wartezeitZwischenImportZyklen() {
        return wartezeitZwischenImportZyklen;
    }

    public boolean dateienInLokalemZielverzeichnisKomprimieren() {
        return dateienInLokalemZielverzeichnisKomprimieren;
    }

    /**
     * The port must parse as an int and defaults to 21; other text throws NumberFormatException.
     * No connection is made here; the values are only passed on.
     */
    private static FTPKonfiguration ftpKonfigurationAusUmgebungsvariablen() {
        final String server = Umgebungsvariable.mitFallback("MIS_IMPORT_FTP_SERVER", "");
        final int port = Integer.parseInt(Umgebungsvariable.mitFallback("MIS_IMPORT_FTP_PORT", "21"));
        final String benutzername = Umgebungsvariable.mitFallback("MIS_IMPORT_FTP_USER", "");
        final String passwort = Umgebungsvariable.mitFallback("MIS_IMPORT_FTP_PASSWORD", "");
        return new FTPKonfiguration(
            server, port, benutzername, passwort
        );
    }

    /**
     * Only sets URL, user and password on a PGSimpleDataSource. The database is first contacted
     * when a cycle calls getConnection, and each such call opens its own connection because this
     * data source does not pool.
     */
    private static DataSource pegeldatenDataSourceAusUmgebungsvariablen() {
        final var dataSource = new PGSimpleDataSource();
        final String url = Umgebungsvariable.mitFallback("MARLIN_PEGELDATEN_DB_URL", "");
        final String user = Umgebungsvariable.mitFallback("MARLIN_PEGELDATEN_DB_USER", "pegeldaten");
        final String password = Umgebungsvariable.mitFallback("MARLIN_PEGELDATEN_DB_PASSWORD", "");
        dataSource.setURL(url);
        dataSource.setUser(user);
        dataSource.setPassword(password);
        return dataSource;
    }
}
