/*
 * Callback contract with an enter method and an exit method for each of the eleven template
 * grammar rules. ParseTreeWalker calls them depth-first: enter before a rule's children, exit
 * after.
 */
package template;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface TemplateListener extends ParseTreeListener {
    void enterExpression(@NotNull TemplateParser.ExpressionContext ctx);
    void exitExpression(@NotNull TemplateParser.ExpressionContext ctx);

    void enterArg(@NotNull TemplateParser.ArgContext ctx);
    void exitArg(@NotNull TemplateParser.ArgContext ctx);

    /**
     * exitCall fires only after every node inside the call has exited, which lets a listener
     * evaluate the arguments before the call itself runs.
     */
    void enterCall(@NotNull TemplateParser.CallContext ctx);
    void exitCall(@NotNull TemplateParser.CallContext ctx);

    void enterArgs(@NotNull TemplateParser.ArgsContext ctx);
    void exitArgs(@NotNull TemplateParser.ArgsContext ctx);

    void enterAny(@NotNull TemplateParser.AnyContext ctx);
    void exitAny(@NotNull TemplateParser.AnyContext ctx);

    void enterStmt(@NotNull TemplateParser.StmtContext ctx);
    void exitStmt(@NotNull TemplateParser.StmtContext ctx);

    void enterInit(@NotNull TemplateParser.InitContext ctx);
    void exitInit(@NotNull TemplateParser.InitContext ctx);

    void enterNumber(@NotNull TemplateParser.NumberContext ctx);
    void exitNumber(@NotNull TemplateParser.NumberContext ctx);

    /**
     * Part callbacks run once for each part of an expression, in source order.
     */
    void enterPart(@NotNull TemplateParser.PartContext ctx);
    void exitPart(@NotNull TemplateParser.PartContext ctx);

    void enterSeletor(@NotNull TemplateParser.SeletorContext ctx);
    void exitSeletor(@NotNull TemplateParser.SeletorContext ctx);

    void enterLiteral(@NotNull TemplateParser.LiteralContext ctx);
    void exitLiteral(@NotNull TemplateParser.LiteralContext ctx);
}
