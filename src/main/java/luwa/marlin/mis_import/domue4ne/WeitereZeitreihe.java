/*
 * Attaches a name and a Parameter to a Zeitreihe for an additional series, using Parameter's
 * tables for additional series.
 */
package luwa.marlin.mis_import.domue4ne;

public class WeitereZeitreihe {
  private final String name;
  private final Zeitreihe zeitreihe;
  private final Parameter parameter;

  public WeitereZeitreihe(String name, Zeitreihe zeitreihe, Parameter parameter) {
    this.name = name;
    this.zeitreihe = zeitreihe;
    this.parameter = parameter;
  }

  public String name() {
    return name;
  }

  public Zeitreihe zeitreihe() {
    return zeitreihe;
  }

  public Parameter parameter() {
    return parameter;
  }
}
