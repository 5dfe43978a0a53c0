/*
 * Instruction record built on RegistroBase's string attribute map. Its setters return Instruction
 * so calls chain. Helpers compare numeric attributes and copy, merge or extend attributes from
 * other instructions.
 */
package API;

import java.util.Map;

public class Instruction extends RegistroBase {

    public Instruction(String type, String inst) {
        // The type value selects the case in Gen.TranslateBlock, e.g. "assign" or "jump".
        this.S("type",type).S("inst",inst);
    }

    public Instruction(String inst) {
        this.S("inst",inst);
    }

    public Instruction() {
        super();
    }

    @Override
    public Instruction set(String attrib, int valor) {
        super.set(attrib, valor);
        return this;
    }

    @Override
    public String toString() {
        return "Instruction"+super.toString();
    }

    @Override
    public Instruction S(String attrib, String value) {
        super.S(attrib, value);
        return this;
    }

    public Instruction S(String attrib, long value) {
        // The long is stored as its decimal text.
        super.S(attrib, value+"");
        return this;
    }

    @Override
    public Instruction R(String attributes) {
        super.R(attributes);
        return this;
    }

    public Instruction S(String attrib, int value) {
        super.set(attrib,value);
        return this;
    }

    public boolean igual(String atributo, Instruction r2) {
        return super.eq(atributo,r2.G(atributo));
    }

    public boolean maior(String atributo, int i) throws Exception {
        // Returns false instead of throwing when the attribute is not numeric.
        if (!super.isNumber(atributo)) return false;
        return this.getInt(atributo) > i;
    }

    public boolean menor(String atributo, int i) throws Exception {
        if (!super.isNumber(atributo)) return false;
        return this.getInt(atributo) < i;
    }

    public int getInt(String indice, int val) {
        // Falls back to val whenever getInt throws, e.g. for a missing or non-numeric attribute.
        try{
            return this.getInt(indice);
        }catch (Exception e) { return val; }
    }

    
    public Instruction copy(String atrib, Instruction r) {
        // A null r leaves this unchanged. Otherwise each comma-separated name is overwritten with
        // r's value, whether or not r has it. Names are not trimmed, so "a, b" looks up " b".
        if (r!=null) {
            for (String name : atrib.split(",")) {
                this.S(name,r.G(name));
            }
        }
        return this;
    }

    public Instruction Merge(String attrs, Instruction src) {
        
        if (src != null) {
            for (String name : attrs.split(",")) {
                // Fills only attributes this lacks and src has, e.g. this {a:1}, src {a:2,b:3} and
                // "a,b" give {a:1,b:3}.
                if (!this.Has(name) && src.Has(name)) S(name,src.G(name));
            }
        }
        return this;
    }

    public void Prepend(String attrib, String p) {
        // Does nothing when the attribute is absent; Append behaves the same way.
        if (Has(attrib)) {
            S(attrib,p+G(attrib));
        }
    }

    public void Append(String attrib, String p) {
        if (Has(attrib)) {
            S(attrib,G(attrib)+p);
        }
    }

    @Override
    public Instruction copy() {
        Instruction rb= new Instruction();
        // Copies every entry into a fresh Instruction, so later S calls on the copy leave the
        // original's map untouched.
        for (Map.Entry<String, String> entry : attr.entrySet()) {
            rb.S(entry.getKey(), entry.getValue());
        }
        return rb;
    }

}
