/*
 * Holds one note for a station at a point in time, with optional value and sensor. The class has
 * no equals or hashCode, so two notes are equal only if they are the same object.
 */
package luwa.marlin.mis_import.domue4ne;

import java.time.ZonedDateTime;
import java.util.Optional;

public class Notiz {
  private final Messstelle messstelle;
  private final ZonedDateTime zeit;
  private final String text;
  /**
   * Empty when the note carries no value. toString does not print this field.
   */
  private final Optional<Double> wert;
  private final Optional<Sensornummer> sensornummer;

  public Notiz(Messstelle messstelle, ZonedDateTime zeit, String text, Optional<Double> wert, Optional<Sensornummer> sensornummer) {
    this.messstelle = messstelle;
    this.zeit = zeit;
    this.text = text;
    this.wert = wert;
    this.sensornummer = sensornummer;
  }

  public Messstelle messstelle() {
    return messstelle;
  }

  public ZonedDateTime zeit() {
    return zeit;
  }

  public String text() {
    return text;
  }

  public Optional<Double> wert() {
    return wert;
  }

  public Optional<Sensornummer> sensornummer() {
    return sensornummer;
  }

  @Override
  public String toString() {
    return "Notiz{" +
        "messstelle=" + messstelle +
        ", zeit=" + zeit +
        ", text='" + text + '\'' +
        ", sensornummer=" + sensornummer +
        '}';
  }
}
