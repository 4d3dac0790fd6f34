/*
 * Wraps an FTPKonfiguration in an AutoCloseable so a connection object can be used in
 * try-with-resources.
 */
package luwa.marlin.mis_import.ftp;

public class FTPVerbindung implements AutoCloseable {
	private final FTPKonfiguration konfiguration;

	public FTPVerbindung(FTPKonfiguration konfiguration) {
		this.konfiguration = konfiguration;
	}

	@Override
	public void close() throws Exception {

	}
}
