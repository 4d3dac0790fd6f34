package luwa.marlin.mis_import.mis.quelle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Liest die MIS-Dateien aus einer ZIP-Datei.
 */
public class ZipDateiQuelle implements Quelle {

	private final Path zipDatei;

	public ZipDateiQuelle(Path zipDatei) {
		this.zipDatei = zipDatei;
	}

	@Override
	public void verarbeiteMISDateien(Consumer<String> verarbeiteInhalt) throws IOException {
		// '.mis' is matched case-insensitively, in any folder of the zip.
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipDatei))) {
			ZipEntry eintrag;
			while ((eintrag = zip.getNextEntry()) != null) {
				if (!eintrag.isDirectory() && eintrag.getName().toLowerCase().endsWith(".mis")) {
					verarbeiteInhalt.accept(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
		}
	}
}
