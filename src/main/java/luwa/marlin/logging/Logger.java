package luwa.marlin.logging;

/**
 * Allgemeines Logging: Informationen gehen auf die Standardausgabe, Fehler auf die
 * Standardfehlerausgabe.
 */
public final class Logger {

    private static final Logger log = new Logger();

    private Logger() {}

    public static Logger log() {
        return log;
    }

    public void info(String zeile) {
        System.out.println(zeile);
    }

    public void error(String zeile) {
        System.err.println(zeile);
    }

    public void stackTrace(Throwable fehler) {
        fehler.printStackTrace();
    }
}
