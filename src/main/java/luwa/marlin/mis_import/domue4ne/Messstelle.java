/*
 * Identifies a measuring station by a numeric id. ausPKZ builds one from a dotted text code, and
 * equality and hashing depend only on that number.
 */
package luwa.marlin.mis_import.domue4ne;

import java.util.Objects;
import java.util.Optional;

public class Messstelle {
  private final long nummer;

  public Messstelle(long nummer) {
    this.nummer = nummer;
  }

  public static Optional<Messstelle> ausPKZ(String pkz) {
    // Every dot is removed before parsing. For example, "12.345.6" becomes 123456.
    final String ohnePunkt = pkz.replaceAll("\\.", "");
    try {
      final long nummer = Long.parseLong(ohnePunkt, 10);
      return Optional.of(new Messstelle(nummer));
    }
    catch (NumberFormatException e) {
      // Letters, an empty result such as from "...", or a number beyond the long range all end
      // here as an empty Optional. A null pkz throws instead, at replaceAll.
      return Optional.empty();
    }
  }

  public long nummer() {
    return nummer;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Messstelle that = (Messstelle) o;
    return nummer == that.nummer;
  }

  @Override
  public int hashCode() {
    return Objects.hash(nummer);
  }

  @Override
  public String toString() {
    return "Messstelle{" +
        "nummer=" + nummer +
        '}';
  }
}
