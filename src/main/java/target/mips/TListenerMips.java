/*
 * Extends the template listener with MIPS functions that template text can call: operand
 * formatting, label addresses, and encoding an instruction as binary, hexadecimal or decimal.
 * exitCall dispatches to them by function name. INSTHEX and INSTDEC build on INSTBIN, which
 * renders the bin.<type> template from the map that TemplateMips.Render installs before walking.
 * The encoded forms are also written back to the instruction context as inst.bin, inst.hex and
 * inst.dec.
 */
package target.mips;

import API.Api;
import API.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import template.TListener;
import template.TPLInterface;
import template.TemplateCtx;
import template.TemplateParser;

class TListenerMips extends TListener {

    /**
     * Shared map of encoding templates. It must be set before the walk, since INSTBIN reads it
     * without a null check.
     */
    public HashMap<String, TPLInterface> templates;

    public TListenerMips(TemplateCtx ctx, TemplateCtx gctx) {
        super(ctx, gctx);
    }
    


    @Override
    public void exitCall(TemplateParser.CallContext ctx) {
        ArrayList<String> arguments = ExecCall(ctx);
        
        // The MIPS functions run only when ExecCall produced no result. An unlisted name leaves
        // returnCall unchanged.
        if (Utils.Empty(returnCall)){
            switch (ctx.ID().getText()){
                case "OFFSET":  returnCall = OFFSET(arguments); break;
                case "INSTHEX": returnCall = INSTHEX(arguments); break;
                case "INSTDEC": returnCall = INSTDEC(arguments); break;
                case "INSTBIN": returnCall = INSTBIN(arguments); break;
                case "BIN":     returnCall = BIN(arguments); break;
                case "RBIN":    returnCall = RBIN(arguments); break;
            }
        }
    }        

    /**
     * Formats a base-plus-displacement operand: arguments 8 and sp give 8(sp).
     */
    public String OFFSET(ArrayList<String> args){
        return args.get(0) + "(" + args.get(1) + ")";
    }

     @Override
    protected String L(ArrayList<String> arguments){
        String label = arguments.get(0).trim();
        if (label.equals("")) return label;

        String format = (arguments.size() > 1) ? arguments.get(1) : "dec";
        
        // The part before the first + in label.<name> names the base label, whose own address is
        // then looked up in gctx.
        String base = gctx.G("label."+label).split("\\+")[0];
        String baseAddress = gctx.G(base);
            
        String laddress = gctx.G(label);
        // A label not yet placed has no address and renders empty.
        if (laddress.trim().equals("")) return "";

        int value = Integer.parseInt(laddress);
        // Example: label address 40 and base address 32 give value 40 and fromStart 8. These are
        // shown as the formatted 40 followed by <base+0x and the formatted 8; the 0x prefix is
        // added whatever format is chosen.
        int fromStart = value - Integer.parseInt(baseAddress);

        switch (ctx.G("type")){
            case "I":
            case "J":
                break;

            default:
                System.out.println(String.format("Label type '%s' not defined", ctx.G("type")));
        }

        return FormatNum(value, format) + " <"+base+"+0x" + FormatNum(fromStart, format) + ">";
    }        


    protected String INSTHEX(ArrayList<String> arguments){
        try{  
            String bin = INSTBIN(arguments);
            if (Utils.Empty(bin)) return "";

            // The word is parsed as a long because a 32-bit pattern with its top bit set exceeds
            // int. The hex text is padded with 0 to 8 digits.
            String hex = PAD(Long.toString(Long.parseLong(bin, 2), 16), "0", 8);
            ctx.Set("inst.hex", hex);
            return hex;
        } catch(Exception e){
            // Failures yield the text error! instead of propagating; the cause is printed.
            System.out.println("hex-Error:"+e.getMessage());
            e.printStackTrace();
            return "error!";
        }
    }    

    protected String INSTDEC(ArrayList<String> arguments){
        try{  
            String bin = INSTBIN(arguments);
            if (Utils.Empty(bin)) return "";

            // Ten digits are enough for any 32-bit value, the largest being 4294967295.
            String dec = PAD("" + Long.parseLong(bin, 2), "0", 10);
            ctx.Set("inst.dec", dec);
            return dec;
        } catch(Exception e){
            System.out.println("hex-Error:"+e.getMessage());
            e.printStackTrace();
            return "error!";
        }
    }        

    protected String INSTBIN(ArrayList<String> arguments){
        String bin;
        String type = ctx.G("type");
        // Label entries produce no machine word.
        if (type.equals("label")) return "";
        
        switch(type){
            
            case "J":
                // J words get their target field from the label's address in gctx, as 26 bits.
                ctx.Set("target", BIN(gctx.G(ctx.G("label")), 26));
                break;
        }
        
        // A type without a bin.<type> template makes get return null and this call throw. INSTHEX
        // and INSTDEC turn that into error!.
        bin =  templates.get("bin."+type).Render(ctx);
        
        ctx.Set("inst.bin", bin);
        return bin;
    }        

    protected String BIN(ArrayList<String> arguments){
        return BIN(arguments.get(0), arguments.get(1));
    }

    protected String BIN(String val, String pad){
        return BIN(val,Integer.parseInt(pad));
    }

    protected String BIN(String val, int pad){        
        return Api.num2bin(val,pad);
    }

    protected String RBIN(ArrayList<String> arguments){
        String reg = arguments.get(0);
        // An empty register argument encodes as 0. Names such as ra go through Mips.Register,
        // giving 31, before conversion to the requested width.
        if (reg.equals("")) reg="0";
        if (!Utils.isNumber(reg))
            reg = Mips.Register(reg);
        return Api.num2bin(reg,Integer.parseInt(arguments.get(1)));
    }


}
