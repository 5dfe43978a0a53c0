/*
 * Default visitor whose every rule method just visits the rule's children, so a subclass can
 * override the rules it cares about and let the rest recurse.
 */
package template;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

public class TemplateBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements TemplateVisitor<T> {

    /**
     * With AbstractParseTreeVisitor's defaults, visitChildren starts from null and returns the
     * last child's result.
     */
    @Override public T visitExpression(@NotNull TemplateParser.ExpressionContext ctx) { return visitChildren(ctx); }

    @Override public T visitArg(@NotNull TemplateParser.ArgContext ctx) { return visitChildren(ctx); }

    @Override public T visitCall(@NotNull TemplateParser.CallContext ctx) { return visitChildren(ctx); }

    @Override public T visitArgs(@NotNull TemplateParser.ArgsContext ctx) { return visitChildren(ctx); }

    @Override public T visitAny(@NotNull TemplateParser.AnyContext ctx) { return visitChildren(ctx); }

    @Override public T visitStmt(@NotNull TemplateParser.StmtContext ctx) { return visitChildren(ctx); }

    @Override public T visitInit(@NotNull TemplateParser.InitContext ctx) { return visitChildren(ctx); }

    @Override public T visitNumber(@NotNull TemplateParser.NumberContext ctx) { return visitChildren(ctx); }

    @Override public T visitPart(@NotNull TemplateParser.PartContext ctx) { return visitChildren(ctx); }

    @Override public T visitSeletor(@NotNull TemplateParser.SeletorContext ctx) { return visitChildren(ctx); }

    @Override public T visitLiteral(@NotNull TemplateParser.LiteralContext ctx) { return visitChildren(ctx); }

}
