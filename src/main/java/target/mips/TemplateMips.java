/*
 * Specializes the template engine so that rendering uses TListenerMips, which supplies the MIPS
 * encoding functions.
 */
package target.mips;

import java.util.HashMap;

import template.TPLInterface;
import template.Template;
import template.TemplateCtx;

public class TemplateMips extends Template {
    /** Inicializa templates default */
     protected static HashMap<String,TPLInterface> templates = new HashMap<String,TPLInterface>();       
   

     /** Cria template para listener */
     public TemplateMips(String template, TemplateCtx gctx){
         super(template, gctx);
     }
     
     /** Construtror sem parametros para iniciar os templates */
     public TemplateMips(){
     }
     
    /** Redefinição do retorno do template */
    @Override
    public String Render(TemplateCtx ctx) {
        // The encoding templates are built once, on the first Render of any instance, and kept in
        // the static map with that instance's gctx. They are TemplateMips themselves, so rendering
        // them re-enters this method, and their RBIN and BIN calls reach TListenerMips.
        if (templates.isEmpty()){
            templates.put("bin.R", New("{[codop]}{[RBIN(rs,5)]}{[RBIN(rt,5)]}{[RBIN(rd,5)]}{[BIN(sa,5)]}{[func]}",gctx));
            templates.put("bin.I", New("{[codop]}{[RBIN(rs,5)]}{[RBIN(rt,5)]}{[BIN(offset,16)]}",gctx));
            templates.put("bin.J", New("{[codop]}{[target]}",gctx));

            templates.put("bin.S", New("{[txt]}",gctx));
        }
        
        TListenerMips listener = new TListenerMips(ctx, gctx);
        // The listener needs the map before the walk, because INSTBIN looks templates up by type.
        listener.templates = templates;
        walker.walk(listener, tree);
        return listener.toString();
    }

    @Override
    public TPLInterface New(String tpl, TemplateCtx gctx){
        return new TemplateMips(tpl, gctx);
    }    
}
