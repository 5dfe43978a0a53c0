/*
 * Visitor contract with one method per template grammar rule, each returning a result of type T,
 * unlike the listener, whose callbacks return nothing.
 */
package template;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public interface TemplateVisitor<T> extends ParseTreeVisitor<T> {
    T visitExpression(@NotNull TemplateParser.ExpressionContext ctx);

    T visitArg(@NotNull TemplateParser.ArgContext ctx);

    T visitCall(@NotNull TemplateParser.CallContext ctx);

    T visitArgs(@NotNull TemplateParser.ArgsContext ctx);

    T visitAny(@NotNull TemplateParser.AnyContext ctx);

    T visitStmt(@NotNull TemplateParser.StmtContext ctx);

    T visitInit(@NotNull TemplateParser.InitContext ctx);

    T visitNumber(@NotNull TemplateParser.NumberContext ctx);

    T visitPart(@NotNull TemplateParser.PartContext ctx);

    T visitSeletor(@NotNull TemplateParser.SeletorContext ctx);

    T visitLiteral(@NotNull TemplateParser.LiteralContext ctx);
}
