/*
 * Regras comuns aos registros de simbolos.
 */
package API;

public class Base {

    /**
     * Um nome e publico quando o seu ultimo segmento comeca com letra maiuscula, e.g. main.Print e
     * Print sao publicos, main.print nao.
     */
    public static boolean IsPublic(String id) {
        String[] parts = id.split("\\.");
        String name = parts.length > 0 ? parts[parts.length - 1] : "";
        return !name.isEmpty() && Character.isUpperCase(name.charAt(0));
    }
}
