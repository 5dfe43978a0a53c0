/*
 * Static registry of function and method definitions, plus a call-tree cursor. Add stores AST
 * nodes by id and rejects duplicates. Get falls back to DeepGet, which parses "(pkg.Type).method"
 * ids and retries with type names found under the type's node. setCurrentCall and returnCallLevel
 * move a cursor through a tree of call nodes while counting repeat calls; genCallTree roots that
 * tree at the main function. A separate lowercase family keeps parallel maps keyed by name; most
 * of its members act only for names registered through the five-argument add.
 */
package API;

import ast.AbstractSyntaxTree;
import ast.Node;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Functions {

    /**
     * Matches ids like "(pkg.Point).Len": the type needs at least one dot, so type is "pkg.Point"
     * and method is "Len".
     */
    public static Pattern TYPEANDMETHOD = Pattern.compile("\\((?<type>\\w+(\\.\\w+)+)\\)\\.(?<method>\\w+)");
    /**
     * Marks names registered by the five-argument add. Its value is always 1, and existe checks
     * membership here.
     */
    protected static HashMap<String, Integer> funcoes;
    protected static HashMap<String, HashMap<String, String>> params;
    protected static HashMap<String, Integer> numparms;
    protected static HashMap<String, HashMap<String, String>> retorno;
    protected static HashMap<String, String> escopo;
    protected static HashMap<String, Node> funcs;
    public static String FREE = "__FREE__";
    public static String NEW = "__NEW__";
    /**
     * callTree is the root of the call tree and currentCall is the cursor into it. setCurrentCall,
     * returnCallLevel and genCallTree all share both.
     */
    protected static Node callTree;
    protected static Node currentCall;
    /**
     * Per function id: 0 on first sight, then incremented once for each later setCurrentCall with
     * the same id.
     */
    protected static HashMap<String, Integer> called;
    /**
     * Keys that DeepGet is looking up through Get at the moment.
     */
    protected static HashSet<String> buscando = new HashSet<>();


    /**
     * Replaces every map. callTree and currentCall are left as they were.
     */
    public static void _init() {
        System.out.println("Inicializando API.Funcao");
        Functions.funcoes = new HashMap<>();
        Functions.params = new HashMap<>();
        Functions.numparms = new HashMap<>();
        Functions.retorno = new HashMap<>();
        Functions.escopo = new HashMap<>();
        Functions.funcs = new HashMap<>();
        Functions.called = new HashMap<>();
    }

    public static void List() {
        System.out.println("Funcoes:\n"+funcs.keySet());
    }

    public static void Add(String id, Node func) throws Exception {
        if (funcs.containsKey(id)) {
            // The error reports the "line" attribute of the node registered first.
            throw new Exception(String.format("Função ou metodo '%s' definido previamente na linha %s",id, funcs.get(id).get("line","")));
        }
        // The public flag comes from the node's name attribute, not from the registry id.
        func.S("public", Base.IsPublic(func.G("name"))?"true":"false");
        funcs.put(id, func);
    }

    public static boolean Defined(String id) {
        return funcs.containsKey(id);
    }

    public static Node Get(String id) throws Exception {

        Node n;
        if (!Defined(id)) {
            // Ids not stored directly go to DeepGet, so Get can return null.
            n = Functions.DeepGet(id);
        }else {
            n = funcs.get(id);
        }
        return n;
    }

    public static Node DeepGet(String id) throws Exception {
        Matcher matcher = TYPEANDMETHOD.matcher(id);
        String type = null;
        String method = null;
        // When the id does not match the pattern, type stays null and is still passed to
        // Tipos.Get.
        if (matcher.find()) {
            type = matcher.group("type");
            method = matcher.group("method");
        }
        Node typeNode = Tipos.Get(type);
        if (typeNode != null) {
            // Each node findAll returns for class "type" supplies a candidate type name. The first
            // candidate with a definition wins.
            for(Node e : typeNode.findAll("type","class",1)) {
                type = e.G("type");
                // O tipo vem qualificado pelo pacote; o prefixo identifica o pacote do método
                String packageName = type.split("\\.")[0];
                // Rebuilds the key from the package prefix, e.g. type "pkg.Point" and method "Len"
                // give "pkg.method.(pkg.Point).Len". This key is looked up through Get again,
                // unless it is already being looked up, as when two types name each other.
                id = packageName+".method.("+type+")."+method;
                if (!buscando.add(id)) continue;
                Node def = Functions.Get(id);
                buscando.remove(id);
                if (def != null) return def;
            }
        }

        return null;
    }

    public static boolean setCurrentCall(String function) {
        // A new node is made on every call and hung under the current cursor, which then moves to
        // it. The result is true the first time an id is seen and false on repeats, letting the
        // caller skip a body already walked.
        Node n = new Node(function);
        boolean _continue = true;
        if (!called.containsKey(function)) {
            called.put(function,0);
        }else {
            // Evita funções Multi-Invocada( A Call F, B Call F, ...)
            called.put(function,called.get(function)+1);//Chamado mais uma vez
            _continue=false; // ignorar função
        }
        if (currentCall != null) {
            currentCall.addFilho(n);
        }
        currentCall = n;
        return _continue;
    }

    public static void returnCallLevel() {
        // At the root there is no parent, so the cursor stays put and no counts are recorded.
        if (currentCall.parent != null) {
            String longid = currentCall.getText();
            if (currentCall.closest(longid,"value") != null) currentCall.S("recursive","t");
            // Stores how many extra times this id was called before stepping the cursor back to
            // the parent.
            currentCall.set("multi_calls",called.get(longid));
            currentCall = currentCall.parent ;
        }
    }

    public static void printCallTree() {
        if (callTree != null) System.out.println(callTree.stringfy());
    }

    public static Node getCallTree() {
        return callTree;
    }

    public static void genCallTree(AbstractSyntaxTree ast) throws Exception {
        Node main = ast.getMain();
        String id = main.getText();
        // This registers main in called. The node it creates is then replaced by a fresh root that
        // becomes both callTree and the cursor.
        Functions.setCurrentCall(id);
        callTree = new Node(id);
        currentCall = callTree;
        // Each call node under main's stmts is only printed here.
        for(Node call : main.find("stmts").findAll("call","class")) {
            System.out.println("GenCallTree:"+call.getText());
        }

        // The cursor is at the root, so this leaves it unchanged.
        returnCallLevel();
    }


    /**
     * Adiciona uma nova função
     */
    public static void add(String nome, HashMap<String, String> tipoRetorno, HashMap<String, String> paramsList, String escopo, Node func) {
        // funcoes must be filled first, because params and escopo store only when existe(nome) is
        // already true.
        Functions.funcoes.put(nome, 1);
        Functions.retorno.put(nome, tipoRetorno);
        Functions.funcs.put(nome, func);
        Functions.params(nome, paramsList);
        Functions.escopo(nome, escopo);
    }

    public static void add(String nome, Node func) {
        // Stores only in funcs, so existe stays false for this name and function(nome) returns
        // null.
        Functions.funcs.put(nome, func);
    }


    public static boolean existe(String nome) {
        return Functions.funcoes.containsKey(nome);
    }

    public static HashMap<String, String> retorno(String nome) {
        return Functions.existe(nome) ? Functions.retorno.get(nome) : null;
    }

    protected static int numParams(String nome, int num) {
        if (Functions.existe(nome)) {
            Functions.numparms.put(nome, num);
            return num;
        }
        return -1;
    }

    public static int numParams(String nome) {
        // The count comes from the stored params map's size, not from numparms.
        return Functions.existe(nome) ? Functions.params.get(nome).size() : -1;
    }

    public static HashMap<String, String> params(String nome) {
        return Functions.existe(nome) ? Functions.params.get(nome) : null;
    }

    public static void params(String nome, HashMap<String, String> paramsList) {
        if (Functions.existe(nome)) {
            Functions.params.put(nome, paramsList);
            // Also records the parameter count in numparms through the protected overload.
            Functions.numParams(nome, paramsList.size());
        }
    }

    public static void escopo(String nome, String escpo) {
        if (Functions.existe(nome)) {
            Functions.escopo.put(nome, escpo);
        }
    }

    public static String escopo(String nome) {
        // Unknown names give an empty string rather than null.
        return Functions.existe(nome) ? Functions.escopo.get(nome) : "";
    }

    /**
     * Retorna a função num formato hunamizado aceitável para StdOut.
     * @param nome Nome da função a ser retornado o formato humanizado.
     * @return String no formato humanizado.
     */
    public static String toString(String nome) {
        String sparams = "";
        // Requires nome to be registered through the five-argument add. Its params map is read
        // directly, and the existe result is not used.
        Functions.existe(nome);
        for (Map.Entry<String, String> entry : Functions.params.get(nome).entrySet()) {
            String varNome = entry.getKey();
            String tipo = entry.getValue();
            // Each parameter is rendered as "type,name;", e.g. {x:int} gives "int,x;".
            sparams += tipo + "," + varNome + ";";
        }

        return "Nome[" + nome + "]numParametros[" + Functions.numParams(nome) + "]params[" + sparams + "]return[" + Functions.retorno(nome) + "]";
    }

    /**
     * Pega a definição da função registrada
     * @param nome nome da função procurada
     * @return A AST da função
     */
    public static Node function(String nome) {
        return Functions.existe(nome) ? Functions.funcs.get(nome) : null;
    }


}
