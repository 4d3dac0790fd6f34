/*
 * Finds the sensor matrix that is valid at a given time among the .xlsx files of one directory.
 * zuZeitpunkt lists those files and derives each file's start of validity from its name through
 * gültigkeitVon and datumFür. It reads a file with ExcelSensorMatrixLeser whenever that start is
 * not after the requested time and not before the best find so far. Date and read errors go to the
 * shared Logger.
 */
package luwa.marlin.mis_import.repository.sensormatrix;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Optional;

import luwa.marlin.mis_import.domue4ne.sensormatrix.ExcelSensorMatrixLeser;
import luwa.marlin.mis_import.domue4ne.sensormatrix.SensorMatrix;
import luwa.marlin.mis_import.util.Logger;

/**
 * Ermöglicht das Auffinden der im Sensormatrix-Verzeichnis hinterlegten Sensor-Matrix
 */
public class SensorMatrixRepository {

    private final Path verzeichnis;
    private final Logger logger;

    /**
     * A file with this name, in any letter case, counts as valid since LocalDateTime.MIN, so it
     * acts as the fallback below every dated file.
     */
    public static final String ausweichmöglichkeit = "ansonsten";

    private static final String notwendigerPräfix = "ab_";
    private static final String endung = ".xlsx";
    /**
     * The pattern is thirteen characters long, and datumFür compares text length against it to
     * recognise a name that gives only a day.
     */
    private static final String datumsformat = "yyyyMMdd_HHmm";

    public SensorMatrixRepository(Path verzeichnis, Logger logger) {
        this.verzeichnis = verzeichnis;
        this.logger = logger;
    }

    /**
     * Ermittelt die aktuelle Sensor-Matrix zum angegebenen Zeitpunkt
     * @param zeitpunkt Zeitpunkt, zu dem die jeweils gültige Sensor-Matrix gesucht ist
     * @return Die deserialisierte Sensor-Matrix oder {@code Optional.empty()}, wenn keine Sensor-Matrix zum
     *         angegebenen Zeitpunkt gefunden werden konnte
     */
    public Optional<SensorMatrix> zuZeitpunkt(LocalDateTime zeitpunkt) {
        // listFiles gives null when the path is not a readable directory, hence the empty result;
        // because file order is not defined, the last listed file wins among equal start times.
        File[] matrixDateien = verzeichnis.toFile().listFiles(matrixExcelDateienFilter());
        if (matrixDateien == null) {
            return Optional.empty();
        }
        Optional<SensorMatrix> matrix = Optional.empty();
        for (File matrixDatei : matrixDateien) {
            String nameOhneErweiterung = dateinameOhneErweiterung(matrixDatei.getName());
            // Names without the prefix, or with a bad date, map to MAX, which is after every
            // requested time except MAX itself, so such files are passed over.
            LocalDateTime gültigAb = gültigkeitVon(nameOhneErweiterung).orElse(LocalDateTime.MAX);
            LocalDateTime bisher = matrix.map(SensorMatrix::gültigAb).orElse(LocalDateTime.MIN);
            var vorZeitpunkt = !gültigAb.isAfter(zeitpunkt);
            // The test is "not before" rather than "after", so an equal start replaces the earlier
            // find and the fallback at MIN passes against the MIN default.
            var nachBisherigemFund = !gültigAb.isBefore(bisher);
            if (vorZeitpunkt && nachBisherigemFund) {
                // Each qualifying file is read as soon as it is met, so one call may parse several
                // files before the latest one is kept.
                var sensorMatrixLeser = new ExcelSensorMatrixLeser(logger);
                try {
                    matrix = Optional.of(sensorMatrixLeser.leseSensorMatrix(matrixDatei, gültigAb));
                } catch (IOException e) {
                    logger.logge("Konnte Sensor-Matrix aus Datei '" + matrixDatei.getName() + "' nicht lesen: " + e.getMessage());
                }
            }
        }
        return matrix;
    }


    private Optional<LocalDateTime> gültigkeitVon(String dateiname) {
        // Lowercasing makes the prefix and the fallback name case-insensitive, while the .xlsx
        // filter stays case-sensitive.
        var verarbeitbar = dateiname.toLowerCase();
        if (ausweichmöglichkeit.equals(verarbeitbar)) {
            return Optional.of(LocalDateTime.MIN);
        } else if (!verarbeitbar.startsWith(notwendigerPräfix)) {
            return Optional.empty();
        }
        var datum = verarbeitbar.substring(notwendigerPräfix.length());
        return datumFür(datum, datumsformat);
    }

    private Optional<LocalDateTime> datumFür(String text, String datumsMuster) {
        // An eight-digit day gets "_0000" appended and parses as midnight; any other text that
        // does not fit the pattern fails in parse.
        var verwendbar = text.length() < datumsMuster.length() ? (text + "_0000") : text;
        try {
            return Optional.of(LocalDateTime.parse(verwendbar, DateTimeFormatter.ofPattern(datumsMuster)));
        } catch (DateTimeParseException e) {
            logger.logge("Fehlerhafte Datumsangabe '" + text + "' für Datumsformat " + datumsMuster + ": " + e.getMessage());
            return Optional.empty();
        }
    }

    private static String dateinameOhneErweiterung(String dateiname) {
        int punktIndex = dateiname.lastIndexOf('.');
        // Only the last dot is cut, so "a.b.xlsx" gives "a.b".
        return punktIndex < 0 ? dateiname : dateiname.substring(0, punktIndex);
    }

    private static FilenameFilter matrixExcelDateienFilter() {
        return (verzeichnis, dateiname) -> dateiname.endsWith(endung);
    }

}
