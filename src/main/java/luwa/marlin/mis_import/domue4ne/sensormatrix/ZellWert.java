package luwa.marlin.mis_import.domue4ne.sensormatrix;

/**
 * Die Wörter, die eine Zelle der Sensor-Matrix enthalten kann.
 */
public enum ZellWert {
  /**
   * Die Zieltabelle wird aus den Rohwerten der MIS-Dateien gefüllt.
   */
  roh,
  /**
   * Die Zieltabelle wird auf anderem Weg gefüllt.
   */
  berechnet,
}
