/*
 * Lists the offices with a short code, the directory names that belong to each, and an
 * Eigentufcmer value. ausKürzel is the lookup from text to a constant.
 */
package luwa.marlin.mis_import.domue4ne;

import java.util.List;
import java.util.Optional;

/**
 * Enum für Staatliche Ämter für Landwirtschaft und Umwelt.
 */
public enum StALU {
  /**
   * The short code does not always equal the constant name. Here and for UEM it carries a "VP_"
   * prefix.
   */
  HST("VP_HST", List.of("HST"), new Eigentufcmer(1L, "StALU HST")),
  /**
   * One office can map to several directory names.
   */
  MM("MM", List.of("MM_RX", "MM_GW", "MM_Recknitz_GW"), new Eigentufcmer(2L, "StALU MM")),
  MS("MS", List.of("MS"), new Eigentufcmer(3L, "StALU MS")),
  UEM("VP_UEM", List.of("UEM"), new Eigentufcmer(4L, "StALU UEM")),
  WM("WM", List.of("WM"), new Eigentufcmer(5L, "StALU WM")),
  ;

  private final String kürzel;
  private final List<String> hydrasDBDirectoryNames;
  private final Eigentufcmer eigentümer;

  StALU(String kürzel, List<String> hydrasDBDirectoryNames, Eigentufcmer eigentümer) {
    this.kürzel = kürzel;
    this.hydrasDBDirectoryNames = hydrasDBDirectoryNames;
    this.eigentümer = eigentümer;
  }

  public String kürzel() {
    return kürzel;
  }

  public List<String> hydrasDBDirectoryNames() {
    return hydrasDBDirectoryNames;
  }

  public Eigentufcmer eigentümer() {
    return eigentümer;
  }

  /**
   * Compares against kürzel and not against the constant name, ignoring case. "vp_hst" returns
   * HST, while "HST" returns empty. A null argument matches nothing and also returns empty.
   */
  public static Optional<StALU> ausKürzel(String staluKürzel) {
    for (var stalu : values()) {
      if (stalu.kürzel().equalsIgnoreCase(staluKürzel)) { return Optional.of(stalu); }
    }
    return Optional.empty();
  }

}
