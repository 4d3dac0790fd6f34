/*
 * Turns the first sheet of an Excel workbook into a SensorMatrix that is valid from a given time.
 * Row 0 is read first and maps each column from F onward to a Zieltabelle by case-insensitive
 * name. Each later row with a StALU code is checked for StALU, PKZ, scaling factor and
 * duplicate-PKZ marker, and its non-empty target cells become ZielDefinitions stored under StALU,
 * Messstelle and Sensornummer. Each skipped header, row or cell is reported as one message through
 * the Logger given to the constructor, and reading continues.
 */
package luwa.marlin.mis_import.domue4ne.sensormatrix;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.mis_import.domue4ne.Messstelle;
import luwa.marlin.mis_import.domue4ne.Sensornummer;
import luwa.marlin.mis_import.domue4ne.StALU;
import luwa.marlin.mis_import.domue4ne.ZuordnungPKZDoppelt;
import luwa.marlin.mis_import.util.Logger;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Liest eine Sensor-Matrix aus dem ersten Blatt einer Excel-Datei. Zeile 1 enthält die Köpfe, ab
 * Zeile 2 steht je Sensor eine Zeile: A StALU-Kürzel, B PKZ, C Sensor, D Skalierungsfaktor, E
 * Zuordnung PKZ doppelt, ab F je Zieltabelle eine Spalte mit einem ZellWert oder nichts.
 */
public class ExcelSensorMatrixLeser {
  /**
   * Zero-based column indexes, so 0 is column A. The header texts in columns A to E are never
   * read, so their wording does not matter.
   */
  private static final int spalteStALU = 0;
  private static final int spaltePKZ = 1;
  private static final int spalteSensor = 2;
  private static final int spalteSkalierungsfaktor = 3;
  private static final int spalteZuordnungPKZDoppelt = 4;
  private static final int ersteZielspalte = 5;

  private final Logger logger;

  public ExcelSensorMatrixLeser(Logger logger) {
    this.logger = logger;
  }

  /**
   * Rows, headers and cells that cannot be placed are logged and skipped.
   */
  public SensorMatrix leseSensorMatrix(File matrixDatei, LocalDateTime gültigAb) throws IOException {
    final SensorMatrix matrix = new SensorMatrix(gültigAb);
    // Opened read-only with no password. The try-with-resources closes the workbook even when a
    // row throws.
    try (Workbook workbook = WorkbookFactory.create(matrixDatei, null, true)) {
      final FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
      // With Locale.ROOT a numeric cell holding 0.01 is formatted as "0.01" with a dot, whatever
      // the machine's locale.
      final DataFormatter formatter = new DataFormatter(Locale.ROOT);
      final Sheet blatt = workbook.getSheetAt(0);
      // Filled only from row 0. Columns missing here are ignored in every data row, so a workbook
      // without a header row yields sensors with empty target lists.
      final Map<Integer, Zieltabelle> zielspalten = new HashMap<>();
      // The data rows look up zielspalten, so this relies on row 0 being visited before them.
      for (final Row zeile : blatt) {
        if (zeile.getRowNum() == 0) {
          // getLastCellNum is one past the last cell index, or -1 for a row without cells, and
          // then the loop does not run.
          for (int spalte = ersteZielspalte; spalte < zeile.getLastCellNum(); spalte++) {
            final String kopf = text(zeile, spalte, formatter, evaluator);
            final Optional<Zieltabelle> zieltabelle = zieltabelleZu(kopf);
            if (zieltabelle.isPresent()) {
              zielspalten.put(spalte, zieltabelle.get());
            } else if (!kopf.isEmpty()) {
              logger.logge("Sensor-Matrix " + matrixDatei.getName() + ": unbekannte Zieltabelle '" + kopf + "'");
            }
          }
          continue;
        }
        final String kürzel = text(zeile, spalteStALU, formatter, evaluator);
        // Rows without a StALU code, such as blank rows, are skipped without a message.
        if (kürzel.isEmpty()) {
          continue;
        }
        // getRowNum is zero-based, so adding 1 gives the number Excel shows: index 3 is reported
        // as "Zeile 4".
        final String zeilenname = "Sensor-Matrix " + matrixDatei.getName() + ", Zeile " + (zeile.getRowNum() + 1);
        final Optional<StALU> stalu = StALU.ausKürzel(kürzel);
        final Optional<Messstelle> messstelle = Messstelle.ausPKZ(text(zeile, spaltePKZ, formatter, evaluator));
        final String faktorText = text(zeile, spalteSkalierungsfaktor, formatter, evaluator);
        final double skalierungsfaktor;
        try {
          // An empty cell means factor 1.0, and a comma counts as the decimal mark, so "0,5" gives
          // 0.5 and "2" gives 2.0. The factor is checked before StALU and PKZ, so a row with both
          // problems logs only the factor message.
          skalierungsfaktor = faktorText.isEmpty() ? 1.0 : Double.parseDouble(faktorText.replace(',', '.'));
        } catch (NumberFormatException e) {
          logger.logge(zeilenname + ": Skalierungsfaktor '" + faktorText + "' ist keine Zahl");
          continue;
        }
        if (stalu.isEmpty() || messstelle.isEmpty()) {
          logger.logge(zeilenname + ": StALU oder PKZ unbekannt");
          continue;
        }
        // Rows marked as belonging to another StALU are dropped silently and leave no entry, so
        // ziele() returns the empty list for them.
        if (ZuordnungPKZDoppelt.ausZellinhalt(text(zeile, spalteZuordnungPKZDoppelt, formatter, evaluator))
            == ZuordnungPKZDoppelt.keinImportAnderesStALU) {
          continue;
        }
        // Filled in ascending column order, which is the order that SensorMatrix.ziele returns.
        final List<ZielDefinition> ziele = new ArrayList<>();
        for (int spalte = ersteZielspalte; spalte < zeile.getLastCellNum(); spalte++) {
          final String wort = text(zeile, spalte, formatter, evaluator);
          // A word under an unknown or empty header is ignored, even if it is a valid ZellWert.
          if (wort.isEmpty() || !zielspalten.containsKey(spalte)) {
            continue;
          }
          try {
            // valueOf matches the constant name exactly, so "roh" is accepted but "Roh" or
            // "quatsch" throws. Only that cell is logged and dropped; the rest of the row is kept,
            // and every target shares the row's factor.
            ziele.add(new ZielDefinition(zielspalten.get(spalte), ZellWert.valueOf(wort), skalierungsfaktor));
          } catch (IllegalArgumentException e) {
            logger.logge(zeilenname + ": unbekannter Zellwert '" + wort + "'");
          }
        }
        // Stored even when no target cell was usable. A later row with the same StALU, Messstelle
        // and sensor text replaces this one, and the sensor text is not checked, so it may be
        // empty.
        matrix.setzeZiele(stalu.get(), messstelle.get(), new Sensornummer(text(zeile, spalteSensor, formatter, evaluator)), ziele);
      }
    }
    return matrix;
  }

  private static Optional<Zieltabelle> zieltabelleZu(String tabellenname) {
    for (final Zieltabelle zieltabelle : Zieltabelle.values()) {
      if (zieltabelle.tabellenname().equalsIgnoreCase(tabellenname)) {
        return Optional.of(zieltabelle);
      }
    }
    return Optional.empty();
  }

  /**
   * Der Zellinhalt so, wie Excel ihn anzeigt, ohne Leerraum am Rand; leer für eine fehlende Zelle.
   */
  private static String text(Row zeile, int spalte, DataFormatter formatter, FormulaEvaluator evaluator) {
    // getCell returns null for a cell that was never written. Passing the evaluator makes formula
    // cells yield their computed result as text.
    final Cell zelle = zeile.getCell(spalte);
    return zelle == null ? "" : formatter.formatCellValue(zelle, evaluator).trim();
  }
}
