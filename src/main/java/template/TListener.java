/*
 * Renders a parsed template into text while a tree walker passes over it. Literal text directly
 * under the root rule goes straight into the output buffer, and each expression writes whatever
 * text it chose into `append` when it exits. Arguments are built from the inside out: each args
 * node opens a list on the `args` stack, each finished arg adds its value to the top list, and
 * each finished call pops that list, runs the named function and leaves its text in `returnCall`.
 * A call statement, or an arg with no open list, pushes a value onto `stmt`. The first part with a
 * non-empty value then becomes the expression's text, wrapped in that part's pre and pos text.
 */
package template;

import API.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

public class TListener extends TemplateBaseListener {
    /**
     * Local context, used for names that do not start with an underscore.
     */
    protected TemplateCtx ctx;
    protected StringBuilder sb = new StringBuilder();
    /**
     * Stack of argument lists, one opened per args node and removed only by ExecCall, so each
     * nested call fills its own list.
     */
    protected LinkedList<ArrayList<String>> args = new LinkedList<>();
    /**
     * Values waiting for exitPart; a part pops one only when it uses it.
     */
    protected LinkedList<String> stmt = new LinkedList<>();
    /**
     * Text chosen for the current expression; it is reset on enter and written to sb on exit.
     */
    protected String append;
    /**
     * Result of the most recently finished call, read by exitStmt and by any arg that is itself a
     * call.
     */
    protected String returnCall;
    protected boolean suspend;
    /**
     * Global context, used for names that start with an underscore.
     */
    protected TemplateCtx gctx;

    public TListener(TemplateCtx ctx, TemplateCtx gctx){
        this.ctx = ctx;
        this.gctx = gctx;
    }

    public String toString(){
        return sb.toString();
    }

    @Override
    public void exitLiteral(TemplateParser.LiteralContext ctx) {
        // Literals inside parts or args are read by those parents instead, so only root-level text
        // is copied here.
        if(ctx.parent.getClass().getName().equals("template.TemplateParser$InitContext")){
            this.sb.append(ctx.any().getText());
        }
        super.exitLiteral(ctx);
    }

    @Override
    public void enterExpression(TemplateParser.ExpressionContext ctx) {
        // Starting empty lets exitPart tell whether an earlier part of this expression has already
        // supplied text.
        this.append = "";
        super.enterExpression(ctx);
    }

    @Override
    public void exitExpression(TemplateParser.ExpressionContext ctx) {
        this.sb.append(this.append);
        super.exitExpression(ctx);
    }

    @Override
    public void enterArgs(TemplateParser.ArgsContext ctx) {
        this.args.push(new ArrayList<String>());
        super.enterArgs(ctx);
    }

    @Override
    public void exitStmt(TemplateParser.StmtContext ctx) {
        // Statements without a call push nothing here.
        if(ctx.call() != null){
            this.stmt.push(this.returnCall);
        }
        super.exitStmt(ctx);
    }

    @Override
    public void exitCall(TemplateParser.CallContext ctx) {
        ExecCall(ctx);
        super.exitCall(ctx);
    }
    /*
        * Exec a Template function
    */
    public ArrayList<String> ExecCall(TemplateParser.CallContext ctx) {
        ArrayList<String> arguments;
        if(!this.args.isEmpty()){
            arguments = this.args.pop();
        } else {
            arguments = new ArrayList<>();
        }
        switch (ctx.ID().getText()) {
            case "T":
                this.returnCall = this.T(arguments);
                break;
            case "HEX":
                this.returnCall = this.HEX(arguments);
                break;
            case "L":
                this.returnCall = this.L(arguments);
                break;
            case "PAD":
                this.returnCall = this.PAD(arguments);
                break;
            default:
                this.returnCall = "";
                break;
        }
        return arguments;
    }

    @Override
    public void exitPart(TemplateParser.PartContext ctx) {
        // Once one part has produced text, later parts of the same expression return early, so the
        // first non-empty part wins.
        if(!this.append.equals("")){
            return;
        }
        // An empty value is neither popped nor used, so the pre and pos text around it is dropped
        // too.
        if(!this.stmt.isEmpty() && !Utils.Empty(this.stmt.peek())) {
            if (ctx.pre != null) {
                this.append = ctx.pre.any().getText();
            }
            this.append += this.stmt.pop();
            if (ctx.pos != null) {
                this.append += ctx.pos.any().getText();
            }
        }
        super.exitPart(ctx);
    }

    @Override
    public void exitArg(TemplateParser.ArgContext ctx) {
        String value;
        if(ctx.seletor() != null){
            // Quotes are stripped, so 'name' and name look up the same key.
            String seletor = ctx.seletor().getText().replace("'", "");
            if(seletor.substring(0,1).equals("_")){
                value = this.gctx.G(seletor);
            } else {
                value = this.ctx.G(seletor);
            }
        } else if(ctx.call() != null){
            // The walker exits the nested call before this arg, so returnCall already holds that
            // call's result.
            value = this.returnCall;
        } else if(ctx.literal() != null) {
            value = ctx.literal().any().getText();
        } else {
            value = ctx.number().getText();
        }
        // peek gives null when no list is open, and the value then goes to stmt for exitPart.
        ArrayList<String> arguments = this.args.peek();
        if(arguments != null){
            arguments.add(value);
        } else {
            this.stmt.push(value);
        }
        super.exitArg(ctx);
    }

    /*
     * Template HEX formating
     */
    protected String HEX(ArrayList<String> arguments) {
        // Example: arguments 255, 4, 0 become ff, then PAD pads to width 4 with 0 and returns
        // 00ff. An empty first argument gives an empty result without a lookup.
        String value = arguments.get(0);
        String s = "";
        if(!value.equals("")){
            value = this.Get(value);
            value = this.hex(value);
            arguments.set(0, value);
            s = PAD(arguments);
        }
        return s;
    }

    /*
     * Template T formating
     */
    protected String T(ArrayList<String> arguments) {
        return Utils.Repeat("\t", arguments.get(0));
    }

    /*
     * Template L formating
     */
    protected String L(ArrayList<String> arguments) {
        // Example: x becomes a space followed by <x>.
        return " <" + arguments.get(0) + ">";
    }

    protected String hex(String value){
        // The value is read as decimal; negative input gives the two's complement form, so -1
        // becomes ffffffff.
        return Integer.toHexString(Integer.parseInt(value));
    }

    protected String PAD(ArrayList<String> arguments) {
        String value = arguments.get(0);
        // With more than one argument, argument 1 is the width and argument 2 the fill text, a
        // space when missing; with one, the value is returned unchanged.
        if(arguments.size() > 1){
            value = PAD(value, arguments.size() > 2 ? arguments.get(2) : " ", Integer.parseInt(arguments.get(1)));
        }
        return value;
    }

    protected String PAD(String value, String replace, int i) {
        // Right-aligns value to width i with spaces, then swaps every space for the fill,
        // including any spaces inside value. Example: value 7, fill 0 and width 3 give 007.
        return String.format("%" + i + "s", value).replace(" ", replace);
    }

    /*
    * Return an value or a ctx value
     */
    protected String Get(String value) {
        // Numbers pass through as-is; any other name resolves in the global context if it starts
        // with an underscore, and in the local one otherwise.
        if(Utils.isNumber(value)){
            return value;
        }
        if(value.substring(0, 1).equals("_")){
            return this.gctx.G(value);
        } else {
            return this.ctx.G(value);
        }
    }

    protected String FormatNum(int value, String format) {
        // Example: 10 gives a for hex, 1010 for bin and 12 for oct. Any other format gives plain
        // decimal text.
        switch (format){
            case "hex":
                return Integer.toHexString(value);
            case "bin":
                return Integer.toBinaryString(value);
            case "oct":
                return Integer.toOctalString(value);
            default:
                return value + "";
        }
    }

}
