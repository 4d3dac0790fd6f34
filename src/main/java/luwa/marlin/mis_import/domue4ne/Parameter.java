/*
 * Maps each of the two parameters to its database table and column names: the main table, the
 * value column, and the tables for additional series and their definitions. Each constant supplies
 * all four names by overriding the abstract methods, so a new constant must implement each of
 * them.
 */
package luwa.marlin.mis_import.domue4ne;

public enum Parameter {
  W {
    @Override
    public String tabelleHauptsystem() {
      return "w_haupt";
    }

    @Override
    public String spaltenname() {
      return "w";
    }

    @Override
    public String tabelleWeitereZeitreihen() {
      return "w_temp";
    }

    @Override
    public String tabelleWeitereZeitreihenDefinition() {
      return "w_temp_reihen_definition";
    }
  },
  Q {
    @Override
    public String tabelleHauptsystem() {
      return "q_haupt";
    }

    @Override
    public String spaltenname() {
      return "q";
    }

    @Override
    public String tabelleWeitereZeitreihen() {
      return "q_temp_reihen";
    }

    @Override
    public String tabelleWeitereZeitreihenDefinition() {
      return "q_temp_reihen_definition";
    }
  },
  ;

  public abstract String tabelleHauptsystem();
  public abstract String spaltenname();
  public abstract String tabelleWeitereZeitreihen();
  public abstract String tabelleWeitereZeitreihenDefinition();

}
