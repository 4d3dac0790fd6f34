/*
 * Turns a cell's text into the choice for a duplicate PKZ assignment.
 */
package luwa.marlin.mis_import.domue4ne;

public enum ZuordnungPKZDoppelt {
  keinImportAnderesStALU, importieren;

  public static ZuordnungPKZDoppelt ausZellinhalt(String zellinhalt) {
    // Only text containing "kein import", in any letter case, blocks the import. Any other text,
    // including an empty cell, means importieren. Null throws.
    if (zellinhalt.toLowerCase().contains("kein import")) {
      return keinImportAnderesStALU;
    }
    else {
      return importieren;
    }
  }
}
