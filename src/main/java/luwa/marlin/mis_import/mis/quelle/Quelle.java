package luwa.marlin.mis_import.mis.quelle;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Abstraktion der Quelle für die MIS-Dateien. Der Inhalt jeder gefundenen Datei wird an den übergebenen Consumer
 * gereicht.
 */
public interface Quelle {
	/**
	 * Each found file's complete text is passed, not its path.
	 */
	void verarbeiteMISDateien(Consumer<String> verarbeiteInhalt) throws IOException;
}
