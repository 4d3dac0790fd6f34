package luwa.marlin.mis_import.prufcfen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import luwa.marlin.logging.Logger;
import luwa.marlin.mis_import.mis.MISDateiLeser;

/**
 * Liest alle MIS-Dateien in einem Verzeichnis und seinen Unterverzeichnissen ein.
 */
public class ReadAllMISFiles {
    /**
     * Shared by all files. zähler counts every file attempted.
     */
    private static MISDateiLeser misDateiLeser = new MISDateiLeser();
    private static int zähler = 0;

    public static void main(String[] args) {
        Path verzeichnis = Paths.get("/Users/beispiel/Downloads/Pegeldaten/Problemdateien");
        try {
            processMISFiles(verzeichnis);
        } catch (IOException e) {
            Logger.log().error("Fehler beim Verarbeiten der MIS-Dateien: " + e.getMessage());
            Logger.log().stackTrace(e);
        }
        Logger.log().info("Anzahl Dateien verarbeitet: " + zähler);
    }

    /**
     * Verarbeitet alle MIS-Dateien in einem Verzeichnis und seinen Unterverzeichnissen.
     *
     * @param startPath Das Startverzeichnis.
     * @throws IOException Bei E/A-Fehlern.
     */
    private static void processMISFiles(Path startPath) throws IOException {
        try (Stream<Path> paths = Files.walk(startPath)) {
            paths
                .filter(Files::isRegularFile)
                .filter(path -> path.toString().toLowerCase().endsWith(".mis"))
                .forEach(ReadAllMISFiles::readMISFile);
        }
    }

    /**
     * Zählt eine MIS-Datei und liest sie ein; Fehler werden protokolliert.
     *
     * @param misDatei Die MIS-Datei als Path-Objekt.
     */
    private static void readMISFile(Path misDatei) {
        // Counted before reading, so the total includes files that failed.
        zähler++;
        try {
            // The parsed series are not kept; the run only shows which files fail.
            misDateiLeser.leseDatei(misDatei.toFile());
        } catch (Exception e) {
            Logger.log().error("Fehler bei Datei: " + misDatei.toAbsolutePath());
            Logger.log().stackTrace(e);
        }
    }
}
