/*
 * Base of the parser's rule contexts (contextSuperClass of Template.g4). The parser is generated
 * without a listener, so the contexts hand each walk event on to the matching method of
 * TemplateListener here: entering an InitContext calls enterInit, leaving it calls exitInit.
 */
package template;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

public class TemplateRuleContext extends ParserRuleContext {

    public TemplateRuleContext() {
    }

    public TemplateRuleContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    public void enterRule(ParseTreeListener listener) {
        Dispatch(listener, "enter");
    }

    @Override
    public void exitRule(ParseTreeListener listener) {
        Dispatch(listener, "exit");
    }

    protected void Dispatch(ParseTreeListener listener, String event) {
        if (!(listener instanceof TemplateListener)) {
            return;
        }
        String rule = getClass().getSimpleName().replace("Context", "");
        try {
            TemplateListener.class.getMethod(event + rule, getClass()).invoke(listener, this);
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }
}
