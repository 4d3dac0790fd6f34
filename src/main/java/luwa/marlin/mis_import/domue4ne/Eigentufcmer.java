package luwa.marlin.mis_import.domue4ne;

/**
 * Eigentümer einer Messstelle, mit Nummer und Name.
 */
public class Eigentufcmer {
  private final long nummer;
  private final String name;

  public Eigentufcmer(long nummer, String name) {
    this.nummer = nummer;
    this.name = name;
  }
}
