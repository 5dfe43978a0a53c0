/*
 * Static table of package imports mapping alias to path. Load asks the compiler to load a package
 * at most once per alias and reports whether the alias was imported at all. The maps are created
 * in the static initializer, so _init only has to set the compiler before any Load.
 */
package API;

import compiler.IvannosysCompiler;

import java.util.HashMap;

public class Imports {

    protected static HashMap<String, String> imports;
    protected static HashMap<String, Boolean> loaded;
    protected static HashMap<String, Boolean> used;
    protected static IvannosysCompiler compiler;

    static {
        imports = new HashMap<>();
        loaded = new HashMap<>();
        used = new HashMap<>();
    }

    public static void _init(IvannosysCompiler compiler) {
        Imports.compiler = compiler;
    }

    public static void add(String path) {
        Imports.add(path,"");
    }

    public static boolean Load(String alias) throws Exception {
        if (!imports.containsKey(alias)) return false;
        // loaded keeps a second Load of the same alias from loading the package again.
        if (!loaded.containsKey(alias)) {
            compiler.LoadPackage(alias, imports.get(alias));
            loaded.put(alias,true);
        }
        return true;
    }

    public static void add(String path,String alias) {
        // The default alias is the last path segment, e.g. "lib/io" gives "io".
        if (alias.equals("")) {
            String[] parts = path.split("/");
            alias = parts[parts.length-1];
        }
        // The first path registered under an alias wins; later ones are ignored.
        if (!imports.containsKey(alias)) {
            imports.put(alias, path);
        }
    }

    public static HashMap<String, String> imports() {
        return Imports.imports;
    }

}
