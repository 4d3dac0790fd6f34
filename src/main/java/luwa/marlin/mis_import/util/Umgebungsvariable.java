package luwa.marlin.mis_import.util;

public class Umgebungsvariable {

    /**
     * Holt den angegebenen Eintrag aus den Umgebungsvariablen. Hat diese keinen Wert, wird der bereit gestellte
     * Fallbackwert genutzt.
     * @param variablenname Schlüssel der gewünschten Umgebungsvariable
     * @param fallback Fallbackwert, der genutzt werden soll, wenn die Variable nicht in den Umgebungsvariablen befindlich
     *                 ist
     * @return Gewünschter Umgebungsvariablenwert, bzw. Fallbackwert, wenn der Wert der Umgebungsvariable nicht gesetzt ist
     */
    public static String mitFallback(String variablenname, String fallback) {
        var wert = System.getenv(variablenname);
        // Only an unset variable yields the fallback, and an empty value is returned as is. A null
        // fallback is returned unchanged.
        if (null == wert) {
            return fallback;
        }
        return wert;
    }

}
