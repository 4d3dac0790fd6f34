/*
 * Logger that ignores every line it receives and records nothing.
 */
package luwa.marlin.mis_import.util;

/**
 * Verwirft alle Logzeilen
 */
public class NullLogger implements Logger {

    public NullLogger() {}

    public void logge(String zeile) {}

}
