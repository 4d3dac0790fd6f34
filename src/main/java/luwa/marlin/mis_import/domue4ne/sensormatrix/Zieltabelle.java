package luwa.marlin.mis_import.domue4ne.sensormatrix;

/**
 * Die Tabellen, in die Zeitreihen geschrieben werden. In der Sensor-Matrix steht der Tabellenname
 * als Spaltenkopf.
 */
public enum Zieltabelle {
  W_HAUPT("w_haupt", "w", false),
  Q_HAUPT("q_haupt", "q", false),
  Z_NIEDERSCHLAG("z_niederschlag", "niederschlag", false),
  W_TEMP("w_temp", "w", true),
  Q_TEMP_REIHEN("q_temp_reihen", "q", true),
  ;

  private final String tabellenname;
  private final String wertSpaltenname;
  private final boolean istWeitereZeitreihe;

  Zieltabelle(String tabellenname, String wertSpaltenname, boolean istWeitereZeitreihe) {
    this.tabellenname = tabellenname;
    this.wertSpaltenname = wertSpaltenname;
    this.istWeitereZeitreihe = istWeitereZeitreihe;
  }

  public String tabellenname() {
    return tabellenname;
  }

  public String zeitSpaltenname() {
    return "zeit";
  }

  public String wertSpaltenname() {
    return wertSpaltenname;
  }

  /**
   * Weitere Zeitreihen werden über reihen_nr statt messtellen_nr zugeordnet.
   */
  public boolean istWeitereZeitreihe() {
    return istWeitereZeitreihe;
  }
}
