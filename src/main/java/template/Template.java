/*
 * Parses a template string once into an ANTLR tree and renders it on demand by walking that tree
 * with a fresh TListener. The global context is fixed when the template is built, while each
 * Render call supplies its own local context, so one parsed tree serves many renders.
 */
package template;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class Template implements TPLInterface{

    protected String template;

    protected TemplateParser.InitContext tree;

    protected ParseTreeWalker walker;

    protected TPLInterface tpl;

    protected TemplateCtx gctx;

    public Template(String template, TemplateCtx ctx){
        this.template = template;
        this.gctx = ctx;
        this.Init();
    }

    /**
     * Leaves tree and walker unset; Render needs Init to have run, so an instance made this way is
     * only good for calling New.
     */
    public Template(){}

    protected void Init() {
        ANTLRInputStream input = new ANTLRInputStream(this.template);
        TemplateLexer lexer = new TemplateLexer(input);
        // Removing the error listeners stops syntax errors from being printed; the parser still
        // recovers and returns a tree.
        lexer.removeErrorListeners();
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        TemplateParser parser = new TemplateParser(tokens);
        parser.removeErrorListeners();
        this.tree = parser.init();
        this.walker = new ParseTreeWalker();
    }

    /**
     * @return the walker
     */
    public ParseTreeWalker getWalker() {
        return walker;
    }

    /**
     * @param walker the walker to set
     */
    public void setWalker(ParseTreeWalker walker) {
        this.walker = walker;
    }

    @Override
    public String Render(TemplateCtx ctx) {
        // A new listener each time keeps the output buffer and stacks from carrying over between
        // renders.
        TListener listener = new TListener(ctx, this.gctx);
        this.walker.walk(listener, this.tree);
        return listener.toString();
    }

    @Override
    public TPLInterface New(String tpl, TemplateCtx ctx) {
        return new Template(tpl, ctx);
    }

}
