package luwa.marlin.mis_import.domue4ne;

import java.util.List;

import luwa.marlin.mis_import.domue4ne.sensormatrix.Zieltabelle;

/**
 * Holds the values for one station and one target table. The passed list is kept as the same
 * object, so later changes to that list show up here. istWeitereZeitreihe and kopfinfo delegate to
 * Zieltabelle.
 */
public class Zeitreihe {
  private final Messstelle messstelle;
  private final Zieltabelle zieltabelle;
  private final List<ZeitWert> werte;

  public Zeitreihe(Messstelle messstelle, Zieltabelle zieltabelle, List<ZeitWert> werte) {
    this.messstelle = messstelle;
    this.zieltabelle = zieltabelle;
    this.werte = werte;
  }

  public Messstelle messstelle() {
    return messstelle;
  }

  public Zieltabelle zieltabelle() {
    return zieltabelle;
  }

  public List<ZeitWert> werte() {
    return werte;
  }

  public boolean istWeitereZeitreihe() {
    // Whether this is an additional series depends only on the target table.
    return zieltabelle.istWeitereZeitreihe();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(kopfinfo()).append(":\n");
    for (ZeitWert wert : werte) {
      sb.append(wert);
      sb.append('\n');
    }
    return sb.toString();
  }

  /**
   * Used as the first line of toString, before the tab-separated time/value lines.
   */
  public String kopfinfo() {
    return "Zeitreihe für Messstelle " + messstelle.nummer() + ", Zieltabelle " + zieltabelle.tabellenname();
  }

}
