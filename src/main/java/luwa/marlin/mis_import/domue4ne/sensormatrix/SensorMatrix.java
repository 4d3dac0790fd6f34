package luwa.marlin.mis_import.domue4ne.sensormatrix;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import luwa.marlin.mis_import.domue4ne.Messstelle;
import luwa.marlin.mis_import.domue4ne.Sensornummer;
import luwa.marlin.mis_import.domue4ne.StALU;

/**
 * Ordnet jedem Sensor einer Messstelle eines StALU seine Ziele zu; gültig ab gültigAb.
 */
public class SensorMatrix {
  private final LocalDateTime gültigAb;
  private final Map<List<Object>, List<ZielDefinition>> ziele = new HashMap<>();

  public SensorMatrix(LocalDateTime gültigAb) {
    this.gültigAb = gültigAb;
  }

  public LocalDateTime gültigAb() {
    return gültigAb;
  }

  /**
   * A later row for the same sensor replaces the earlier one.
   */
  void setzeZiele(StALU stalu, Messstelle messstelle, Sensornummer sensor, List<ZielDefinition> zieleDesSensors) {
    ziele.put(List.of(stalu, messstelle, sensor), zieleDesSensors);
  }

  /**
   * Die Ziele in Spaltenreihenfolge; leer, wenn die Matrix keine enthält.
   */
  public List<ZielDefinition> ziele(StALU stalu, Messstelle messstelle, Sensornummer sensor) {
    return ziele.getOrDefault(List.of(stalu, messstelle, sensor), List.of());
  }
}
