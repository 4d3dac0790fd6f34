package luwa.marlin.mis_import.util;

/**
 * Leitet Logzeilen an das allgemeine Logging weiter
 */
public class StdoutLogger implements AutoCloseable, Logger {

    public StdoutLogger() {}

    public void logge(String zeile) {
        luwa.marlin.logging.Logger.log().info(zeile);
    }

    @Override
    public void close() throws Exception {}
}
