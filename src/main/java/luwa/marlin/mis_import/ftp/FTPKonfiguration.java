/*
 * Immutable holder of the server, port, user name and password for an FTP connection; the
 * constructor sets all four fields once and the accessors return them unchanged.
 */
package luwa.marlin.mis_import.ftp;

/**
 * Konfiguration für eine FTP-Verbindung.
 */
public class FTPKonfiguration {
	private final String server;
	private final int port;
	private final String benutzername;
	private final String passwort;

	/**
	 * No checks are made here, so null strings or any port number are stored as given.
	 */
	public FTPKonfiguration(String server, int port, String benutzername, String passwort) {
		this.server = server;
		this.port = port;
		this.benutzername = benutzername;
		this.passwort = passwort;
	}

	public String server() {
		return server;
	}

	public int port() {
		return port;
	}

	public String benutzername() {
		return benutzername;
	}

	public String passwort() {
		return passwort;
	}
}
