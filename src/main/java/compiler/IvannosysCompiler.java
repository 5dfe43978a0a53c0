/*
 * Compiles one source program. ANTLR lexes and parses it, a visitor and a tree listener walk the
 * parse tree, a semantic pass checks the shared AbstractSyntaxTree, and a TacGenInterface turns
 * that tree into three-address code. Each target named in the program's "target" compile
 * parameters then translates the code. Configuration goes through fluent methods that return this
 * and must run before Compile; TacGen in particular must be set. Each stage's error report stops
 * the pipeline through abortarPorErro, whose exception Compile catches and prints. LoadPackage
 * reuses the walker and listener that Compile creates.
 */
package compiler;

import API.Api;
import API.Instruction;
import API.Variaveis;

import MidaNix.Code;
import MidaNix.TacGenInterface;

import ast.AbstractSyntaxTree;
import ast.Semantic;

import common.ErrorReport;
import common.Log;

import grammar.IvannosysGrammarLexer;
import grammar.IvannosysGrammarParser;
import grammar.visitorAndWalkers.IvannosysListener;
import grammar.visitorAndWalkers.IvannosysVisitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.antlr.v4.gui.TreeViewer;
import org.antlr.v4.runtime.ANTLRFileStream;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class IvannosysCompiler {

    public static final int INPUT_FILE = 0;
    public static final int INPUT_STREAM = 1;

    protected String inputFile = "";
    protected String inputStream = "";
    protected String encType = "UTF-8";
    protected int inputType = IvannosysCompiler.INPUT_FILE;

    /**
     * Directories searched by GetFileInPath. It is seeded with the values of the two environment
     * variables; include skips entries already present.
     */
    public ArrayList<String> path;
    public ArrayList<String> pathLibs;

    // Ivannosys antlr parser
    protected ParseTreeWalker walker;
    protected IvannosysListener listener;

    protected IvannosysGrammarParser.InitContext tree;

    protected HashMap<String, IvannosysTargetArch> targets = new HashMap<>();

    protected HashMap<String, AbstractSyntaxTree> asts;
    /**
     * AST passed to Semantic and to the TAC generator; it comes from the static
     * getAbstractSyntaxTree accessor rather than being built here.
     */
    protected AbstractSyntaxTree ast;

    /**
     * The keys this class reads with get(...).equals are "developement", "displaParserTree" and
     * "displayAst". inicializarSettings seeds them so those reads find a value. The whole map is
     * also handed to the TAC generator.
     */
    protected HashMap<String, String> settings;

    protected String ExtensionLibrary = ".go";

    protected String EnvPathVarName = "IVANPATH";
    protected String EnvBinVarName = "IVANBIN";
    protected String EnvRootVarName = "IVANROOT";

    protected TacGenInterface tac;

    /**
     * inputType decides what the first argument means: INPUT_STREAM treats it as program text,
     * anything else as a file path. Throws when either environment variable, under its current
     * name, is unset.
     */
    IvannosysCompiler(String srcinputprogram, String enc, int inputType) throws Exception {
        settings = new HashMap<>();
        path = new ArrayList<>();
        pathLibs = new ArrayList<>();
        asts = new HashMap<>();
        ast = AbstractSyntaxTree.getAbstractSyntaxTree();

        this.inputType = inputType;
        if (inputType == IvannosysCompiler.INPUT_STREAM) {
            this.inputStream = srcinputprogram;
        } else {
            this.inputFile = srcinputprogram;
        }

        this.encType = enc;
        inicializarSrcPath();
        inicializarSettings();
    }

    protected IvannosysCompiler RegisterTarget(String id, IvannosysTargetArch target) {
        this.targets.put(id, target);
        return this;
    }

    protected boolean HasTarget(String id) {
        return targets.containsKey(id);
    }

    protected void inicializarSrcPath() throws Exception {
        // Checked in this order, so a missing path variable is reported before the root one. Each
        // value found becomes a search directory.
        String variaveis[] = {this.EnvPathVarName, this.EnvRootVarName};

        for (String variavel : variaveis) {
            String valor = System.getenv(variavel);
            if (valor == null) {
                throw new Exception(String.format("Não encontrou a variável de ambeinte %s.", variavel));
            }
            include(valor);
        }
    }

    public IvannosysCompiler inicializarSettings() {
        settings.put("clearCode", "true");
        settings.put("developement", "false");
        settings.put("displayAst", "false");
        settings.put("displayErros", "false");
        settings.put("displaParserTree", "false");
        return this;
    }

    public IvannosysCompiler setSetting(String prop, String valor) {
        this.settings.put(prop, valor);
        return this;
    }

    public IvannosysCompiler setLimparCodigo(String lc) {
        this.settings.put("clearCode", lc);
        return this;
    }

    /**
     * Created once on first use and then shared, so the main tree and every package loaded through
     * LoadPackage are walked by the same listener.
     */
    public IvannosysListener getListener() throws Exception {
        if (null == listener) {
            listener = new IvannosysListener(this);
        }
        return listener;
    }

    public IvannosysCompiler Compile() throws IOException, Exception {
        try {
            CharStream stream;
            if (this.inputType == IvannosysCompiler.INPUT_STREAM) {
                stream = new ANTLRInputStream(inputStream);
            } else {
                stream = new ANTLRFileStream(inputFile, encType);
            }

            // One SyntaxError instance replaces the default console listeners on both lexer and
            // parser. Lexical and syntax errors therefore land in one report, checked after
            // parsing.
            SyntaxError se = new SyntaxError();
            IvannosysGrammarLexer lexer = new IvannosysGrammarLexer(stream);
            lexer.removeErrorListeners();
            lexer.addErrorListener(se);

            CommonTokenStream tokens = new CommonTokenStream(lexer);
            IvannosysGrammarParser parser = new IvannosysGrammarParser(tokens);

            parser.removeErrorListeners();
            parser.addErrorListener(se);

            tree = parser.init();

            // abortarPorErro prints the report and throws, so control passes to the catch at the
            // end of this method.
            if (se.HasError()) {
                abortarPorErro(se, "parser");
                return this;
            }

            Api.inicializar(this);

            listener = getListener();

            // Must be assigned before the listener walk, because LoadPackage also walks with this
            // field.
            walker = new ParseTreeWalker();

            // The visitor's error log is checked before the listener walk, so visitor errors stop
            // compilation first.
            Log be = new IvannosysVisitor(tree, parser.getTokenNames(), this).Error();

            if (be.HasError()) {
                abortarPorErro(be, "visitor");
                return this;
            }

            walker.walk(listener, tree);

            be = listener.Error();

            if (be.HasError()) {
                abortarPorErro(be, "listener");
                return this;
            }

            DisplayAST(parser);
            Variaveis.List();

            Semantic semantic = new Semantic(ast);
            if (semantic.Execute().HasError()) {
                abortarPorErro(semantic, "semantic");
            }

            Log.PrintInfo(
                    "TAC",
                    new Instruction().S("msg", "Gerando código de três endereços")
            );

            // If TacGen was never called, tac is null and this call throws; that exception is
            // caught below like any other.
            Code code = tac.Create(ast, this.settings);

            // Targets come from the program's own compile parameters and are generated in list
            // order. An unregistered arch name throws out of the loop, so later targets are
            // skipped.
            for (String arch : code.ast.getCompileParams().getList("target")) {
                Log.PrintInfo(
                        "TAC → TARGET",
                        new Instruction().S("msg", "Gerando código " + arch)
                );

                Generate(arch, code);
            }

        } catch (Exception e) {
            // Every stage failure ends here. Only the message is printed, plus the stack trace
            // when "developement" is "true".
            System.out.println(e.getMessage());
            if (settings.get("developement").equals("true")) {
                e.printStackTrace();
            }
        }

        return this;
    }

    /**
     * For a registered target the stage order is fixed: load the TAC, translate it, format the
     * result, then export.
     */
    public void Generate(String arch, Code code) throws Exception {
        if (!HasTarget(arch)) {
            throw new Exception(String.format("Arch '%s' não definida.", arch));
        }

        this.targets
                .get(arch)
                .SetTAC(code)
                .Compile()
                .Format()
                .Export();

    }

    protected void DisplayAST(IvannosysGrammarParser parser) {
        // The key is spelled "displaParserTree" here, in the defaults, in setDisplayParserTree and
        // in LoadPackage; the spelling must match in all four places.
        if (settings.get("displaParserTree").equals("true")) {
            displayTree(parser);
            System.out.println(tree.toStringTree(parser));
        }

        if (settings.get("displayAst").equals("true")) {
            System.out.println("...................................Abstract Syntax Tree");
            System.out.println(ast.stringfy());
        }
    }

    protected void displayTree(IvannosysGrammarParser parser) {
        JFrame frame = new JFrame("Antlr AST");
        JPanel panel = new JPanel();
        TreeViewer viewr = new TreeViewer(Arrays.asList(parser.getRuleNames()), tree);
        viewr.setScale(1.5);//scale a little

        panel.add(viewr);
        frame.add(panel);
        // EXIT_ON_CLOSE means closing the tree window ends the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(200, 200);
        frame.setVisible(true);
    }

    /**
     * Always throws after printing, so callers never continue past it; Compile's catch receives
     * the message "Compilação abortada".
     */
    protected void abortarPorErro(ErrorReport er, String onde) throws Exception {
        System.out.println("Foram encontrados erros durante a compilação[" + onde + "]:");
        er.PrintErros();
        throw new Exception("Compilação abortada");
    }

    /**
     * Parses every regular file in the package directory, with no extension filter, and walks each
     * one with the shared listener. It relies on walker, which Compile assigns. These parsers keep
     * ANTLR's default console error listeners. Throws when the directory is not found or holds no
     * regular files.
     */
    public IvannosysCompiler LoadPackage(String alias, String path) throws IOException, Exception {
        String absPath = this.GetFileInPath(path);
        if (absPath == null) {
            throw new Exception(String.format("O pacote '%s' não foi encontrado no path.", path));
        }

        File folder = new File(absPath);
        int inc = 0;

        for (File file : folder.listFiles()) {
            if (file.isFile()) {
                inc++;
                ANTLRFileStream stream = new ANTLRFileStream(file.getAbsolutePath(), this.encType);

                IvannosysGrammarLexer lexer = new IvannosysGrammarLexer(stream);

                CommonTokenStream tokens = new CommonTokenStream(lexer);
                IvannosysGrammarParser parser = new IvannosysGrammarParser(tokens);

                IvannosysGrammarParser.InitContext ltree = parser.init();

                if (settings.get("displaParserTree").equals("true")) {
                    System.out.println(ltree.toStringTree(parser));
                    displayTree(parser);
                }

                walker.walk(getListener(), ltree);
            }
        }

        if (inc == 0) {
            throw new Exception(String.format("Diretório '%s' não possui arquivos fonte.", absPath));
        }

        return this;
    }

    public IvannosysCompiler setDisplayParserTree(boolean b) {
        this.settings.put("displaParserTree", b ? "true" : "false");
        return this;
    }

    public IvannosysCompiler setDisplayErros(boolean b) {
        this.settings.put("displayErros", b ? "true" : "false");
        return this;
    }

    public IvannosysCompiler include(String srcinput) {
        if (!path.contains(srcinput)) {
            path.add(srcinput);
        }
        return this;
    }

    public IvannosysCompiler includeLib(String srcinput) {
        if (!pathLibs.contains(srcinput)) {
            pathLibs.add(srcinput);
        }
        return this;
    }

    /**
     * Inserts "." at the front of path on every call, so the working directory is searched first.
     * Returns the absolute path of the first entry whose slash-joined subpath is an existing
     * directory, or null. Example: with entries "." and "/lib" and file "fmt", "./fmt" is
     * checked before "/lib/fmt".
     */
    public String GetFileInPath(String file) {
        path.add(0, ".");
        for (String x : path) {
            File f = new File(x + "/" + file);
            if (f.exists() && f.isDirectory()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * @return the ExtensionLibrary
     */
    public String getExtensionLibrary() {
        return ExtensionLibrary;
    }

    /**
     * @param ExtensionLibrary the ExtensionLibrary to set
     */
    public IvannosysCompiler setExtensionLibrary(String ExtensionLibrary) {
        this.ExtensionLibrary = ExtensionLibrary;
        return this;
    }

    public IvannosysCompiler EnvPathVar(String ivanpath) {
        this.EnvPathVarName = ivanpath;
        return this;
    }

    public IvannosysCompiler TacGen(TacGenInterface tac) {
        this.tac = tac;
        return this;
    }

    /**
     * Returns this without any other effect.
     */
    public IvannosysCompiler Simulate() {
        return this;
    }

}
