package luwa.marlin.mis_import.domue4ne;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

/**
 * A NaN value marks a gap, and a NaN passed to the double constructor also becomes a gap.
 */
public class ZeitWert {
  private final ZonedDateTime zeit;
  private final double wert;

  /**
   * ZeitWert-Konstruktor.
   *
   * @param zeit     Zeit
   * @param wert     Wert
   */
  public ZeitWert(ZonedDateTime zeit, double wert) {
    this.zeit = zeit;
    this.wert = wert;
  }

  /**
   * ZeitWert-Konstruktor für einen Wert, der gelegentlich unbekannt (Lücke) ist
   *
   * @param zeit     Zeit
   * @param wert     Wert
   */
  public ZeitWert(ZonedDateTime zeit, Optional<Double> wert) {
    this(zeit, wert.orElse(Double.NaN));
  }

  public ZonedDateTime zeit() {
    return zeit;
  }

  /**
   * Liefert den Wert.
   *
   * @return wert
   */
  public Optional<Double> wert() {
    // Returns empty for a gap instead of exposing NaN.
    return istLücke() ? Optional.empty() : Optional.of(wert);
  }

  /**
   * Liefert den Wert. Unbekannte Werte werden als Double.NaN repräsentiert.
   *
   * @return wert
   */
  public double doubleWert() {
    return wert;
  }

  /**
   * Wert repräsentiert Lücke (unbekannt)?
   *
   * @return true, falls Lücke
   */
  public boolean istLücke() {
    return Double.isNaN(wert);
  }

  @Override
  public String toString() {
    return zeit + "\t" + wert;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ZeitWert zeitWert = (ZeitWert) o;
    // Double.compare makes two gaps at the same time equal, unlike ==, and makes 0.0 and -0.0
    // unequal. The boxed hash stays consistent with this.
    return Double.compare(wert, zeitWert.wert) == 0 && Objects.equals(zeit, zeitWert.zeit);
  }

  @Override
  public int hashCode() {
    return Objects.hash(zeit, wert);
  }
}
