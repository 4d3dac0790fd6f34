package luwa.marlin.mis_import.util;

/**
 * Pseudo-Logger für Logausgaben auf Konsole oder Logdatei
 */
public interface Logger {
    /**
     * Takes one complete line per call; implementations decide where it goes.
     */
    void logge(String zeile);
}
