/*
 * Checks that ArchivKomprimierer.runIn packs MIS files older than a week into one tar.gz in the
 * directory, including files in subfolders and regardless of extension case. It also checks that
 * nothing is created when no such file exists. Each file's age is set through its modification
 * time.
 */
package luwa.marlin.mis_import.archiving;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchivKomprimiererTest {

    @TempDir
    Path verzeichnis;

    /**
     * Writes "Inhalt <name>" to the file, creating parent folders, and sets its modification time
     * tageAlt days before now.
     */
    private Path datei(final String name, final int tageAlt) throws Exception {
        final Path datei = verzeichnis.resolve(name);
        Files.createDirectories(datei.getParent());
        Files.writeString(datei, "Inhalt " + name);
        Files.setLastModifiedTime(datei, FileTime.from(Instant.now().minus(tageAlt, ChronoUnit.DAYS)));
        return datei;
    }

    /**
     * Returns the modification date in the system time zone as yyyyMMdd, such as 20250115, the
     * form used in the archive name.
     */
    private static String datum(final Path datei) throws Exception {
        return LocalDate.ofInstant(Files.getLastModifiedTime(datei).toInstant(), ZoneId.systemDefault()).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    void packtNurDieMISDateienAelterAlsEineWoche() throws Exception {
        final Path alt = datei("alt.mis", 10);
        final Path uralt = datei("unter/uralt.MIS", 20);
        datei("neu.mis", 1);
        // Old enough but not a .mis file, so it must stay out of the archive.
        datei("alt.txt", 30);

        new ArchivKomprimierer().runIn(verzeichnis);

        // The name spans the oldest and newest packed files: uralt (20 days) first, then alt (10
        // days). neu.mis, one day old, does not count.
        final Path archiv = verzeichnis.resolve("mis_files_" + datum(uralt) + "_-_" + datum(alt) + ".tar.gz");
        final Map<String, String> inhalt = new TreeMap<>();
        try (var tar = new TarArchiveInputStream(new GzipCompressorInputStream(Files.newInputStream(archiv)))) {
            TarArchiveEntry eintrag;
            while ((eintrag = tar.getNextEntry()) != null) {
                // Entry names lack the leading slash, so one is added before comparing them with
                // the absolute file paths.
                inhalt.put("/" + eintrag.getName(), new String(tar.readAllBytes()));
            }
        }
        assertEquals(new TreeMap<>(Map.of(alt.toString(), "Inhalt alt.mis", uralt.toString(), "Inhalt unter/uralt.MIS")), inhalt);
    }

    @Test
    void ohneAlteMISDateiEntstehtKeinArchiv() throws Exception {
        datei("neu.mis", 1);

        new ArchivKomprimierer().runIn(verzeichnis);

        try (var dateien = Files.list(verzeichnis)) {
            // Only neu.mis remains, so no archive file was written.
            assertEquals(List.of(verzeichnis.resolve("neu.mis")), dateien.toList());
        }
    }
}
