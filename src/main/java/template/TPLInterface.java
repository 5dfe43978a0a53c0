/*
 * Contract for a template that is built from text and rendered with a context.
 */
package template;

public interface TPLInterface{

    TPLInterface New(String tpl, TemplateCtx ctx);

    String Render(TemplateCtx context);

}
