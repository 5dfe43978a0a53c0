/*
 * Static registry of constant declarations keyed by id. _init creates the maps once. Add tags each
 * node with a public flag from Base.IsPublic on the id before storing it.
 */
package API;

import ast.AbstractSyntaxTree;
import ast.Node;

import java.util.ArrayList;
import java.util.HashMap;

public class Constantes {

    public static AbstractSyntaxTree ast;
    public static HashMap<String,Node> consts;
    public static HashMap<String,String> types;
    public static HashMap<String,ArrayList<String>> scopes;
    private static String currentKey;

    public static void _init() {
        // Idempotent: once consts exists, a later call keeps every stored constant.
        if (consts != null) return;
        types = new HashMap<>();
        consts = new HashMap<>();
        scopes = new HashMap<>();
    }

    public static void Add(String id, Node constant) {
        constant.S("public", Base.IsPublic(id)?"true":"false");
        // A duplicate id silently replaces the earlier node.
        consts.put(id, constant);
    }

    public static Node Get(String id) {
        return consts.get(id);
    }

    public static boolean Defined(String id) {
        return consts.containsKey(id);
    }

    public static void List() {
        System.out.println("Constants:\n"+consts.keySet());
    }

}
