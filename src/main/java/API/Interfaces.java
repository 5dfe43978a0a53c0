/*
 * Static registry of interface declaration nodes keyed by id. Add sets each node's public flag
 * from Base.IsPublic on the id and overwrites any earlier entry with that id. _init replaces the
 * map, dropping every earlier entry.
 */
package API;

import ast.Node;

import java.util.HashMap;

public class Interfaces {

    protected static HashMap<String, Node> interfaces;

    public static void _init() {
        System.out.println("Inicializando API.Interfaces");
        Interfaces.interfaces = new HashMap<>();
    }

    public static Node Get(String id) {
        return interfaces.get(id);
    }

    public static boolean Defined(String id) {
        return interfaces.containsKey(id);
    }

    public static void Add(String id, Node interfac) {
        interfac.S("public", Base.IsPublic(id)?"true":"false");
        interfaces.put(id, interfac);
    }

    public static void List() {
        System.out.println("Interfaces:\n"+interfaces.keySet());
    }

}
