/*
 * Key-value store: templates read names with G and fill them with Set.
 */
package template;

public interface TemplateCtx {
    public String G(String s);

    public TemplateCtx Set(String key, String val);
}
