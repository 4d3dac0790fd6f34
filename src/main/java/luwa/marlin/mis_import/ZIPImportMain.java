/*
 * Imports MIS data once from zip archives in a local directory instead of from FTP.
 * starteZIPImport opens a log file named after the start time, loads the sensor matrix valid now
 * and one database connection, and hands each *.zip to ZipDateiQuelle. That source calls back with
 * MIS content, which is parsed, translated through the matrix and inserted. Because archives carry
 * no StALU, translation tries the StALUs in turn. A zip is deleted only after its content was
 * handled without error, and a failing zip is logged and left for a later run.
 */
package luwa.marlin.mis_import;

import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.logging.Logger;
import luwa.marlin.mis_import.domue4ne.MISZeitreihe;
import luwa.marlin.mis_import.domue4ne.Messstelle;
import luwa.marlin.mis_import.domue4ne.Sensornummer;
import luwa.marlin.mis_import.domue4ne.StALU;
import luwa.marlin.mis_import.domue4ne.ZeitWert;
import luwa.marlin.mis_import.domue4ne.Zeitreihe;
import luwa.marlin.mis_import.domue4ne.sensormatrix.SensorMatrix;
import luwa.marlin.mis_import.domue4ne.sensormatrix.ZellWert;
import luwa.marlin.mis_import.domue4ne.sensormatrix.ZielDefinition;
import luwa.marlin.mis_import.mis.MISDateiLeser;
import luwa.marlin.mis_import.mis.quelle.ZipDateiQuelle;
import luwa.marlin.mis_import.repository.ZeitreihenRepository;
import luwa.marlin.mis_import.repository.sensormatrix.SensorMatrixRepository;
import luwa.marlin.mis_import.util.Logdatei;

public class ZIPImportMain {

    private static final DateTimeFormatter datumsformatLog = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss");
    private static final DateTimeFormatter datumUhrzeitFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final boolean verarbeiteteZIPDateiLöschen = true;

    /**
     * Runs a single import and returns; any exception is logged, not rethrown.
     */
    public static void main(String[] args) {
        final Konfiguration konfiguration = Konfiguration.ausUmgebungsvariablen();
        try {
            starteZIPImport(konfiguration);
        } catch (final Exception e) {
            Logger.log().stackTrace(e);
        }
    }

    public static void starteZIPImport(final Konfiguration konfiguration) throws Exception {
        final ZonedDateTime importDatum = ZonedDateTime.now();
        // datumsformatLog writes the time with hyphens, so the log file name contains no colons.
        final String logDateiname = "ZIP-MIS-Import " + datumsformatLog.format(importDatum) + ".log";
        try (final var importLog = new Logdatei(konfiguration.importLogsVerzeichnis().resolve(logDateiname))) {
            importLog.logge("Beginn des Imports: " + datumUhrzeitFormat.format(importDatum));

            // Lade Sensor Matrix zum aktuellen Zeitpunkt
            importLog.logge("Sensor-Matrix-Verzeichnis: " + konfiguration.sensorMatrixVerzeichnis());
            final LocalDateTime jetzt = LocalDateTime.now();

            final var sensorMatrixRepository = new SensorMatrixRepository(konfiguration.sensorMatrixVerzeichnis(), importLog);
            final Optional<SensorMatrix> sensorMatrix = sensorMatrixRepository.zuZeitpunkt(jetzt);
            // Without a matrix the run ends after writing this to the log, before any database
            // connection is opened.
            if (sensorMatrix.isEmpty()) {
                importLog.logge("Keine gültige Sensor-Matrix für den aktuellen Zeitpunkt ("
                    + jetzt + ") gefunden.");
                return;
            }

            try (final Connection pegeldatenConnection = konfiguration.pegeldatenDataSource().getConnection()) {
                final var zeitreihenRepository = new ZeitreihenRepository(pegeldatenConnection);
                final MISDateiLeser misDateiLeser = new MISDateiLeser();

                final Path zipDateienVerzeichnis = konfiguration.zipDateienVerzeichnis();
                // The directory stream yields the zips in no fixed order. If the directory cannot
                // be opened, the IOException is not caught here and reaches main.
                try (final DirectoryStream<Path> dirStream =
                         Files.newDirectoryStream(zipDateienVerzeichnis, "*.zip")) {
                    for (final Path zipDatei : dirStream) {
                        // Any exception while handling one zip is caught per zip, so the others
                        // still run. The message goes to Logger rather than the import log file,
                        // and the zip stays in place.
                        try {
                            importLog.logge("Verarbeite ZIP-Datei: " + zipDatei);

                            final var misQuelle = new ZipDateiQuelle(zipDatei);

                            // The callback parses each received content with leseInhalt rather
                            // than from a file, then translates and inserts its series.
                            misQuelle.verarbeiteMISDateien(inhalt -> {
                                // Lese den Inhalt der MIS-Datei
                                final List<MISZeitreihe> misZeitreihen = misDateiLeser.leseInhalt(inhalt);

                                // Übersetze die MIS-Zeitreihen in marlin Zeitreihen
                                for (final MISZeitreihe misZeitreihe : misZeitreihen) {
                                    final Optional<Zeitreihe> zeitreihe = übersetzeZeitreiheViaSensorMatrix(
                                        misZeitreihe, sensorMatrix.get()
                                    );

                                    if (zeitreihe.isEmpty()) {
                                        // keine Ziel-Zeitreihe gefunden
                                        continue;
                                    }

                                    // Füge die Zeitreihe in die Datenbank ein
                                    try {
                                        zeitreihenRepository.fügeZeitreiheEin(zeitreihe.get(), 1.0);
                                    } catch (final Exception e) {
                                        // Only the header info is logged. The error ends this zip, so
                                        // it is not deleted.
                                        importLog.logge(zeitreihe.get().kopfinfo() + ": " + e.getMessage());
                                        throw e;
                                    }
                                }
                            });

                            // Lösche die verarbeitete ZIP-Datei, wenn gewünscht
                            if (verarbeiteteZIPDateiLöschen) {
                                // Reached only when verarbeiteMISDateien returned normally, so a
                                // zip is removed only after all its series were inserted or
                                // skipped.
                                Files.deleteIfExists(zipDatei);
                            }
                        } catch (final Exception e) {
                            Logger.log().error("Fehler beim Verarbeiten von ZIP-Datei '"
                                + zipDatei + "': " + e.getMessage());
                        }
                    }
                } catch (final DirectoryIteratorException ex) {
                    Logger.log().error("Fehler beim Verarbeiten des ZIP-Dateien-Verzeichnisses '"
                        + zipDateienVerzeichnis + "': " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Works like the version in Main but has no StALU, so the targets come from the first StALU
     * that has any; the first raw target among them is used.
     */
    private static Optional<Zeitreihe> übersetzeZeitreiheViaSensorMatrix(
        final MISZeitreihe misZeitreihe,
        final SensorMatrix sensorMatrix
    ) {
        final List<ZielDefinition> ziele = zieleFürUnbekanntesStALU(
            sensorMatrix,
            misZeitreihe.messstelle(),
            misZeitreihe.sensorNummer()
        );

        for (final ZielDefinition ziel : ziele) {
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

    /**
     * Bei der Verarbeitung von ZIP-Dateien kennen wir das StALU einer MIS-Zeitreihe nicht. Also taste
     * die Ziele für alle bekannten StALUs durch und verwende die erste Ziel-Definition, die existiert.
     */
    private static List<ZielDefinition> zieleFürUnbekanntesStALU(
        final SensorMatrix sensorMatrix,
        final Messstelle messstelle,
        final Sensornummer sensor
    ) {
        // StALUs are probed in enum declaration order, and the first non-empty list is returned
        // even if it has no raw target. The caller then gets no series, although a later StALU
        // might have a raw target.
        for (final StALU stalu : StALU.values()) {
            final List<ZielDefinition> ziele = sensorMatrix.ziele(stalu, messstelle, sensor);
            if (!ziele.isEmpty()) {
                return ziele;
            }
        }

        return Collections.emptyList();
    }

    private static List<ZeitWert> skaliereWerte(
        final List<ZeitWert> werte,
        final double skalierungsfaktor
    ) {
        // A factor of exactly 1.0 returns the given list. Otherwise values are multiplied and
        // times kept; for example, 12.5 with factor 0.5 becomes 6.25.
        if (skalierungsfaktor == 1.0) {
            return werte;
        }

        return werte.stream()
            .map(zw -> new ZeitWert(zw.zeit(), zw.doubleWert() * skalierungsfaktor))
            .collect(Collectors.toList());
    }
}
