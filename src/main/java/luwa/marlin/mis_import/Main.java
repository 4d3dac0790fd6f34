/*
 * Runs the recurring MIS import. Each cycle loads the sensor matrix valid now and opens one
 * database connection and one FTP session. Then, for each StALU with a known directory, it
 * downloads the MIS files stamped after that StALU's stored cutoff, translates their series
 * through the matrix and inserts them. The cutoff is read from ImportRepository before a StALU's
 * files are handled and written back right after, so the next cycle continues where this one
 * stopped. importiereStALU does the file work and returns the new cutoff,
 * übersetzeZeitreiheViaSensorMatrix and skaliereWerte turn one MIS series into a stored series,
 * and main repeats cycles with a pause between them.
 */
package luwa.marlin.mis_import;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.logging.Logger;
import luwa.marlin.mis_import.archiving.ArchivKomprimierer;
import luwa.marlin.mis_import.domue4ne.MISZeitreihe;
import luwa.marlin.mis_import.domue4ne.StALU;
import luwa.marlin.mis_import.domue4ne.ZeitWert;
import luwa.marlin.mis_import.domue4ne.Zeitreihe;
import luwa.marlin.mis_import.domue4ne.Zeitzone;
import luwa.marlin.mis_import.domue4ne.sensormatrix.SensorMatrix;
import luwa.marlin.mis_import.domue4ne.sensormatrix.ZellWert;
import luwa.marlin.mis_import.domue4ne.sensormatrix.ZielDefinition;
import luwa.marlin.mis_import.ftp.FTPKonfiguration;
import luwa.marlin.mis_import.mis.MISDateiLeser;
import luwa.marlin.mis_import.repository.ImportRepository;
import luwa.marlin.mis_import.repository.ZeitreihenRepository;
import luwa.marlin.mis_import.repository.sensormatrix.SensorMatrixRepository;
import luwa.marlin.mis_import.util.StdoutLogger;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Main {

    private static final String hydrasRxSubDirectory = "hydras3_rx";
    /**
     * File stamps are parsed with this pattern in the JVM's default time zone, since no zone is
     * set on the formatter; the one instance is shared by all calls.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final DateTimeFormatter datumsformatLog = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");
    private static final DateTimeFormatter datumUhrzeitFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final boolean bisherigeZeitreihenLöschen = false;
    /**
     * Local copies of MIS files are removed once all their series were inserted; a file that fails
     * stays in the local directory.
     */
    private static final boolean verarbeiteteMISDateiLöschen = true;

    /**
     * Used as the cutoff for a StALU that has no stored cutoff yet, so on a first run only files
     * stamped after this point are imported.
     */
    private static final ZonedDateTime fallbackCutoffZeitpunkt = ZonedDateTime.of(
        2024, 1, 1, 0, 0, 0, 0, Zeitzone.zeitzoneMEZ
    );

    public static void main(String[] args) throws Exception {
        // A new configuration is built each cycle, and any exception from a cycle is logged so the
        // loop goes on. An exception from building the configuration or from the sleep ends main.
        while (true) {
            Konfiguration konfiguration = Konfiguration.ausUmgebungsvariablen();

            try {
                starteImportZyklus(konfiguration);
            } catch (Exception e) {
                Logger.log().stackTrace(e);
            }

            Logger.log().info("Warte auf nächsten Import-Zyklus ...");
            Thread.sleep(konfiguration.wartezeitZwischenImportZyklen().toMillis());
        }
    }

    public static void starteImportZyklus(final Konfiguration konfiguration) throws Exception {
        // This time is stored together with each StALU's new cutoff as the moment of the import.
        final ZonedDateTime importDatum = ZonedDateTime.now();
        try (final var importLog = new StdoutLogger()) {
            importLog.logge("Beginn des Imports: " + datumUhrzeitFormat.format(importDatum));

            // Lade Sensor Matrix zum aktuellen Zeitpunkt
            importLog.logge("Sensor-Matrix-Verzeichnis: " + konfiguration.sensorMatrixVerzeichnis());
            final LocalDateTime jetzt = LocalDateTime.now();

            final var sensorMatrixRepository = new SensorMatrixRepository(konfiguration.sensorMatrixVerzeichnis(), importLog);
            final Optional<SensorMatrix> sensorMatrix = sensorMatrixRepository.zuZeitpunkt(jetzt);
            // Without a matrix nothing could be translated, so the cycle stops before it opens the
            // database or FTP.
            if (sensorMatrix.isEmpty()) {
                importLog.logge("Keine gültige Sensor-Matrix für den aktuellen Zeitpunkt ("
                    + jetzt + ") gefunden.");
                return;
            }

            // Both repositories share this one connection, which is closed when the cycle ends,
            // also on failure.
            try (final Connection pegeldatenConnection = konfiguration.pegeldatenDataSource().getConnection()) {
                final var importRepository = new ImportRepository(pegeldatenConnection);
                final var zeitreihenRepository = new ZeitreihenRepository(pegeldatenConnection);
                if (bisherigeZeitreihenLöschen) {
                    zeitreihenRepository.löscheAlleZeitreihen(importLog);
                }

                FTPClient ftpClient = new FTPClient();
                try {
                    final FTPKonfiguration ftpKonfiguration = konfiguration.ftpKonfiguration();
                    ftpClient.connect(ftpKonfiguration.server(), ftpKonfiguration.port());
                    // A refused login throws IOException, which the catch below logs. In that case
                    // no StALU is handled and no cutoff changes in this cycle.
                    if (!ftpClient.login(ftpKonfiguration.benutzername(), ftpKonfiguration.passwort())) {
                        throw new IOException("FTP-Anmeldung fehlgeschlagen: " + ftpClient.getReplyString().trim());
                    }
                    // Passive mode lets the client open the data connections, and binary type
                    // transfers the MIS files byte for byte without line-end conversion.
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                    // Hole die Cutoff-Zeitpunkte für jedes StALU und verarbeite die Dateien
                    for (final StALU stalu : StALU.values()) {
                        // Bestimme das Verzeichnis, in dem die MIS-Dateien des StALU liegen
                        final Optional<String> staluVerzeichnis = staluVerzeichnisFür(stalu);
                        // StALUs without an entry in staluVerzeichnisse are skipped and keep their
                        // stored cutoff.
                        if (staluVerzeichnis.isEmpty()) {
                            importLog.logge("Kein FTP-Verzeichnis für StALU " + stalu.kürzel());
                            continue;
                        }

                        // Hole den Cutoff-Zeitpunkt für das StALU
                        final ZonedDateTime cutoffZeitpunkt =
                            importRepository.cutoffZeitpunktFür(stalu).orElse(fallbackCutoffZeitpunkt);
                        importLog.logge("Cutoff-Zeitpunkt für StALU " + stalu.kürzel()
                            + ": " + datumUhrzeitFormat.format(cutoffZeitpunkt));

                        // Verarbeite die Dateien des StALU und liefere den neuen Cutoff-Zeitpunkt des StALU
                        final ZonedDateTime neuerCutoffZeitpunkt = importiereStALU(
                            stalu, ftpClient, staluVerzeichnis.get(), cutoffZeitpunkt,
                            konfiguration.lokalesZielverzeichnis(), sensorMatrix.get(),
                            zeitreihenRepository, importLog
                        );

                        // Setze den neuen Cutoff-Zeitpunkt für das StALU
                        importRepository.setzeCutoffZeitpunktFür(stalu, importDatum, neuerCutoffZeitpunkt);
                    }

                    if (konfiguration.dateienInLokalemZielverzeichnisKomprimieren()) {
                        new ArchivKomprimierer().runIn(konfiguration.lokalesZielverzeichnis());
                    }
                } catch (IOException | ParseException ex) {
                    Logger.log().stackTrace(ex);
                } finally {
                    try {
                        // Logout and disconnect run only while connected, so a failed connect
                        // causes no second error here; an IOException from them is only logged.
                        if (ftpClient.isConnected()) {
                            ftpClient.logout();
                            ftpClient.disconnect();
                        }
                    } catch (final IOException ex) {
                        Logger.log().stackTrace(ex);
                    }
                }
            }
        }
    }

    /**
     * Map.of builds an unmodifiable map. Each value is the StALU's directory on the FTP server,
     * below which hydras3_rx holds the MIS files.
     */
    private static final Map<StALU, String> staluVerzeichnisse = Map.of(
        StALU.MM, "stalumm_hro",
        StALU.MS, "stalums_nb",
        StALU.HST, "staluvp_hst",
        StALU.UEM, "staluvp_uem",
        StALU.WM, "staluwm_sn"
    );

    private static Optional<String> staluVerzeichnisFür(final StALU stalu) {
        if (!staluVerzeichnisse.containsKey(stalu))
            return Optional.empty();
        return Optional.of(staluVerzeichnisse.get(stalu));
    }

    /**
     * Returns the time taken right after listing, not the newest file stamp. Files later uploaded
     * with an older stamp are never picked up. After a failed file it returns the time just
     * before that file's stamp, so that file and the ones stamped after it are read again in the
     * next cycle.
     */
    private static ZonedDateTime importiereStALU(
        final StALU stalu,
        final FTPClient ftpClient,
        final String dir,
        final ZonedDateTime cutoffZeitpunkt,
        final Path lokalesZielverzeichnis,
        final SensorMatrix sensorMatrix,
        final ZeitreihenRepository zeitreihenRepository,
        final luwa.marlin.mis_import.util.Logger importLog
    ) throws IOException, ParseException {
        stelleVerzeichnisExistenzSicher(lokalesZielverzeichnis);
        final String remoteDir = dir + "/" + hydrasRxSubDirectory;

        // Liste alle MIS-Dateien im hydras3_rx-Verzeichnis
        final FTPFile[] misDateien = ftpClient.listFiles(
            remoteDir,
            file -> file.getName().endsWith(".MIS")
        );
        ZonedDateTime neuerCutoffZeitpunkt = ZonedDateTime.now();

        final MISDateiLeser misDateiLeser = new MISDateiLeser();

        for (final FTPFile misDatei : misDateien) {
            final String dateiname = misDatei.getName();
            // The stamp is the text between the first underscore and the last dot, which for a
            // name of the form X_yyyyMMddHHmmss.MIS is the fourteen digits. In a name without an
            // underscore the text starts at the first character. A stamp that does not parse
            // throws ParseException outside the per-file try, so the cycle's remaining StALUs are
            // skipped and this StALU's cutoff is not updated.
            final String zeitstempelStr = dateiname.substring(dateiname.indexOf('_') + 1, dateiname.lastIndexOf('.'));
            final Date dateiZeitstempel = dateFormat.parse(zeitstempelStr);
            final Date cutoffZeitpunktAlsDate = Date.from(cutoffZeitpunkt.toInstant());

            // Prüfe, ob die Datei nach dem Cutoff-Zeitpunkt liegt
            if (dateiZeitstempel.after(cutoffZeitpunktAlsDate)) {

                // Lade die Datei über FTP herunter
                final String remoteFilePath = remoteDir + "/" + dateiname;
                // The local copy takes the remote name, and the FileOutputStream overwrites an
                // existing file of that name.
                final Path localFilePath = lokalesZielverzeichnis.resolve(dateiname);

                // Download, reading and inserting all run inside this try, so a failure at any of
                // these steps reaches the IOException handler below and affects only this file.
                try (FileOutputStream fos = new FileOutputStream(localFilePath.toFile())) {
                    if (!ftpClient.retrieveFile(remoteFilePath, fos)) {
                        throw new IOException("Download fehlgeschlagen: " + ftpClient.getReplyString().trim());
                    }
                    importLog.logge("------ MIS-Datei heruntergeladen: " + dateiname + " ------");

                    // Lese die heruntergeladene Datei
                    final List<MISZeitreihe> misZeitreihen = misDateiLeser.leseDatei(localFilePath.toFile());

                    // Übersetze die MIS-Zeitreihen in marlin Zeitreihen
                    for (final MISZeitreihe misZeitreihe : misZeitreihen) {
                        final Optional<Zeitreihe> zeitreihe = übersetzeZeitreiheViaSensorMatrix(
                            stalu, misZeitreihe, sensorMatrix
                        );

                        // A series with no raw target in the matrix is dropped without a log
                        // entry.
                        if (zeitreihe.isEmpty()) {
                            // keine Ziel-Zeitreihe gefunden
                            continue;
                        }

                        // Füge die Zeitreihe in die Datenbank ein
                        try {
                            // A failing series is logged and fails the whole file, so it is kept
                            // and tried again in the next cycle.
                            zeitreihenRepository.fügeZeitreiheEin(zeitreihe.get(), 1.0);
                        } catch (final Exception e) {
                            importLog.logge(zeitreihe.get() + ": " + e.getMessage());
                            // Wrapping the error in an IOException, with the original as cause,
                            // routes it to the per-file handler below.
                            throw new IOException(e.getMessage(), e);
                        }
                    }

                    // Lösche die heruntergeladene Datei, wenn gewünscht
                    if (verarbeiteteMISDateiLöschen) {
                        Files.deleteIfExists(localFilePath);
                    }
                } catch (IOException ex) {
                    // Fehler, der beim Download, dem Lesen oder dem Einfügen der Datei aufgetreten ist.
                    importLog.logge("Fehler beim Verarbeiten der Datei '" + dateiname + "': " + ex.getMessage());
                    // The stamp filter uses after, so one millisecond less lets the failed file
                    // pass it next time: a stamp T gives a cutoff of T minus 1 ms, and T is after
                    // that.
                    final ZonedDateTime vorDerDatei = dateiZeitstempel.toInstant().minusMillis(1).atZone(neuerCutoffZeitpunkt.getZone());
                    // The listing is not sorted, so only the earliest failed stamp is kept; a
                    // later failure cannot move the cutoff past an earlier one.
                    if (vorDerDatei.isBefore(neuerCutoffZeitpunkt)) {
                        neuerCutoffZeitpunkt = vorDerDatei;
                    }
                }
            }
        }

        return neuerCutoffZeitpunkt;
    }

    /**
     * Only the first target whose cell value is roh is used, so one MIS series yields at most one
     * stored series. The station comes from the MIS series and the table from the target.
     */
    private static Optional<Zeitreihe> übersetzeZeitreiheViaSensorMatrix(
        final StALU stalu,
        final MISZeitreihe misZeitreihe,
        final SensorMatrix sensorMatrix
    ) {
        final List<ZielDefinition> ziele = sensorMatrix.ziele(
            stalu,
            misZeitreihe.messstelle(),
            misZeitreihe.sensorNummer()
        );

        for (ZielDefinition ziel : ziele) {
            if (ziel.zellWert() == ZellWert.roh) {
                final List<ZeitWert> werte = misZeitreihe.werte();
                final List<ZeitWert> skalierteWerte = skaliereWerte(werte, ziel.skalierungsfaktor());

                return Optional.of(new Zeitreihe(
                    misZeitreihe.messstelle(), ziel.zieltabelle(), skalierteWerte
                ));
            }
        }

        return Optional.empty();
    }

    private static List<ZeitWert> skaliereWerte(
        final List<ZeitWert> werte,
        final double skalierungsfaktor
    ) {
        // A factor of exactly 1.0 returns the given list unchanged. Any other factor builds a new
        // list with the same times; for example, value 12.5 with factor 0.5 gives 6.25.
        if (skalierungsfaktor == 1.0) {
            return werte;
        }

        return werte.stream()
            .map(zw -> new ZeitWert(zw.zeit(), zw.doubleWert() * skalierungsfaktor))
            .collect(Collectors.toList());
    }

    /**
     * createDirectories also creates missing parent directories.
     */
    private static void stelleVerzeichnisExistenzSicher(final Path verzeichnispfad) throws IOException {
        if (!Files.exists(verzeichnispfad)) {
            Files.createDirectories(verzeichnispfad);
        }
    }
}
