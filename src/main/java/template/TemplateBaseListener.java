/*
 * Gives an empty body for every callback of the template listener, so a subclass such as TListener
 * overrides only the events it handles.
 */
package template;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TemplateBaseListener implements TemplateListener {

    /**
     * Each body does nothing, so overrides may call super or not without any change in behavior.
     */
    @Override public void enterExpression(@NotNull TemplateParser.ExpressionContext ctx) { }

    @Override public void exitExpression(@NotNull TemplateParser.ExpressionContext ctx) { }

    @Override public void enterArg(@NotNull TemplateParser.ArgContext ctx) { }

    @Override public void exitArg(@NotNull TemplateParser.ArgContext ctx) { }

    @Override public void enterCall(@NotNull TemplateParser.CallContext ctx) { }

    @Override public void exitCall(@NotNull TemplateParser.CallContext ctx) { }

    @Override public void enterArgs(@NotNull TemplateParser.ArgsContext ctx) { }

    @Override public void exitArgs(@NotNull TemplateParser.ArgsContext ctx) { }

    @Override public void enterAny(@NotNull TemplateParser.AnyContext ctx) { }

    @Override public void exitAny(@NotNull TemplateParser.AnyContext ctx) { }

    @Override public void enterStmt(@NotNull TemplateParser.StmtContext ctx) { }

    @Override public void exitStmt(@NotNull TemplateParser.StmtContext ctx) { }

    @Override public void enterInit(@NotNull TemplateParser.InitContext ctx) { }

    @Override public void exitInit(@NotNull TemplateParser.InitContext ctx) { }

    @Override public void enterNumber(@NotNull TemplateParser.NumberContext ctx) { }

    @Override public void exitNumber(@NotNull TemplateParser.NumberContext ctx) { }

    @Override public void enterPart(@NotNull TemplateParser.PartContext ctx) { }

    @Override public void exitPart(@NotNull TemplateParser.PartContext ctx) { }

    @Override public void enterSeletor(@NotNull TemplateParser.SeletorContext ctx) { }

    @Override public void exitSeletor(@NotNull TemplateParser.SeletorContext ctx) { }

    @Override public void enterLiteral(@NotNull TemplateParser.LiteralContext ctx) { }

    @Override public void exitLiteral(@NotNull TemplateParser.LiteralContext ctx) { }

    /**
     * The walker calls this before the rule-specific enter method and calls exitEveryRule after
     * the rule-specific exit method.
     */
    @Override public void enterEveryRule(@NotNull ParserRuleContext ctx) { }

    @Override public void exitEveryRule(@NotNull ParserRuleContext ctx) { }

    /**
     * Token leaves arrive here and are ignored, so token text is read only through the rule
     * contexts.
     */
    @Override public void visitTerminal(@NotNull TerminalNode node) { }

    /**
     * Error nodes that parser recovery puts into the tree are skipped quietly during the walk.
     */
    @Override public void visitErrorNode(@NotNull ErrorNode node) { }

}
