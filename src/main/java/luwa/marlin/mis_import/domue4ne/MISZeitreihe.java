/*
 * Collects the time-stamped values of one sensor at one measuring station. Callers add values one
 * at a time through either addWert overload, and both store a missing value as Double.NaN, which
 * ZeitWert treats as a gap. werte() hands out the internal mutable list itself, so changes through
 * it affect this series, its equality and its hash.
 */
package luwa.marlin.mis_import.domue4ne;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import luwa.marlin.mis_import.mis.MISWert;

public class MISZeitreihe {
  private final Messstelle messstelle;
  private final Sensornummer sensorNummer;
  private final List<ZeitWert> werte;

  public MISZeitreihe(Messstelle messstelle, Sensornummer sensorNummer) {
    this.messstelle = messstelle;
    this.sensorNummer = sensorNummer;
    this.werte = new ArrayList<>();
  }

  public Messstelle messstelle() {
    return messstelle;
  }

  public Sensornummer sensorNummer() {
    return sensorNummer;
  }

  public List<ZeitWert> werte() {
    return werte;
  }

  public void addWert(ZonedDateTime zeit, MISWert misWert) {
    // The value comes from MISWert's Optional wert(). An absent value becomes NaN, so the entry is
    // still added and marks a gap at that time.
    werte.add(new ZeitWert(zeit, misWert.wert().orElse(Double.NaN)));
  }

  public void addWert(ZonedDateTime zeit, Optional<Double> wert) {
    werte.add(new ZeitWert(zeit, wert.orElse(Double.NaN)));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Zeitrehe für Messstelle ").append(messstelle.nummer()).append(", Sensor ").append(sensorNummer.nummer()).append(":\n");
    for (ZeitWert wert : werte) {
      sb.append(wert);
      sb.append('\n');
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MISZeitreihe that = (MISZeitreihe) o;
    // Two series are equal only if their station, their sensor and their whole value lists match
    // in order. NaN gaps compare equal, because ZeitWert.equals uses Double.compare.
    return Objects.equals(messstelle, that.messstelle) && Objects.equals(sensorNummer, that.sensorNummer) && Objects.equals(werte, that.werte);
  }

  @Override
  public int hashCode() {
    return Objects.hash(messstelle, sensorNummer, werte);
  }
}
