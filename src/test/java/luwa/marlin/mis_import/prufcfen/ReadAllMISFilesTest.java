/*
 * Runs the command-line entry point against the fixed directory it reads, with one valid and one
 * malformed MIS file, and checks the captured console output. Only the malformed file may be
 * reported, and both files must be counted. The test creates the directory tree if needed and
 * afterwards removes only what it added.
 */
package luwa.marlin.mis_import.prufcfen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ReadAllMISFilesTest {

    @Test
    void nenntDieFehlerhafteDateiUndZähltAlleDateien() throws Exception {
        final Path verzeichnis = Path.of("/Users/beispiel/Downloads/Pegeldaten/Problemdateien");
        Path neuAngelegt = verzeichnis;
        // Climbs to the topmost missing ancestor so cleanup can remove every directory that
        // createDirectories adds.
        while (!Files.exists(neuAngelegt.getParent())) {
            neuAngelegt = neuAngelegt.getParent();
        }
        final boolean verzeichnisNeu = !Files.exists(verzeichnis);
        Files.createDirectories(verzeichnis);
        final Path gut = verzeichnis.resolve("gut-test.mis");
        final Path kaputt = verzeichnis.resolve("kaputt-test.MIS");
        final PrintStream out = System.out;
        final PrintStream err = System.err;
        final var ausgabe = new ByteArrayOutputStream();
        try {
            Files.writeString(gut, "<STATION>1</STATION><SENSOR>W</SENSOR>\n20250101;120000;1.5\n");
            Files.writeString(kaputt, "<STATION>1</STATION><SENSOR>W</SENSOR>\n20250101;120000;abc\n20250101;130000;1\n");
            // Both streams go to one buffer, so the error line and the count are found whichever
            // stream prints them.
            System.setOut(new PrintStream(ausgabe, true));
            System.setErr(new PrintStream(ausgabe, true));

            ReadAllMISFiles.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
            Files.deleteIfExists(gut);
            Files.deleteIfExists(kaputt);
            if (verzeichnisNeu) {
                try (Stream<Path> pfade = Files.walk(neuAngelegt)) {
                    // Reverse order deletes children before their parents, which must be empty to
                    // be removed.
                    pfade.sorted(Comparator.reverseOrder()).forEach(pfad -> pfad.toFile().delete());
                }
            }
        }
        final String log = ausgabe.toString();
        assertTrue(log.contains("Fehler bei Datei: " + kaputt));
        assertFalse(log.contains("Fehler bei Datei: " + gut));
        // A count of 2 shows that the failing file is still counted.
        assertTrue(log.contains("Anzahl Dateien verarbeitet: 2"));
    }
}
