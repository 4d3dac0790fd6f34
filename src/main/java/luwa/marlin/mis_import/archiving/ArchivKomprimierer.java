/*
 * Bundles old `.mis` files from a directory tree into one gzip-compressed tar archive. runIn walks
 * the whole tree, including subdirectories, and collects every file whose name ends in `.mis` or
 * `.MIS` and whose last-modified time is more than seven days in the past. It then names the
 * archive after the oldest and newest modification dates among them and hands the list to
 * komprimiereDateien, which streams each file into the archive. The archive is written into the
 * starting directory, and the collected source files are left in place.
 */
package luwa.marlin.mis_import.archiving;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public class ArchivKomprimierer {

  /**
   * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
   */
  private static final long ONE_WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

  public void runIn(Path verzeichnisPfad) throws IOException {
    ArrayList<File> misDateien = new ArrayList<>();

    Files.walkFileTree(verzeichnisPfad, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path datei, BasicFileAttributes attrs) {
        // The cutoff is recomputed from the current clock for each visited file. Only the two
        // exact suffix spellings count, so a name such as `x.Mis` is skipped.
        if (istMISDatei(datei) && attrs.lastModifiedTime().toMillis() < System.currentTimeMillis() - ONE_WEEK_MILLIS) {
          misDateien.add(datei.toFile());
        }
        return FileVisitResult.CONTINUE;
      }

      private boolean istMISDatei(Path dateiPfad) {
        return dateiPfad.toString().endsWith(".mis") || dateiPfad.toString().endsWith(".MIS");
      }
    });

    // With no matches, nothing is written. This guard also keeps min() and max() from returning an
    // empty OptionalLong, on which getAsLong would throw.
    if (!misDateien.isEmpty()) {
      Date oldestFileDate = new Date(misDateien.stream().mapToLong(File::lastModified).min().getAsLong());
      Date newestFileDate = new Date(misDateien.stream().mapToLong(File::lastModified).max().getAsLong());
      // The dates use the JVM's default time zone, giving a name like mis_files_<oldest
      // yyyyMMdd>_-_<newest yyyyMMdd>.tar.gz. An existing archive with the same name is
      // overwritten by the FileOutputStream.
      String zielTarGzDatei = String.format("mis_files_%s_-_%s.tar.gz",
          DATE_FORMAT.format(oldestFileDate), DATE_FORMAT.format(newestFileDate));
      komprimiereDateien(misDateien, new File(verzeichnisPfad.toFile(), zielTarGzDatei));
    }
  }

  private static void komprimiereDateien(List<File> dateien, File zielTarGzDatei) throws IOException {
    // The streams are nested tar → gzip → file and close in reverse order, so the tar data is
    // flushed through the compressor before the file closes.
    try (FileOutputStream fos = new FileOutputStream(zielTarGzDatei);
         GzipCompressorOutputStream gcos = new GzipCompressorOutputStream(fos);
         TarArchiveOutputStream taos = new TarArchiveOutputStream(gcos)) {
      for (File datei : dateien) {
        TarArchiveEntry entry = new TarArchiveEntry(datei);
        // The tar header records the entry size before any content is written, so the size must be
        // set before putArchiveEntry.
        entry.setSize(datei.length());
        taos.putArchiveEntry(entry);
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(datei))) {
          byte[] buffer = new byte[1024];
          int read;
          while ((read = bis.read(buffer)) != -1) {
            taos.write(buffer, 0, read);
          }
        }
        // Each entry must be closed before the next one is put. finish then writes the tar
        // end-of-archive records before the streams close.
        taos.closeArchiveEntry();
      }
      taos.finish();
    }
  }

}
