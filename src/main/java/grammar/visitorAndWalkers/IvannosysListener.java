/*
 * Builds the compiler's syntax tree while an ANTLR walk visits a source file's parse tree, and
 * registers declared variables, constants, types, functions, methods and interfaces in the
 * Variaveis, Tipos, Functions and Interfaces registries. Most enter callbacks create a node with
 * astSetCurrentNode, which makes it the tree's current node, and the matching exit callback calls
 * astReturnLevel, so enters and exits must stay paired for the cursor to end where it began.
 * scopeStack holds dotted scope names that qualify variable names, and packageNames holds the
 * package being walked. Declarations are completed and registered on exit, once their child nodes
 * exist.
 */
package grammar.visitorAndWalkers;

import API.Functions;
import API.Imports;
import API.Instruction;
import API.Interfaces;
import API.Tipos;
import API.Utils;
import API.Variaveis;

import ast.AbstractSyntaxTree;
import ast.Node;

import common.Log;

import compiler.IvannosysCompiler;

import grammar.IvannosysGrammarBaseListener;
import grammar.IvannosysGrammarParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IvannosysListener extends IvannosysGrammarBaseListener {

    /**
     * Single counter shared by __functionName__ and __uniq__, so anonymous functions and for, if
     * and switch nodes draw names from one sequence, e.g. anonymous.0 followed by for_1.
     */
    protected int uniq = 0;
    protected int InsideType;
    /**
     * True from enterDef_switch until the next exitDef_switch.
     */
    protected boolean insideSwitch = false;
    /**
     * Collects declaration and call errors as Instruction records with class, msg, line and col;
     * Error() hands this log out.
     */
    protected Log errors;
    /**
     * Shared tree from AbstractSyntaxTree.getAbstractSyntaxTree(); every ast* helper below reads
     * or moves its current-node cursor.
     */
    protected AbstractSyntaxTree ast;

    protected IvannosysCompiler compiler;

    /**
     * Each entry is a full dotted path built by setEscopo, e.g. pushing main then f gives main and
     * main.@f; the top prefixes variable names.
     */
    protected Stack<String> scopeStack = new Stack();
    /**
     * Holds the package::package string that astBaseSet stamps as the file attribute on nodes.
     */
    protected Stack<String> scopeFile = new Stack();
    /**
     * The top decides whether primitive values and operands build their own nodes; primary
     * expressions push false until they exit, so their inner tokens are not emitted twice.
     */
    protected LinkedList<Boolean> ReadId = new LinkedList();

    /**
     * Maps each import alias to its path; enterPrimary_expr checks its keys to tell
     * package-qualified calls from method calls on variables.
     */
    protected HashMap<String, String> packages = new HashMap();
    protected LinkedList<String> TypePath;
    /**
     * Stack of package names opened by enterInit; its top qualifies type, function and interface
     * names.
     */
    protected LinkedList<String> packageNames = new LinkedList();

    /**
     * ReadId is seeded with true because enterPrimitive_value and enterOperand peek it before any
     * primary expression has pushed a value.
     */
    public IvannosysListener(IvannosysCompiler comp) throws Exception {
        this.ast = AbstractSyntaxTree.getAbstractSyntaxTree();
        this.compiler = comp;
        errors = new Log();
        ReadId.push(true);
    }

    /**
     * Returns the error log filled during the walk.
     */
    public Log Error() {
        return errors;
    }

    /**
     * Stores the build tag with the list of its identifiers as a compile parameter, e.g. a tag
     * followed by IDs a and b becomes that tag mapped to [a, b].
     */
    @Override
    public void enterBuild_stmt(IvannosysGrammarParser.Build_stmtContext ctx) {
        String tag = ctx.buildtag().getText();
        ArrayList<String> values = new ArrayList();
        for (TerminalNode id : ctx.ID()) {
            values.add(id.getText());
        }
        ast.getCompileParams().addList(tag, values);

        super.enterBuild_stmt(ctx);
    }

    /**
     * Opens a package: pushes its name and scope, attaches a package node under the root, then
     * builds an imports node from the import clauses.
     */
    @Override
    public void enterInit(IvannosysGrammarParser.InitContext ctx) {
        packageNames.push(ctx.ID().getText());
        String scope = packageNames.peek();
        this.setEscopo(scope);
        Node root = ast.getRoot();
        // Moving the cursor to the root first makes the package node a child of the root wherever
        // a previous walk left the cursor.
        ast.Current(root);
        ast.setNode(new Node(packageNames.peek()).S("class", "package"));

        // The file entry must be pushed before astBaseSet below, which peeks scopeFile and would
        // throw on an empty stack.
        scopeFile.push(scope + "::" + ctx.ID().getText());

        this.astBaseSet(ctx);
        List<IvannosysGrammarParser.ImportsContext> imps = ctx.imports();
        // An imports node is created only when imports exist; astReturnLevel at the end puts the
        // cursor back on the package node so later declarations attach to it.
        if (imps.size() > 0) {
            Node imports = astSetCurrentNode("imports", ctx);
            imports.S("class", "imports");
            for (IvannosysGrammarParser.ImportsContext imp : imps) {
                for (IvannosysGrammarParser.Import_partContext impPart : imp.import_part()) {
                    // Quotes are stripped and the last path segment becomes the default name, e.g.
                    // "lib/io" yields default io, which is also the alias when no ID is given.
                    String path = impPart.T_STRING().getText().replaceAll("\"", "");
                    String[] parts = path.split("/");
                    String defaultname = parts[parts.length - 1];
                    String alias;
                    if (impPart.ID() != null) {
                        alias = impPart.ID().getText().replaceAll("\"", "");
                    } else {
                        alias = defaultname;
                    }
                    // A later import with the same alias replaces the path in the map, while each
                    // import still gets its own child node.
                    packages.put(alias, path);
                    imports.addFilho(new Node(alias).S("path", path).S("default", defaultname));
                }
            }
            this.astReturnLevel();
        }

        super.enterInit(ctx);
    }

    /**
     * Closes the package opened by enterInit: leaves its node and pops the scope and file entries
     * that enterInit pushed.
     */
    @Override
    public void exitInit(IvannosysGrammarParser.InitContext ctx) {
        this.astReturnLevel();
        this.ast.Back();
        this.scopeStack.pop();
        this.scopeFile.pop();
        // The four registries' List methods run only when the package being closed is main.
        if (packageNames.peek().equals("main")) {
            Tipos.List();
            Variaveis.List();
            Functions.List();
            Interfaces.List();
        }

        // Popped last because the main check above peeks it.
        packageNames.pop();
        super.exitInit(ctx);
    }

    @Override
    public void enterNewstmt(IvannosysGrammarParser.NewstmtContext ctx) {
        this.astSetCurrentNode("new", ctx);
        this.astSetAtributo("class", "new");
        super.enterNewstmt(ctx);
    }

    @Override
    public void exitNewstmt(IvannosysGrammarParser.NewstmtContext ctx) {
        // Size defaults to 1 when no integer literal is given, e.g. a literal 8 adds child 8.
        String size = "1";
        if (ctx.T_INTEIRO() != null) {
            size = ctx.T_INTEIRO().getText();
        }
        this.astAddChildren(size);
        this.astReturnLevel();
        super.exitNewstmt(ctx);
    }

    @Override
    public void enterFallthroughStmt(IvannosysGrammarParser.FallthroughStmtContext ctx) {
        astSetCurrentNode("fallthrough", ctx).S("class", "fallthrough.stmt");
        super.enterFallthroughStmt(ctx);
    }

    @Override
    public void exitFallthroughStmt(IvannosysGrammarParser.FallthroughStmtContext ctx) {
        astReturnLevel();
        super.exitFallthroughStmt(ctx);
    }

    @Override
    public void enterDelete(IvannosysGrammarParser.DeleteContext ctx) {
        this.astSetCurrentNode("delete", ctx);
        this.astSetAtributo("class", "delete");
        super.enterDelete(ctx);
    }

    @Override
    public void exitDelete(IvannosysGrammarParser.DeleteContext ctx) {
        this.astReturnLevel();
        super.exitDelete(ctx);
    }

    @Override
    public void enterDec_var_part(IvannosysGrammarParser.Dec_var_partContext ctx) {
        // The node's ids, type and exprs children are filled by child rules and read by DeclVar on
        // exit.
        this.astSetCurrentNode("dec.var", ctx);
        this.astSetAtributo("class", "dec.var");
        super.enterDec_var_part(ctx);
    }

    @Override
    public void exitDec_var_part(IvannosysGrammarParser.Dec_var_partContext ctx) {
        try {
            // Runs only after the whole declaration subtree has been built, since DeclVar reads
            // the finished ids, type and exprs children.
            this.DeclVar(ctx, astCurrent());
            this.astReturnLevel();
            super.exitDec_var_part(ctx);
        } catch (Exception ex) {
            Logger.getLogger(IvannosysListener.class.getName()).log(Level.SEVERE, null, ex);
            this.astReturnLevel();
        }
    }

    /**
     * Gives every identifier under node's ids child a type, array shape and scoped name, and
     * registers it in Variaveis. It first builds parallel lists types and indexes, one entry per
     * declared value, then pairs the i-th entry with the i-th identifier; if fewer types than
     * identifiers were collected, types.get throws and the exception reaches the caller.
     */
    protected void DeclVar(ParserRuleContext ctx, Node node) throws Exception {
        int i = 0;
        Node exprs = node.find("exprs");
        Node type = node.find("type");
        ArrayList<String> types = new ArrayList();
        ArrayList<Node> ids = node.find("ids").childrens();
        ArrayList<ArrayList<Node>> indexes = new ArrayList();

        // With an explicit type, every identifier gets the type name and the type node's index
        // children as its dimensions.
        if (type != null) {
            String t = type.G("type");
            for (int k = 0; k < ids.size(); k++) {
                types.add(t);
                indexes.add(type.childrens());
            }
        } else {

            // Without a type, entries come from the initializer expressions in source order.
            for (Node e : exprs.childrens()) {
                switch (e.Class()) {
                    case "call":
                        try {
                            // A call contributes one entry per return value of the called
                            // function, read from its dec.return node, so two return values can
                            // fill two identifiers.
                            Node def = Functions.Get(e.getText());
                            for (Node rt : def.find("dec.return").childrens()) {
                                types.add(rt.G("type"));
                                indexes.add(new ArrayList());
                            }
                        } catch (Exception ex) {

                            this.errors.AddError(new Instruction()
                                    .S("class", "Call")
                                    .S("msg", ex.getMessage())
                                    .S("line", ctx.getStart().getLine())
                                    .S("col", ctx.getStart().getCharPositionInLine())
                            );
                        }
                        break;
                    case "literal":
                        // An array literal contributes one dimension equal to its element count
                        // and the type of its first element, e.g. three elements of int give
                        // dimension 3 and type int; other literals add nothing.
                        if (e.eq("subclass", "array")) {
                            ArrayList<Node> indc = new ArrayList();
                            indexes.add(indc);
                            indc.add(new Node("" + e.find("exprs").childrens().size()));
                            types.add(e.find("exprs").childrens().get(0).G("type"));
                        }
                        break;
                    default:
                        // Any other expression contributes its own type and no dimensions.
                        types.add(e.G("type"));
                        indexes.add(new ArrayList());
                }
            }
        }

        for (Node var : node.find("ids").childrens()) {
            String varname = this.scopeStack.peek() + "." + var.getText();
            String t = types.get(i);
            var.S("type", t)
                    .S("value", varname)
                    .S("class", "ID")
                    .S("array", "" + (indexes.get(i).size() > 0))
                    .S("array_size", "" + this.ArraySize(indexes.get(i))).copy("pointer", type);
            Node variable = new Node()
                    .S("global", "" + (this.scopeStack.peek().split("\\.").length == 1))
                    .S("name", var.getText())
                    .S("class", "selector")
                    .S("subclass", "operand");
            variable.copy("type,value,pointer,array,array_size", var);
            this.astBaseSet(ctx, variable);
            // The registered entry's children are the dimension nodes that ArraySize multiplied.
            variable.childrens = indexes.get(i);
            try {
                Variaveis.Add(varname, variable);
            } catch (Exception e) {
                this.errors.AddError(new Instruction()
                        .S("class", "Decl.Var")
                        .S("msg", e.getMessage())
                        .S("line", ctx.getStart().getLine())
                        .S("col", ctx.getStart().getCharPositionInLine())
                );
            }
            i++;
        }
    }

    /**
     * Multiplies the numeric value attributes of the index nodes and counts any non-numeric index
     * as 1; an empty list gives 1, [3][4] gives 12, and [3][N] with N unresolved gives 3.
     */
    protected String ArraySize(ArrayList<Node> indexes) throws Exception {
        int result = 1;
        for (Node index : indexes) {
            int v;
            if (index.isNumber("value")) {
                v = index.getInt("value");
            } else {
                v = 1;
            }
            result *= v;
        }
        return "" + result;
    }

    @Override
    public void enterExpression_list(IvannosysGrammarParser.Expression_listContext ctx) {
        // DeclVar locates this node by its name exprs.
        this.astSetCurrentNode("exprs", ctx);
        this.astSetAtributo("class", "exprs");
        super.enterExpression_list(ctx);
    }

    @Override
    public void exitExpression_list(IvannosysGrammarParser.Expression_listContext ctx) {
        this.astReturnLevel();
        super.exitExpression_list(ctx);
    }

    @Override
    public void enterDec_const_part(IvannosysGrammarParser.Dec_const_partContext ctx) {
        // The const node gets the identifier as its first child, so the value expression built
        // afterwards becomes the second child.
        this.astSetCurrentNode("const", ctx);
        this.astSetAtributo("class", "dec.const");
        this.astBaseSet(ctx);
        Node label = new Node(ctx.ID().getText());
        label.S("class", "ID");
        this.astAddChildren(label);
        super.enterDec_const_part(ctx);
    }

    @Override
    public void exitDec_const_part(IvannosysGrammarParser.Dec_const_partContext ctx) {
        // Reads the label from child 0 and the value from child 1, copies name, type and value
        // text onto the node, and registers it under the current scope.
        this.astBaseSet(ctx);
        Node node = this.astCurrent().S("constant", "true");
        ArrayList<Node> childrens = node.childrens();
        String id = childrens.get(0).getText();
        Node value = childrens.get(1);
        node.S("name", id)
                .S("type", value.G("type"))
                .S("value", value.getText());
        try {
            Variaveis.Add(this.scopeStack.peek() + "." + id, node);
        } catch (Exception e) {
            this.errors.AddError(new Instruction()
                    .S("class", "Import")
                    .S("msg", e.getMessage())
                    .set("line", ctx.getStart().getLine())
                    .set("col", ctx.getStart().getCharPositionInLine())
            );
        }
        this.astReturnLevel();
        super.exitDec_const_part(ctx);
    }

    /**
     * Maps the literal kind to its type name; any other kind of primitive gives undefined.
     */
    public String getTypeOfPrimitive(IvannosysGrammarParser.Primitive_valueContext ctx) {
        if (ctx.T_BOOL_FALSE() != null || ctx.T_BOOL_TRUE() != null) {
            return Tipos.BOOLEAN;
        } else if (ctx.T_CHAR() != null) {
            return Tipos.CHAR;
        } else if (ctx.T_INTEIRO() != null) {
            return Tipos.INTEGER;
        } else {
            return "undefined";
        }
    }

    @Override
    public void enterPrimitive_value(IvannosysGrammarParser.Primitive_valueContext ctx) {
        // Inside a primary expression the literal is already covered by that node, so no child is
        // built.
        if (!ReadId.peek()) {
            return;
        }
        String classe = "";
        String type = "";
        String subclasse = "";
        if (ctx.T_BOOL_FALSE() != null || ctx.T_BOOL_TRUE() != null) {
            type = Tipos.BOOLEAN;
            classe = "value";
            subclasse = "boolean";
        } else if (ctx.T_CHAR() != null) {
            type = Tipos.CHAR;
            classe = "value";
            subclasse = "char";
        } else if (ctx.T_INTEIRO() != null) {
            type = Tipos.INTEGER;
            classe = "value";
            subclasse = "integer";
        } else {
            System.out.println("Error tipo desconhecido");
            return;
        }
        // The node is named by the literal's text, e.g. 42 gives a node named 42 with subclass
        // integer.
        this.astSetCurrentNode(ctx.getText(), ctx);
        this.astSetAtributo("type", type);
        this.astSetAtributo("class", classe);
        this.astSetAtributo("subclass", subclasse);
        this.astBaseSet(ctx);
        super.enterPrimitive_value(ctx);
    }

    @Override
    public void exitPrimitive_value(IvannosysGrammarParser.Primitive_valueContext ctx) {
        // Mirrors the check in enterPrimitive_value so node creation and return stay paired.
        if (!ReadId.peek()) {
            return;
        }
        this.astReturnLevel();
        super.exitPrimitive_value(ctx);
    }

    @Override
    public void enterType(IvannosysGrammarParser.TypeContext ctx) {
        // Type node whose type attribute is set on exit once child rules have added index and
        // pointer information.
        this.astSetCurrentNode("type", ctx);
        this.astBaseSet(ctx);
        this.astSetAtributo("class", "type");
        super.enterType(ctx);
    }

    @Override
    public void exitType(IvannosysGrammarParser.TypeContext ctx) {
        // Qualifies non-primitive names: a bare Point in package main becomes main.Point, while a
        // dotted name from another package loads that package through Imports.Load.
        String typename = ctx.ltype;
        if (!Tipos.Primitive(typename)) {
            if (typename.indexOf(".") < 0) {
                typename = packageNames.peek() + "." + typename;
            } else {
                String[] parts = typename.split("\\.");
                if (!parts[0].equals(packageNames.peek())) {
                    try {
                        Imports.Load(parts[0]);
                    } catch (Exception ex) {
                        Logger.getLogger(IvannosysListener.class.getName()).log(Level.SEVERE, null, ex);
                        this.astReturnLevel();
                        return;
                    }
                    // If the package's imports node has a child named as the type's package alias,
                    // the alias is replaced with that import's default name.
                    Node imports = this.ast.getPackage(packageNames.peek()).find("imports");
                    if (imports != null) {
                        Node impt = imports.find(parts[0]);
                        if (impt != null) {
                            typename = impt.G("default") + "." + parts[1];
                        }
                    }
                }
            }
        }

        Node type = this.astCurrent().S("type", typename);
        ArrayList<Node> indexes = new ArrayList();
        // Only index children are kept, so a type like [4]int keeps child 4 and DeclVar reads the
        // dimensions from the children.
        for (Node x : type.childrens()) {
            if (x.eq("class", "index")) {
                indexes.add(x);
            }
        }
        type.childrens = indexes;
        this.astReturnLevel();
        super.exitType(ctx);
    }

    @Override
    public void enterIndexedType(IvannosysGrammarParser.IndexedTypeContext ctx) {
        // Adds an index child to the current type node without changing the cursor; exitType keeps
        // it because of its index class.
        if (ctx.index() != null) {
            String val = ctx.index().expression().getText();
            // A non-numeric size is looked up as a constant only under the current scope prefix,
            // e.g. N becomes 4 after const N = 4 in the same scope; if no entry is found the raw
            // text stays and ArraySize counts it as 1.
            if (!Utils.isNumber(val)) {
                Node constante = Variaveis.Get(scopeStack.peek() + "." + val);
                if (constante != null) {
                    val = constante.G("value");
                }
            }
            this.astAddChildren(val).S("class", "index");
        }
        super.enterIndexedType(ctx);
    }

    @Override
    public void enterTypename(IvannosysGrammarParser.TypenameContext ctx
    ) {
        // Marks the enclosing type node as a pointer; DeclVar and exitReceive_type copy this
        // attribute onto variables.
        if (ctx.R_OP_AST() != null) {
            this.astSetAtributo("pointer", "*");
        }
        super.enterTypename(ctx);
    }

    @Override
    public void exitTypename(IvannosysGrammarParser.TypenameContext ctx
    ) {
        super.exitTypename(ctx);
    }

    @Override
    public void enterDef_type(IvannosysGrammarParser.Def_typeContext ctx
    ) {
        // Type declaration node named by its identifier; the type description is built beneath it.
        this.astSetCurrentNode(ctx.ID().getText(), ctx);
        this.astSetAtributo("class", "dec.type");
        this.astBaseSet(ctx);
        super.enterDef_type(ctx);
    }

    @Override
    public void exitDef_type(IvannosysGrammarParser.Def_typeContext ctx
    ) {
        Node defType = this.astCurrent();
        try {
            // Registered as package.Name, e.g. main.Point, the form exitType produces for
            // references to it.
            Tipos.Add(packageNames.peek() + "." + defType.getText(), defType);
        } catch (Exception e) {
            this.errors.AddError(new Instruction()
                    .S("class", "Import")
                    .S("msg", e.getMessage())
                    .S("line", ctx.getStart().getLine())
                    .S("col", ctx.getStart().getCharPositionInLine())
            );
        }
        this.astReturnLevel();
        super.exitDef_type(ctx);
    }

    @Override
    public void enterArguments(IvannosysGrammarParser.ArgumentsContext ctx
    ) {
        // Container for call arguments or typed parameter groups, closed in exitArguments.
        this.astSetCurrentNode("arguments", ctx);
        if (ctx.expression_list() != null || ctx.expression_list_typed().size() > 0) {
        }
        super.enterArguments(ctx);
    }

    @Override
    public void exitArguments(IvannosysGrammarParser.ArgumentsContext ctx
    ) {
        this.astReturnLevel();
        super.exitArguments(ctx);
    }

    @Override
    public void enterExpression_list_typed(IvannosysGrammarParser.Expression_list_typedContext ctx
    ) {
        // One node per typed parameter group; its ids and type children are filled by child rules.
        this.astSetCurrentNode("argument", ctx).S("class", "argument");
        super.enterExpression_list_typed(ctx);
    }

    @Override
    public void exitExpression_list_typed(IvannosysGrammarParser.Expression_list_typedContext ctx
    ) {
        Node argument = this.astCurrent();
        // Only groups with named identifiers are declared, in the scope opened by
        // enterDef_function, so parameters become variables of that function.
        if (argument != null && argument.find("ids") != null) {
            try {
                this.DeclVar(ctx, argument);
            } catch (Exception ex) {
                Logger.getLogger(IvannosysListener.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        this.astReturnLevel();
        super.exitExpression_list_typed(ctx);
    }

    @Override
    public void enterId_list(IvannosysGrammarParser.Id_listContext ctx
    ) {
        // One child per identifier in source order; DeclVar pairs them by position with the
        // collected types.
        this.astSetCurrentNode("ids", ctx);
        for (TerminalNode id : ctx.ID()) {
            this.astAddChildren(id.getText());
        }
        super.enterId_list(ctx);
    }

    @Override
    public void exitId_list(IvannosysGrammarParser.Id_listContext ctx
    ) {
        this.astReturnLevel();
        super.exitId_list(ctx);
    }

    @Override
    public void enterStructType(IvannosysGrammarParser.StructTypeContext ctx
    ) {
        super.enterStructType(ctx);
    }

    @Override
    public void exitStructType(IvannosysGrammarParser.StructTypeContext ctx
    ) {
        // Rewrites a struct body into attribute nodes: each ids child is taken to be followed by
        // its type node, and every identifier in it gets class attr and that type node as its
        // child.
        Node decl = this.astCurrent();
        ArrayList<Node> attribs = new ArrayList();
        ArrayList<Node> decls = decl.childrens();
        System.out.println("StructType:" + decl);
        for (Node ids : decl.findAll("ids", "value")) {
            Node type = decls.get(decls.indexOf(ids) + 1);
            // Identifiers declared together share the same type node object, e.g. x, y int gives
            // attributes x and y both pointing to one int node.
            for (Node id : ids.childrens()) {
                this.astBaseSet(ctx, id);
                id.Set("class", "attr");
                id.addFilho(type);
                attribs.add(id);
            }
        }
        // The struct node keeps only the attribute nodes, dropping the original ids and type
        // children.
        decl.childrens = attribs;
        super.exitStructType(ctx);
    }

    @Override
    public void enterComposite(IvannosysGrammarParser.CompositeContext ctx
    ) {
        super.enterComposite(ctx);
    }

    @Override
    public void exitComposite(IvannosysGrammarParser.CompositeContext ctx
    ) {
        super.exitComposite(ctx);
    }

    @Override
    public void enterArrayType(IvannosysGrammarParser.ArrayTypeContext ctx
    ) {
        // Marks the enclosing node as an array literal; DeclVar's literal branch keys on subclass
        // array.
        this.astCurrent().S("class", "literal").S("value", "literal").S("subclass", "array");
        super.enterArrayType(ctx);
    }

    @Override
    public void exitArrayType(IvannosysGrammarParser.ArrayTypeContext ctx
    ) {
        super.exitArrayType(ctx);
    }

    @Override
    public void enterFieldDecl(IvannosysGrammarParser.FieldDeclContext ctx
    ) {
        super.enterFieldDecl(ctx);
    }

    @Override
    public void exitFieldDecl(IvannosysGrammarParser.FieldDeclContext ctx
    ) {
        super.exitFieldDecl(ctx);
    }

    @Override
    public void enterIndex(IvannosysGrammarParser.IndexContext ctx
    ) {
        super.enterIndex(ctx);
    }

    @Override
    public void exitIndex(IvannosysGrammarParser.IndexContext ctx
    ) {
        super.exitIndex(ctx);
    }

    @Override
    public void enterDef_block(IvannosysGrammarParser.Def_blockContext ctx
    ) {
        // Block node with class stmts, closed in exitDef_block.
        this.astSetCurrentNode("stmts", ctx);
        this.astSetAtributo("class", "stmts");
        this.astBaseSet(ctx);
        super.enterDef_block(ctx);
    }

    @Override
    public void exitDef_block(IvannosysGrammarParser.Def_blockContext ctx
    ) {
        this.astReturnLevel();
        super.exitDef_block(ctx);
    }

    @Override
    public void enterReturn_stmt(IvannosysGrammarParser.Return_stmtContext ctx
    ) {
        // Return node whose children are the returned expressions.
        this.astSetCurrentNode("return", ctx);
        this.astSetAtributo("class", "return");
        this.astBaseSet(ctx);
        super.enterReturn_stmt(ctx);
    }

    @Override
    public void exitReturn_stmt(IvannosysGrammarParser.Return_stmtContext ctx
    ) {
        this.astReturnLevel();
        super.exitReturn_stmt(ctx);
    }

    @Override
    public void enterInc_dec(IvannosysGrammarParser.Inc_decContext ctx
    ) {
        // The operator child is created and closed at once, so the operand built afterwards
        // becomes the second child of the incdec node.
        this.astSetCurrentNode("incdec.stmt", ctx);
        this.astSetAtributo("class", "incdec");
        this.astSetCurrentNode(ctx.op.getText(), ctx);
        this.astSetAtributo("class", "operator");
        this.astReturnLevel();
        super.enterInc_dec(ctx);
    }

    @Override
    public void exitInc_dec(IvannosysGrammarParser.Inc_decContext ctx
    ) {
        this.astReturnLevel();
        super.exitInc_dec(ctx);
    }

    /**
     * Uses the declared name, or anonymous.N where N comes from the shared counter and advances
     * it.
     */
    protected String __functionName__(IvannosysGrammarParser.Def_functionContext ctx) {

        return ctx.name != null ? ctx.name.getText() : "anonymous." + (uniq++);
    }

    @Override
    public void enterDef_function(IvannosysGrammarParser.Def_functionContext ctx
    ) {
        String id = __functionName__(ctx);
        // The scope is opened before the node is created so astBaseSet stamps the function's own
        // scope, and parameters and receivers are declared inside it.
        this.setEscopo(id);
        this.astSetCurrentNode(id, ctx);
        this.astBaseSet(ctx);
        String c;
        // A receiver makes the function a method.
        if (ctx.receive_type() != null) {
            this.astSetAtributo("method", "true");
            c = "dec.method";
        } else {
            c = "dec.func";
        }
        this.astSetAtributo("class", c);
        super.enterDef_function(ctx);
    }

    @Override
    public void exitDef_function(IvannosysGrammarParser.Def_functionContext ctx
    ) {
        // Registers the finished function; a plain function f in package main is stored as main.f.
        Node node = this.astCurrent();
        ArrayList<String> name = null;
        if (ctx.receive_type() != null) {
            this.astSetAtributo("method", "true");
            name = new ArrayList();
            name.add(this.packageNames.peek());
            name.add("method");
            // A method on receiver type main.T is stored as main.method.(main.T).f, the same key
            // enterPrimary_expr builds for calls on a variable of that type.
            name.add("(" + node.find("receive.type").find("type").G("type") + ")");
        } else if (name == null) {
            name = new ArrayList();
            name.add(this.packageNames.peek());
        }
        name.add(node.getText());
        node.S("name", node.getText());
        try {
            this.astBaseSet(ctx, node);
            Functions.Add(Utils.Join(name, "."), node);
        } catch (Exception e) {
            this.errors.AddError(new Instruction()
                    .S("class", "Decl.Func")
                    .S("msg", e.getMessage())
                    .set("line", ctx.getStart().getLine())
                    .set("col", ctx.getStart().getCharPositionInLine())
            );
        }
        // Popped only after registration and astBaseSet, which still need the function's scope.
        this.scopeStack.pop();
        this.astReturnLevel();
        super.exitDef_function(ctx);
    }

    @Override
    public void enterReceive_type(IvannosysGrammarParser.Receive_typeContext ctx
    ) {
        this.astSetCurrentNode("receive.type", ctx);
        // The receiver identifier becomes child 0; the type node built afterwards becomes child 1.
        this.astAddChildren(ctx.ID().getText()).S("class", "ID");
        super.enterReceive_type(ctx);
    }

    @Override
    public void exitReceive_type(IvannosysGrammarParser.Receive_typeContext ctx
    ) {
        ArrayList<Node> parts = this.astCurrent().childrens();
        String varname = parts.get(0).getText();
        String fullname = this.scopeStack.peek() + "." + varname;
        Node var = new Node(fullname);
        parts.get(0).S("value", fullname);
        var
                .S("name", fullname)
                .S("pointer", parts.get(1).G("pointer"))
                .S("type", parts.get(1).G("type"));
        this.astBaseSet(ctx, var);

        try {
            Variaveis.Add(fullname, var);
        } catch (Exception e) {
            this.errors.AddError(new Instruction()
                    .S("class", "Import")
                    .S("msg", e.getMessage())
                    .set("line", ctx.getStart().getLine())
                    .set("col", ctx.getStart().getCharPositionInLine())
            );
        }
        this.astReturnLevel();
        super.exitReceive_type(ctx);
    }

    @Override
    public void enterReturn_dec(IvannosysGrammarParser.Return_decContext ctx
    ) {
        // Its children are the return type nodes that DeclVar's call branch reads through
        // dec.return.
        this.astSetCurrentNode("dec.return", ctx);
        super.enterReturn_dec(ctx);
    }

    @Override
    public void exitReturn_dec(IvannosysGrammarParser.Return_decContext ctx
    ) {
        this.astReturnLevel();
        super.exitReturn_dec(ctx);
    }

    @Override
    public void enterDef_interface(IvannosysGrammarParser.Def_interfaceContext ctx
    ) {
        // Interface node named by its identifier with an empty package attribute, registered on
        // exit as package.Name.
        this.astSetCurrentNode(ctx.ID().getText(), ctx);
        this.astSetAtributo("class", "dec.interface");
        this.astSetAtributo("package", "");
        super.enterDef_interface(ctx);
    }

    @Override
    public void exitDef_interface(IvannosysGrammarParser.Def_interfaceContext ctx
    ) {
        Node node = this.astCurrent();
        Interfaces.Add(this.packageNames.peek() + "." + node.getText(), node);
        this.astReturnLevel();
        super.exitDef_interface(ctx);
    }

    @Override
    public void enterFunc_spec(IvannosysGrammarParser.Func_specContext ctx
    ) {
        // Method signature inside an interface, marked desc.method.
        this.astSetCurrentNode(ctx.ID().getText(), ctx);
        this.astSetAtributo("class", "desc.method");
        super.enterFunc_spec(ctx);
    }

    @Override
    public void exitFunc_spec(IvannosysGrammarParser.Func_specContext ctx
    ) {
        this.astReturnLevel();
        super.exitFunc_spec(ctx);
    }

    @Override
    public void enterDec_var_short(IvannosysGrammarParser.Dec_var_shortContext ctx
    ) {
        // Short declaration shares DeclVar with var declarations; it is marked def.assign like
        // ordinary assignments.
        this.astSetCurrentNode("dec.var.short", ctx);
        this.astSetAtributo("class", "def.assign");
        super.enterDec_var_short(ctx);
    }

    @Override
    public void exitDec_var_short(IvannosysGrammarParser.Dec_var_shortContext ctx
    ) {
        try {
            this.DeclVar(ctx, this.astCurrent());
            this.astReturnLevel();
            super.exitDec_var_short(ctx);
        } catch (Exception ex) {
            Logger.getLogger(IvannosysListener.class.getName()).log(Level.SEVERE, null, ex);
            this.astReturnLevel();
        }
    }

    @Override
    public void enterDef_for(IvannosysGrammarParser.Def_forContext ctx
    ) {
        // Each loop gets its own scope, e.g. for_3 inside main.@f is main.@f.@for_3, so variables
        // declared in its initialization are scoped to the loop.
        String id = "for_" + this.__uniq__();
        this.setEscopo(id);
        this.astSetCurrentNode(id, ctx);
        this.astSetAtributo("class", "for.stmt");
        this.astBaseSet(ctx);
        super.enterDef_for(ctx);
    }

    @Override
    public void exitDef_for(IvannosysGrammarParser.Def_forContext ctx
    ) {
        // Pops the loop scope opened in enterDef_for.
        scopeStack.pop();
        this.astReturnLevel();
        super.exitDef_for(ctx);
    }

    @Override
    public void enterIncrement(IvannosysGrammarParser.IncrementContext ctx
    ) {
        // Increment, initialization and test each get their own child node under the for node.
        this.astSetCurrentNode("increment", ctx);
        super.enterIncrement(ctx);
    }

    @Override
    public void exitIncrement(IvannosysGrammarParser.IncrementContext ctx
    ) {
        this.astReturnLevel();
        super.exitIncrement(ctx);
    }

    @Override
    public void enterInitialization(IvannosysGrammarParser.InitializationContext ctx
    ) {
        this.astSetCurrentNode("initialization", ctx);
        super.enterInitialization(ctx);
    }

    @Override
    public void exitInitialization(IvannosysGrammarParser.InitializationContext ctx
    ) {
        this.astReturnLevel();
        super.exitInitialization(ctx);
    }

    @Override
    public void enterTest(IvannosysGrammarParser.TestContext ctx
    ) {
        this.astSetCurrentNode("test", ctx).S("class", "test");
        super.enterTest(ctx);
    }

    @Override
    public void exitTest(IvannosysGrammarParser.TestContext ctx
    ) {
        this.astReturnLevel();
        super.exitTest(ctx);
    }

    @Override
    public void enterFor_clause(IvannosysGrammarParser.For_clauseContext ctx
    ) {
        super.enterFor_clause(ctx);
    }

    @Override
    public void exitFor_clause(IvannosysGrammarParser.For_clauseContext ctx
    ) {
        super.exitFor_clause(ctx);
    }

    @Override
    public void enterFor_each(IvannosysGrammarParser.For_eachContext ctx
    ) {
        // Range loop node; exitFor_each restructures its children.
        this.astSetCurrentNode("range", ctx);
        this.astSetAtributo("class", "range");
        super.enterFor_each(ctx);
    }

    @Override
    public void exitFor_each(IvannosysGrammarParser.For_eachContext ctx
    ) {

        // Moves every selector child into a new ids child appended last, and records dec for := or
        // assign otherwise.
        Node range = this.astCurrent();
        Node ids = new Node("ids");
        range.S("type", ctx.R_SHORT_VAR() != null ? "dec" : "assign");
        ids.S("class", "ids");
        for (Node n : range.findAll("selector", "class")) {
            ids.addFilho(n);
            range.removeFilho(n);
        }
        this.astAddChildren(ids);
        this.astReturnLevel();
        super.exitFor_each(ctx);
    }

    @Override
    public void enterUnary_expr(IvannosysGrammarParser.Unary_exprContext ctx
    ) {
        // Only the five listed operators build a unary node, with the operator as child 0 and the
        // operand as child 1.
        if (ctx.op != null) {
            String op = ctx.op.getText();
            String subclass;
            switch (op) {
                case "&":
                    subclass = "address";
                    break;
                case "!":
                    subclass = "negation.bool";
                    break;
                case "+":
                    subclass = "add";
                    break;
                case "-":
                    subclass = "negation.arith";
                    break;
                case "*":
                    subclass = "content";
                    break;
                default:
                    return;
            }
            this.astSetCurrentNode("unary", ctx).S("class", "unary").S("subclass", subclass);
            this.astAddChildren(op).S("class", "operator");
        }
        super.enterUnary_expr(ctx);
    }

    @Override
    public void exitUnary_expr(IvannosysGrammarParser.Unary_exprContext ctx
    ) {
        // The node takes the type of child 1, the operand, e.g. -x takes the type of x.
        if (ctx.op != null) {
            Node c = this.astCurrent();
            c.S("type", c.childrens().get(1).G("type"));
            this.astReturnLevel();
        }
        super.exitUnary_expr(ctx);
    }

    @Override
    public void enterDef_assign_op(IvannosysGrammarParser.Def_assign_opContext ctx
    ) {
        // The modify attribute holds the text of the compound operator when one is present.
        this.astSetCurrentNode("def.assign", ctx);
        this.astSetAtributo("class", "def.assign");
        IvannosysGrammarParser.Assign_modifyContext mod = ctx.assign_modify();
        if (mod != null) {
            this.astSetAtributo("modify", mod.getText());
        }
        this.astBaseSet(ctx);
    }

    @Override
    public void exitDef_assign_op(IvannosysGrammarParser.Def_assign_opContext ctx
    ) {
        // Every child of the node's first child is marked for write access.
        for (Node address : this.astCurrent().first().childrens()) {
            address.S("access", "write");
        }
        this.astReturnLevel();
    }

    @Override
    public void enterDef_if(IvannosysGrammarParser.Def_ifContext ctx
    ) {
        // If nodes are named if.N from the shared counter, so sibling ifs get distinct names.
        this.astSetCurrentNode("if." + this.__uniq__(), ctx);
        this.astSetAtributo("class", "if.stmt");
        this.astBaseSet(ctx);
        super.enterDef_if(ctx);
    }

    @Override
    public void exitDef_if(IvannosysGrammarParser.Def_ifContext ctx
    ) {
        this.astReturnLevel();
        super.exitDef_if(ctx);
    }

    @Override
    public void enterDef_if_block(IvannosysGrammarParser.Def_if_blockContext ctx
    ) {
        // One node per condition-and-block branch of an if.
        this.astSetCurrentNode("if.case.stmt", ctx);
        this.astSetAtributo("class", "if.case.stmt");
        this.astBaseSet(ctx);
        super.enterDef_if_block(ctx);
    }

    @Override
    public void exitDef_if_block(IvannosysGrammarParser.Def_if_blockContext ctx
    ) {
        this.astReturnLevel();
        super.exitDef_if_block(ctx);
    }

    @Override
    public void enterRange(IvannosysGrammarParser.RangeContext ctx
    ) {
        // Node for a range clause, closed in exitRange.
        this.astSetCurrentNode("range.gen", ctx);
        super.enterRange(ctx);
    }

    @Override
    public void exitRange(IvannosysGrammarParser.RangeContext ctx
    ) {
        this.astReturnLevel();
        super.exitRange(ctx);
    }

    /**
     * Builds one node for an outermost primary expression. Its kind is chosen from the rule's
     * children: call, operand, field selector or index. It then pushes false on ReadId so inner
     * literals and operands create no nodes of their own.
     */
    @Override
    public void enterPrimary_expr(IvannosysGrammarParser.Primary_exprContext ctx
    ) {
        String base = "";
        String funcname = "";
        String subclasse = "";
        String classe = "selector";
        String type = "";
        String pointer = "";
        String name = "";
        String classType = "";
        String ctxVar = "";
        Node d = new Node("");
        this.astBaseSet(ctx, d);
        // nested primary expressions are handled by the outermost one
        if (ctx.getParent().getClass().getName().equals("grammar.IvannosysGrammarParser$Primary_exprContext")) {
            return;
        }
        if (ctx.arguments() != null) {
            base = ctx.primary_expr().getText();
            classe = "call";
            subclasse = "arguments";
            if (base.indexOf(".") == -1) {
                funcname = base;
                base = this.packageNames.peek() + "." + base;
                name = base;
            } else {
                String[] parts = base.split("\\.");
                if (parts.length >= 2 && !this.packages.containsKey(parts[0])) {
                    ArrayList<String> p = new ArrayList();
                    p.add(this.scopeStack.peek());
                    for (int k = 0; k < parts.length - 1; k++) {
                        p.add(parts[k]);
                    }
                    ctxVar = Utils.Join(p, ".");
                    String t = Variaveis.Type(ctxVar);
                    funcname = parts[parts.length - 1];
                    name = funcname;
                    base = this.packageNames.peek() + ".method.(" + t + ")." + funcname;
                } else {
                    name = funcname = parts[1];
                }
            }
        } else if (ctx.operand() != null) {
            base = ctx.operand().getText();
            if (ctx.operand().primitive_value() != null) {
                classType = "value";
                type = this.getTypeOfPrimitive(ctx.operand().primitive_value());
            } else {
                try {
                    // A variable is qualified by the current scope; a failed lookup leaves type
                    // and pointer empty.
                    base = this.scopeStack.peek() + "." + base;
                    type = Variaveis.TypeOf(base);
                    pointer = Variaveis.Get(base).G("pointer");
                } catch (Exception ex) {
                }
            }
            subclasse = "operand";
        } else if (ctx.expression_seletor() != null) {
            try {
                // A selector such as a.b becomes scope.a.b and takes that entry's type when found.
                base = this.scopeStack.peek() + "." + ctx.primary_expr().getText() + "." + ctx.expression_seletor().ID().getText();
                subclasse = "selector";
                type = Variaveis.TypeOf(base);
            } catch (Exception ex) {
            }
        } else if (ctx.index() != null) {
            try {
                subclasse = "index";
                base = this.scopeStack.peek() + "." + ctx.id;
                type = Variaveis.TypeOf(base);
            } catch (Exception ex) {
            }
        }
        ast.setNode(d.S("value", base).S("class", classe).S("subclass", subclasse).S("type", type).S("name", name).S("pointer", pointer).S("classType", classType));
        // Only calls set funcname, so only call nodes get ctx and funcname; ctx stays empty unless
        // the callee is a method on a variable.
        if (funcname != "") {
            d.S("ctx", ctxVar).S("funcname", funcname);
        }
        this.ReadId.push(false);
        super.enterPrimary_expr(ctx);
    }

    @Override
    public void exitPrimary_expr(IvannosysGrammarParser.Primary_exprContext ctx
    ) {
        // Same early return as the enter side, so only the outermost primary expression pops
        // ReadId and returns a level.
        if (ctx.getParent().getClass().getName().equals("grammar.IvannosysGrammarParser$Primary_exprContext")) {
            return;
        }
        if (ctx.arguments() != null) {

        }
        this.ReadId.pop();
        this.astReturnLevel();
        super.exitPrimary_expr(ctx);
    }

    @Override
    public void enterExpression_seletor(IvannosysGrammarParser.Expression_seletorContext ctx
    ) {
        super.enterExpression_seletor(ctx);
    }

    @Override
    public void exitExpression_seletor(IvannosysGrammarParser.Expression_seletorContext ctx
    ) {
        super.exitExpression_seletor(ctx);
    }

    @Override
    public void enterExpression(IvannosysGrammarParser.ExpressionContext ctx
    ) {
        // Binary operator node with both operands as children; arithmetic and bit operators give
        // type int, comparisons and logical operators give bool.
        if (ctx.op != null) {
            String op = ctx.op.getText();
            String classe = "";
            String subclasse = "";
            String type = "";
            switch (op) {
                case "+":
                case "-":
                case "*":
                case "/":
                case "%":
                case "&":
                case "^":
                case "|":
                case "<<":
                case ">>":
                    classe = "expr";
                    subclasse = "arith";
                    type = "int";
                    break;
                case "&&":
                case "||":
                case "==":
                case "!=":
                case "<":
                case "<=":
                case ">=":
                case ">":
                    classe = "expr";
                    subclasse = "bool";
                    type = "bool";
                    break;
            }
            this.astSetCurrentNode(op, ctx).S("type", type).S("class", classe).S("subclass", subclasse);
        }
        super.enterExpression(ctx);
    }

    @Override
    public void exitExpression(IvannosysGrammarParser.ExpressionContext ctx
    ) {
        // Returns a level only when enterExpression created an operator node.
        if (ctx.op != null) {
            this.astReturnLevel();
        }
        super.exitExpression(ctx);
    }

    @Override
    public void enterOperand(IvannosysGrammarParser.OperandContext ctx
    ) {
        // Builds a node only outside primary expressions, named by the operand's Value text.
        if (this.ReadId.peek() && ctx.Value != "") {
            this.astSetCurrentNode(ctx.Value, ctx);
        }

        super.enterOperand(ctx);
    }

    @Override
    public void exitOperand(IvannosysGrammarParser.OperandContext ctx
    ) {
        if (this.ReadId.peek() && ctx.Value != "") {
            Node operand = this.astCurrent();
            String type;
            // Literals take their literal type; an identifier is looked up by its bare name, and
            // its type and pointer attribute are copied onto the node.
            if (ctx.primitive_value() != null) {
                type = this.getTypeOfPrimitive(ctx.primitive_value());
            } else {
                Node var = Variaveis.Get(ctx.ID().getText());
                type = var.G("type");
                operand.copy("pointer", var);
            }

            operand.S("class", "operand").S("type", type);

            this.astReturnLevel();
        }
        super.exitOperand(ctx);
    }

    @Override
    public void enterLabel_stmt(IvannosysGrammarParser.Label_stmtContext ctx
    ) {
        // Label node named by the label identifier.
        this.astSetCurrentNode(ctx.ID().getText(), ctx).S("class", "label.stmt");
        super.enterLabel_stmt(ctx);
    }

    @Override
    public void exitLabel_stmt(IvannosysGrammarParser.Label_stmtContext ctx
    ) {
        this.astReturnLevel();
        super.exitLabel_stmt(ctx);
    }

    @Override
    public void enterDef_switch(IvannosysGrammarParser.Def_switchContext ctx
    ) {
        // Switch nodes are named switch.N from the shared counter.
        this.insideSwitch = true;
        this.astSetCurrentNode("switch." + this.__uniq__(), ctx);
        this.astSetAtributo("class", "switch.stmt");
        this.astBaseSet(ctx);
        super.enterDef_switch(ctx);
    }

    @Override
    public void enterFlux_control(IvannosysGrammarParser.Flux_controlContext ctx) {
        // Control-flow node named by the control word, with the target label stored when one is
        // given.
        Node ctrlStmt = this.astSetCurrentNode(ctx.control, ctx).S("class", "ctrl.stmt");
        if (ctx.ID() != null) {
            ctrlStmt.S("label", ctx.ID().getText());
        }
        super.enterFlux_control(ctx);
    }

    @Override
    public void exitFlux_control(IvannosysGrammarParser.Flux_controlContext ctx) {
        this.astReturnLevel();
        super.exitFlux_control(ctx);
    }

    @Override
    public void exitDef_switch(IvannosysGrammarParser.Def_switchContext ctx
    ) {
        this.astReturnLevel();
        this.insideSwitch = false;
        super.exitDef_switch(ctx);
    }

    @Override
    public void enterDef_case(IvannosysGrammarParser.Def_caseContext ctx
    ) {
        // One node per case clause under the switch node.
        this.astSetCurrentNode("switch.case", ctx);
        this.astSetAtributo("class", "def.case");
        this.astBaseSet(ctx);
        super.enterDef_case(ctx);
    }

    @Override
    public void exitDef_case(IvannosysGrammarParser.Def_caseContext ctx
    ) {
        this.astReturnLevel();
        super.exitDef_case(ctx);
    }

    @Override
    public void enterStatement_list(IvannosysGrammarParser.Statement_listContext ctx
    ) {
        // Statement list node with class stmts.
        this.astSetCurrentNode("stmts", ctx);
        this.astSetAtributo("class", "stmts");
        super.enterStatement_list(ctx);
    }

    @Override
    public void exitStatement_list(IvannosysGrammarParser.Statement_listContext ctx
    ) {
        this.astReturnLevel();
        super.exitStatement_list(ctx);
    }

    /**
     * Stamps the current node with file, scope, line and column.
     */
    protected void astBaseSet(ParserRuleContext ctx
    ) {
        this.astBaseSet(ctx, this.astCurrent());
    }

    /**
     * Line and column come from the rule's first token; scopeFile and scopeStack must not be empty
     * here, since peek on an empty Stack throws.
     */
    protected void astBaseSet(ParserRuleContext ctx, Node n
    ) {
        n.S("file", this.scopeFile.peek())
                .S("scope", this.scopeStack.peek())
                .S("line", "" + ctx.getStart().getLine())
                .S("col", "" + ctx.getStart().getCharPositionInLine());
    }

    /**
     * Strips the Context suffix from the rule class name, e.g. Def_ifContext gives Def_if.
     */
    protected String getNodeType(RuleContext node
    ) {
        return node.getClass().getSimpleName().replace("Context", "");
    }

    /**
     * Nests the new scope under the current one with .@, e.g. main then f gives main.@f; every
     * push is popped in the matching exit callback.
     */
    protected void setEscopo(String escopo
    ) {
        String ant = scopeStack.empty() ? "" : scopeStack.peek() + ".@";
        scopeStack.push(ant + escopo);
    }

    /**
     * Returns the added node so callers can set attributes on it; callers pair it with no
     * astReturnLevel.
     */
    protected Node astAddChildren(String n) {
        return this.astAddChildren(new Node(n));
    }

    protected Node astAddChildren(Node n) {
        ast.addChildren(n);
        return n;
    }

    /**
     * The node is stamped before it is attached; every call must be matched by one astReturnLevel.
     */
    protected Node astSetCurrentNode(String n, ParserRuleContext ctx) {
        Node x = new Node(n);
        this.astBaseSet(ctx, x);
        return ast.setNode(x);
    }

    protected Node astReturnLevel() {
        return ast.setParentToCurrent();
    }

    protected void astSetAtributo(String atrib, String valor) {
        ast.setAtributo(atrib, valor);
    }

    AbstractSyntaxTree getAbstractSyntaxTree() {
        return this.ast;
    }

    /**
     * Appends to an existing attribute with a comma, e.g. a then b gives a,b.
     */
    protected void astConcatAtributo(String atrib, String valor) {
        String at = ast.getAtributo(atrib);
        ast.setAtributo(atrib, at + "," + valor);
    }

    protected String astGetAtributo(String atrib) {
        return ast.getAtributo(atrib);
    }

    protected Node astCurrent() {
        return ast.getCurrent();
    }

    protected void astSetAtributo(Node parent, String atrib, String valor) {
        parent.S(atrib, valor);
    }

    /**
     * Returns the counter and then advances it, so the first call gives 0.
     */
    protected int __uniq__() {
        return uniq++;
    }
}
