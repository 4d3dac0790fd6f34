/*
 * Wraps a sensor identifier string. Equality and hashing use only that string, and toString
 * returns it unchanged.
 */
package luwa.marlin.mis_import.domue4ne;

import java.util.Objects;

public class Sensornummer {
  private String kennzeichnung;

  public Sensornummer(String kennzeichnung) {
    this.kennzeichnung = kennzeichnung;
  }

  public String nummer() {
    return kennzeichnung;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Sensornummer that = (Sensornummer) o;
    // Objects.equals lets two instances with null identifiers compare equal.
    return Objects.equals(kennzeichnung, that.kennzeichnung);
  }

  @Override
  public int hashCode() {
    return Objects.hash(kennzeichnung);
  }

  @Override
  public String toString() {
    return kennzeichnung;
  }
}
