/*
 * Walks the directory tree under the given path and passes the text of each regular file whose
 * name ends in .mis, in any letter case, to the consumer.
 */
package luwa.marlin.mis_import.mis.quelle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Stream;

import luwa.marlin.logging.Logger;

public class VerzeichnisQuelle implements Quelle {

	private final Path verzeichnis;

	public VerzeichnisQuelle(Path verzeichnis) {
		this.verzeichnis = verzeichnis;
	}

	@Override
	public void verarbeiteMISDateien(Consumer<String> verarbeiteInhalt) throws IOException {
		// try-with-resources closes the walk stream; an IOException from the walk itself
		// propagates.
		try (Stream<Path> pfade = Files.walk(verzeichnis)) {
			pfade
				.filter(pfad -> Files.isRegularFile(pfad))
				.filter(datei -> datei.toString().toLowerCase().endsWith(".mis"))
				.forEach(misDatei -> {
					// An unreadable file is logged and skipped so the rest are still processed;
					// exceptions from the consumer are not caught.
					try {
						verarbeiteInhalt.accept(Files.readString(misDatei));
					} catch (IOException e) {
						Logger.log().stackTrace(e);
					}
				});
		}
	}
}
