/*
 * Holds one target of one sensor from a sensor matrix row: the Zieltabelle from the column header,
 * the ZellWert from the cell and the row's scaling factor, all fixed at construction.
 */
package luwa.marlin.mis_import.domue4ne.sensormatrix;

/**
 * Ein Ziel eines Sensors laut Sensor-Matrix.
 */
public class ZielDefinition {
  private final Zieltabelle zieltabelle;
  private final ZellWert zellWert;
  /**
   * Taken from the row's factor column; it is 1.0 when that cell was empty.
   */
  private final double skalierungsfaktor;

  public ZielDefinition(Zieltabelle zieltabelle, ZellWert zellWert, double skalierungsfaktor) {
    this.zieltabelle = zieltabelle;
    this.zellWert = zellWert;
    this.skalierungsfaktor = skalierungsfaktor;
  }

  public Zieltabelle zieltabelle() {
    return zieltabelle;
  }

  public ZellWert zellWert() {
    return zellWert;
  }

  public double skalierungsfaktor() {
    return skalierungsfaktor;
  }
}
