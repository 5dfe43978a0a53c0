/*
 * Stores a record as an insertion-ordered map of string attributes, plus named string lists and
 * links to parent and sibling Instruction nodes. It also serves as a template context through Set.
 * Reads go through G or a containsKey check, so a missing attribute reads as an empty string.
 * Numeric helpers parse the stored text when called and write results back as text. format,
 * toString and copy all walk the attribute map in insertion order.
 */
package API;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import template.TemplateCtx;

public class RegistroBase implements TemplateCtx{
    protected HashMap<String,String> attr;
    /**
     * The declared type is HashMap, but the object is a LinkedHashMap, so named lists keep the
     * order in which they were first added.
     */
    protected HashMap<String,ArrayList<String>> lists = new LinkedHashMap<>();
    public Instruction parent;
    public Instruction next;
    public Instruction prev;
    public RegistroBase(){
        // Insertion order matters here because toString, copy and format visit attributes in the
        // order they were first set.
        this.attr = new LinkedHashMap<>();
    }

    public void addList(String nome,ArrayList<String> lista){
        this.lists.put( nome, lista );
    }
    public boolean existeLista(String nome){
        return this.lists.containsKey(nome);
    }
    public void addInList(String nome, String value){
        // getList creates an empty list the first time a name is used, so adding to an unknown
        // list name never fails.
        getList( nome ).add( value );
    }
    public ArrayList<String> getList(String nome){
        if( !existeLista(nome) ){
            lists.put( nome, new ArrayList<String>() );
        }
        return lists.get( nome );
    }
    public void setParent(Instruction node){
        this.parent = node;
    }
    public String G(String attrib) {
        // A missing key gives "", but a key that S stored with a null value still returns null.
        return attr.containsKey(attrib)?attr.get(attrib):"";
    }
    /**
    * Retorna o valor de um atributo ou, se estiver vazio ou não existir, um valor padrão
    * @param  attrib 
    * @param  orValue 
    * @return <code>orValue</code> se o atributo não existir ou estiver vazio.
             O valor do atributo caso contrário.
    */
    public String get(String attrib, String orValue){
        String val = G(attrib);
        return val.equals("")? orValue:val;
    }
    public String format(String f){
        String value = "";
        // Each attribute replaces every "{key}" in the text, and null values are written as
        // "NULL". For example, with id=7, "R{id}" becomes "R7". Key and value are taken as plain
        // text.
        for( Map.Entry<String,String> entry : getProps().entrySet() ){
            value = entry.getValue()!=null?entry.getValue():"NULL";
            f = f.replace("{"+entry.getKey()+"}", value);
        }
        return f;
    }
    @Override
    public TemplateCtx Set(String id, String value){ this.S(id, value); return this;}
    public RegistroBase S(String attrib, String value) {
        this.attr.put(attrib, value);
        return this;
    }
    public RegistroBase Replace(String attrib, String regex, String value){
        if(Has(attrib))
            this.S(attrib, G(attrib).replaceAll(regex, value));
        return this;
    }
    public RegistroBase R(String attributes){
        // Names are split on bare commas with no trimming, so "a, b" removes "a" and " b" but not
        // "b".
        String[] attrs = attributes.split(",");
        for(String item: attrs)
            if(attr.containsKey(item))
                attr.remove(item);
        return this;
    }
    public boolean testAndSet(String atributo, String cmp, String valor){
        // eq is false for a missing attribute, so testAndSet never creates one.
        if(eq(atributo,cmp)){
            S(atributo,valor);
            return true;
        }
        return false;
    }
    public boolean contem(String atributo, String part){
        if(!Has(atributo)) return false;
        return G(atributo).contains(part);
    }
    public String toString(){
        String reg = "";
        for (Map.Entry<String,String> entry : attr.entrySet()) {
            String chave = entry.getKey();
            String valor = entry.getValue();
            reg += "\t" + chave + ":" + valor+",\n";
        }
        return ":\n"+reg;
    }
    public void somar(String atributo, int i){
        // A missing attribute starts at i. For example, somar("n",3) on an empty record stores
        // "3", and a second call stores "6". If the value is not an integer, the stack trace is
        // printed and the value is left unchanged.
        if( !this.Has(atributo) ){
            this.set(atributo, i);
        }else{
            try{
                int nu = getInt(atributo);
                this.set(atributo, nu + i);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    public RegistroBase set(String attrib, int valor){
        this.S(attrib, ""+valor);
        return this;
    }
    public String getText(){
        return G("value");
    }
    public String getRegistroClass(){
        return G("class");
    }
    public String getValorOuVazio(String string) {
        return this.attr.containsKey(string)?attr.get(string):"";
    }
    public boolean Has(String at) {
        return attr.containsKey(at);
    }
    public HashMap<String,String> getProps() {
        return this.attr;
    }
    public void del(String atrib){
        this.attr.remove(atrib);
    }
    public int getInt(String atributo) throws Exception{
        String l = "";
        try{
            l = G(atributo);
            return Integer.parseInt(l);
        }catch(Exception e){
            // A missing attribute reads as "", which fails to parse. The error message includes
            // the record's id and the raw text.
            throw new Exception("[ID:"+G("id")+"]"+"O atributo {"+atributo+":'"+l+"'} não é inteiro.");
        }
    }
    public long getLong(String atributo) throws Exception{
        String l = "";
        try{
            l = G(atributo);
            return Long.parseLong(l);
        }catch(Exception e){
            throw new Exception("[ID:"+G("id")+"]"+"O atributo {"+atributo+":'"+l+"'} não é long.");
        }
    }
    public boolean eq(String attrib, String value) {
        if(!attr.containsKey(attrib)) return false;
        return attr.get(attrib).equals(value);
    }
    public boolean in(String atributo, String[] valores) {
        if(!attr.containsKey(atributo)) return false;
        boolean in = false;
        for(String valor: valores){
            if(attr.get(atributo).equals(valor)){
                in=true;
                break;
            }
        }
        return in;
    }
    public boolean diferente(String atributo, String valor){
        return !eq(atributo, valor);
    }
    public boolean isNumber(String atributo) {
        try{
            // All whitespace is removed before parsing, so " 1 2 " counts as a number (12), while
            // a missing attribute ("") does not.
            Integer.parseInt(G(atributo).replaceAll("\\s*",""));
            return true;
        }catch(Exception e){
            return false;
        }
    }
    public void copiar(String atrib, RegistroBase r){
        this.S(atrib, r.G(atrib));
    }

    public void copiar(String atribs, String atribd, RegistroBase r){
         // Copies attribute atribs of r into atribd on this record. A missing source attribute is
         // copied as "".
         this.S(atribd, r.G(atribs));
    }

    public RegistroBase copy(){
        // Only the attributes are copied. The named lists and the parent, next and prev links are
        // not carried over.
        RegistroBase rb = new RegistroBase();
        for( Map.Entry<String, String> entry : this.attr.entrySet() ){
            rb.S( entry.getKey(), entry.getValue() );
        }
        return rb;
    }
}
