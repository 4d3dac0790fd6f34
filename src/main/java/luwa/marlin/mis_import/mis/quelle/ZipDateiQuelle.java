package luwa.marlin.mis_import.mis.quelle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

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
		// '.mis' is matched case-insensitively, in any folder of the zip. A file that is no zip,
		// or a truncated one, throws a ZipException.
		try (ZipFile zip = new ZipFile(zipDatei.toFile())) {
			Enumeration<? extends ZipEntry> einträge = zip.entries();
			while (einträge.hasMoreElements()) {
				ZipEntry eintrag = einträge.nextElement();
				if (!eintrag.isDirectory() && eintrag.getName().toLowerCase().endsWith(".mis")) {
					try (InputStream inhalt = zip.getInputStream(eintrag)) {
						verarbeiteInhalt.accept(new String(inhalt.readAllBytes(), StandardCharsets.UTF_8));
					}
				}
			}
		}
	}
}
