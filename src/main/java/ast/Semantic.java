/*
 * Walks the syntax tree depth-first from its root and checks each node according to its "class"
 * attribute. Type names are checked against Tipos, variable references and indexes against
 * Variaveis, and assignments and calls against the declarations in Functions. Most problems are
 * recorded through the inherited AddError as Instruction records with class, msg, line and col, so
 * analysis continues after them. The node under check is held in the static current, set just
 * before visitNode, and every check method reads it rather than taking a parameter. A wrong count
 * in CheckAssign, or any other exception, propagates out of Execute and stops the walk.
 */
package ast;

import API.Functions;
import API.Instruction;
import API.Tipos;
import API.Variaveis;

import common.Log;

import java.util.ArrayList;
import java.util.Stack;

public class Semantic extends Log {

    protected Stack<String> escopoStack = new Stack<>();
    protected AbstractSyntaxTree ast;
    /**
     * Static, so it is shared by every Semantic instance, and it is overwritten at each visit.
     */
    protected static Node current;
    
    public Semantic() {
    }

    public Semantic(AbstractSyntaxTree syntaxTree) {
        ast = syntaxTree;
    }

    /**
     * Needs the tree given to the one-argument constructor; the no-argument constructor leaves ast
     * null.
     */
    public Semantic Execute() throws Exception {
        _analise(ast.root);
        return this;
    }

    // Visits the node and then recurses into its children depth-first
    protected void _analise(Node n) throws Exception {
        if (null == n) {
            return;
        }

        // Pre-order: the parent is checked before its children, and current is not restored
        // afterwards, so once this returns it holds the last node visited.
        current = n;
        String s = current.G("class");
        switch (s) {
            default:
                visitNode();
                if (!n.childrens.isEmpty()) {
                    for (Node n2 : n.childrens) {
                        _analise(n2);
                    }
                }
        }
    }

    /**
     * Only "type", "selector", "def.assign" and "call" are checked; "dec.const", "dec.type" and
     * all other classes pass through with no check.
     */
    protected void visitNode() throws Exception {
        switch(current.G("class")) {
            case "type":
                CheckType();
            break;
            case "selector":
                CheckSelector();
            break;
            case "def.assign":
                CheckAssign();
            break;
            case "call":
                CheckCall();
            break;
            case "dec.const":
            case "dec.type":
            default:
        }
    }

    protected void CheckType() {
        String type = current
            .G("type");
        if(
            !Tipos.Primitive(type) &&
            !Tipos.Defined(type)
        ) {
            AddError(
                new Instruction()
                .S("class", "Type")
                .S("msg", String.format("Tipo '%s' não definido", type))
                .S("line", current.G("line"))
                .S("col", current.G("col"))
            );
        }
    }

    /**
     * Anything thrown inside is turned into one "Type" error at current's line and column, so each
     * selector reports at most its first problem.
     */
    protected void CheckSelector() {
        try {
            String type;
            switch(current.G("subclass")) {
                case "operand":
                    // Literal operands (classType "value") are skipped; other names must be known
                    // to Variaveis.
                    if(
                        !current.eq("classType", "value") &&
                        Variaveis.Get(current.getText()) == null
                    ) throw new Exception(
                        "Variavel " + current.getText() + " não definida"
                    );
                break;
                case "selector":
                    type = Variaveis.TypeOf(current.G("value"));
                    if (type.equals("undefined")) throw new Exception(
                        "Variavel " + current.getText() + " não definida"
                    );
                break;
                case "index":
                    String varname = current.G("value");
                    type = Variaveis.TypeOf(varname);
                    if (type.equals("undefined")) throw new Exception(
                        "Variavel " + current.getText() + " não definida"
                    );
                    Node var = Variaveis.Get(varname);
                    ArrayList<Node> indexesCall = new ArrayList<Node>(current.childrens());
                    // The declared variable's children are taken as its dimensions and paired in
                    // order with the access's indices. More indices than dimensions fails at once,
                    // and fewer fails inside the loop once the access list runs out, so the counts
                    // must match.
                    ArrayList<Node> indexesDecl = var.childrens();
                    if(indexesCall.size() > indexesDecl.size()) throw new Exception(
                        "Variavel " + current.getText() + " não aceita acesso indexado"
                    );
                    for (Node idec : indexesDecl) {
                        if (indexesCall.isEmpty()) throw new Exception(
                            "Variavel " + current.getText() + " não aceita acesso indexado"
                        );
                        Node ical = indexesCall.remove(0);
                        // Indices or declared sizes that are not numbers are skipped; a numeric
                        // index must stay below a numeric declared size, e.g. size 10 accepts 9
                        // and rejects 10.
                        if (!ical.isNumber("value") || !idec.isNumber("value")) continue;
                        int icallval = ical.getInt("value");
                        int idecval = idec.getInt("value");
                        if(idec.isNumber("value") && icallval >= idecval) throw new Exception(
                            String.format("Index ['%s'] fora do intervalo ['%s'] em %s", icallval, idecval, current.getText())
                        );
                    }
                break;
            }
        } catch(Exception e) {
            AddError(
                new Instruction()
                .S("class", "Type")
                .S("msg", e.getMessage())
                .S("line", current.G("line"))
                .S("col", current.G("col"))
            );
        }
    }

    /**
     * Child 0 holds the destinations and child 1 the assigned expressions. A call adds one type
     * per entry in its function's "dec.return", or none if there is none, and any other expression
     * adds its own type. For a, b = f() with f returning int and float, the list is [int, float].
     * A call to an undeclared function leaves the assignment unchecked.
     */
    protected void CheckAssign() throws Exception {
        ArrayList<String> returns = new ArrayList<String>();
        for(Node attrib : current.childrens().get(1).childrens()) {
            switch(attrib.Class()) {
                case "call":
                    Node f = Functions.Get(attrib.getText());
                    // An undeclared function is reported by CheckCall when its node is visited.
                    if (f == null) return;
                    Node funcret = f.find("dec.return");
                    if(funcret != null) {
                        for(Node r : funcret.childrens()) {
                            returns.add(r.G("type"));
                        }
                    }
                    break;
                default:
                    returns.add(attrib.G("type"));
            }
        }
        ArrayList<Node> dsts = current.childrens().get(0).childrens();
        // A count mismatch is thrown rather than recorded, so it ends the whole analysis.
        if(dsts.size() != returns.size()) throw new Exception(
            String.format("Atribuição incompativel. Esperando %d e atribuido %d", dsts.size(), returns.size())
        );
        int i = 0;
        for(Node dst : dsts) {
            String attrib = returns.get(i++);
            String typedst = typeoOf(dst);
            if(!typedst.equals(attrib)) {
                AddError(
                    new Instruction()
                    .S("class", "Assing")
                    .S("msg" ,String.format("Tipo atribuição '%s' diferente do esperado '%s'", attrib, typedst))
                    .S("line", current.G("line"))
                    .S("col", current.G("col"))
                );
            }
        }
    }

    /**
     * Fills an empty "type" from Variaveis and stores it on the node, so later reads skip the
     * lookup.
     */
    protected String typeoOf(Node n) throws Exception {
        if(n.eq("type", "")) {
            n.S("type", Variaveis.TypeOf(n.getText()));
        }
        return n.G("type");
    }

    protected void CheckCall() throws Exception {
        Node function = Functions.Get(current.getText());
        if(function == null) {
            AddError(
                new Instruction()
                .S("class", "Call")
                .S("msg", String.format("A função '%s' não foi definida", current.getText()))
                .S("line", current.G("line"))
                .S("col", current.G("col"))
            );
            return;
        }
        // Arguments are searched at any depth in the function. Each declaration adds its type once
        // per name in its "ids" child, with "&" in front when a pointer is declared, so "a, b int"
        // gives [int, int].
        ArrayList<Node> argumentsDelc = function.findAll("argument", "class");
        ArrayList<String> argsDelc = new ArrayList<String>();
        for(Node args: argumentsDelc){
            Node t = args.find("type");
            String type = t.G("type");
            String pointer = t.G("pointer");
            for(int i = 0; i < args.find("ids").childrens().size(); i++) {
                argsDelc.add((pointer.equals("") ? "" : "&") + type);
            }
        }
        Node argumentsCall = current.find("arguments");
        // Without an "exprs" child the call is counted as having zero arguments.
        argumentsCall = argumentsCall.find("exprs");
        ArrayList<String> argsCall = new ArrayList<String>();
        if(argumentsCall != null) {
            for(Node argCall: argumentsCall.childrens()) {
                String prefix = "";
                // Call arguments taken by address or marked "*" get the same "&" prefix, so they
                // compare equal to pointer parameters.
                if(argCall.eq("subclass", "address") || argCall.eq("pointer", "*")){
                    prefix = "&";
                }
                argsCall.add(prefix +argCall.G("type"));
            }
        }
        int argsDeclCount = argsDelc.size();
        int argsCallCount = argsCall.size();
        if(argsCallCount != argsDeclCount) {
            AddError(
                new Instruction()
                    .S("class", "Call")
                    .S("msg", String.format("Chamada incompativel. Numero de parametros de chamada é '%s' e o esperado é '%s'", argsCallCount, argsDeclCount))
                    .S("line", current.G("line"))
                    .S("col", current.G("col"))
            );
        } else {
            // Types are compared by position only when the counts agree. i is incremented before
            // formatting, so the message reports 1-based parameter numbers.
            int i = 0;
            for(String declType : argsDelc) {
                String callType = argsCall.get(i++);
                if(!declType.equals(callType)){
                    AddError(
                        new Instruction()
                        .S("class", "Call")
                        .S("msg", String.format("Chamada incompativel. O parâmetro %s é do tipo '%s' e o esperado é '%s'", i, callType, declType))
                        .S("line", current.G("line"))
                        .S("col", current.G("col"))
                    );
                }
            }
        }
    }
}
