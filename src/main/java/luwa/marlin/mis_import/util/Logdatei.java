/*
 * Logger that sends each line to the general luwa.marlin logging at info level and also to a file;
 * opening the file replaces any earlier content.
 */
package luwa.marlin.mis_import.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;

public class Logdatei implements AutoCloseable, Logger {

    /**
     * Created without auto-flush, so lines may only reach the file when close runs.
     */
    private final PrintWriter printWriter;

    public Logdatei(String dateiname) throws IOException {
        this(Path.of(dateiname));
    }

    public Logdatei(Path pfad) throws IOException {
        printWriter = new PrintWriter(new FileWriter(pfad.toFile()));
    }

    public void logge(String zeile) {
        luwa.marlin.logging.Logger.log().info(zeile);
        printWriter.println(zeile);
    }

    @Override
    public void close() throws Exception {
        printWriter.close();
    }
}
