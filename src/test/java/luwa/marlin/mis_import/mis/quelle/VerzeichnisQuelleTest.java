/*
 * Checks that the directory source walks into subdirectories and passes on the text of each file
 * ending in .mis, in any letter case, while skipping other extensions.
 */
package luwa.marlin.mis_import.mis.quelle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VerzeichnisQuelleTest {

    @TempDir
    Path verzeichnis;

    @Test
    void reichtDenTextJederMISDateiWeiter() throws Exception {
        // A directory whose name ends in .mis must not show up among the passed contents.
        Files.createDirectories(verzeichnis.resolve("unter/tiefer.mis"));
        Files.writeString(verzeichnis.resolve("a.mis"), "A");
        Files.writeString(verzeichnis.resolve("unter/b.MIS"), "B");
        Files.writeString(verzeichnis.resolve("c.txt"), "C");
        Files.writeString(verzeichnis.resolve("d.mis.bak"), "D");
        final List<String> inhalte = new ArrayList<>();

        new VerzeichnisQuelle(verzeichnis).verarbeiteMISDateien(inhalte::add);

        // Sorted because the order of the walk is not fixed.
        assertEquals(List.of("A", "B"), inhalte.stream().sorted().toList());
    }
}
