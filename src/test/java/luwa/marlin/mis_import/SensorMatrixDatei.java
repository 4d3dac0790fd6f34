package luwa.marlin.mis_import;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Schreibt eine Sensor-Matrix als .xlsx: die erste Zeile sind die Köpfe. Ein Double wird als Zahl
 * geschrieben, alles andere als Text, null als fehlende Zelle.
 */
public final class SensorMatrixDatei {

    public static final Object[] köpfe = {"StALU", "PKZ", "Sensor", "Skalierungsfaktor", "Zuordnung PKZ doppelt", "w_haupt", "q_haupt"};

    public static void schreibe(final Path datei, final Object[]... zeilen) throws Exception {
        try (var workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(datei)) {
            final var blatt = workbook.createSheet("Matrix");
            for (int z = 0; z < zeilen.length; z++) {
                final Row row = blatt.createRow(z);
                for (int s = 0; s < zeilen[z].length; s++) {
                    if (zeilen[z][s] instanceof Double zahl) {
                        row.createCell(s).setCellValue(zahl);
                    } else if (zeilen[z][s] != null) {
                        row.createCell(s).setCellValue(zeilen[z][s].toString());
                    }
                }
            }
            workbook.write(out);
        }
    }
}
