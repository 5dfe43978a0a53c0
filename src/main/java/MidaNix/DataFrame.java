/*
 * Storage layout of one block. It is an ordered map from "alias.index" keys to nodes with a size.
 * Offsets are computed by summing sizes in insertion order, ids containing "_G" are resolved in an
 * enclosing frame, and entries can be renamed when copies are propagated.
 */
package MidaNix;

import API.Utils;

import ast.AbstractSyntaxTree;
import ast.Node;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataFrame {
    protected String                     name;//Nome do Bloco
    /**
     * Insertion order is the memory layout: Offset and Size depend on it.
     */
    protected LinkedHashMap<String,Node> values = new LinkedHashMap();
    protected boolean                    initialized = false;
    /**
     * Shared by every frame, set through setAbstractSyntaxTree.
     */
    protected static AbstractSyntaxTree  ast;
    public  static int TYPE_ARGUMENT=0,TYPE_VAR=1,TYPE_RETURN=2,TYPE_STACK=3;
    public int offsetctrl=0;
    /**
     * Enclosing frame used by Offset for ids containing "_G". It may be null.
     */
    protected DataFrame data;
    public DataFrame(String name,DataFrame data){
        this.name = name;
        this.data=data;
    }
    public void setInicializar(boolean init){initialized=init;}
    
    /**
     * Adiciona uma entrada de dados para um vetor.
     */
    public DataFrame Add(String alias,Node node)throws Exception{
        // A node of size 3 under alias v produces v.0, v.1 and v.2. Each entry is a separate copy
        // with size 1. A size of zero or less adds nothing.
        int size = node.getInt("size");
        int vSize=1;
        
        for(int i=0;i<size;i++){
            values.put(alias+"."+i,node.copy().S("size", vSize));
        }
        
        return this;
    }
    
    public LinkedHashMap<String,Node>    values(){
        return values;
    }
    
    public boolean has(String id){
        for(Map.Entry<String, Node> x: values.entrySet())
            if(x.getKey().equals(id))
                return true;
        return false;
    }
    
    public static void setAbstractSyntaxTree(AbstractSyntaxTree ast){
        DataFrame.ast = ast;
    }
    
    public int Size(){
        int val=0;
        // Total of every entry's "size". An entry whose size cannot be read is logged and counts
        // as zero.
        for(Map.Entry<String, Node> v:values.entrySet()){
           try {
               val+=v.getValue().getInt("size");
            } catch (Exception ex) {
                Logger.getLogger(DataFrame.class.getName()).log(Level.SEVERE, null, ex);
            }
        }            
        return val;
    }

    @Override
    public String toString() {
        StringBuilder s= new StringBuilder("Data Frame <"+name+">:"+this.Size()+"\n");
        Node value;
        for(Map.Entry<String, Node> x: values.entrySet()){
            value = x.getValue();
            s.append(x.getKey()).append(": ").append(value.G("name")).append("\tsize:").append(value.G("size"))
             .append("\n");
        }
        return s.toString();
    }
    
    /**
     * Each entry is written as "{key:value},", so the result ends with a comma and is empty for an
     * empty map.
     */
    protected String hashToString(HashMap<String,Node> hash){
        String r="";
        String name;
        Node value;
        for (Map.Entry<String,Node> entry : hash.entrySet()) {
            name =entry.getKey();
            value=entry.getValue();
            r+="{"+name+":"+value+"},";
        }
        return r;
    }

    public int Offset(String id){
        // Global ids are handed to the enclosing frame when one exists. Otherwise they are looked
        // up locally.
        if(id.contains("_G") && data!=null)
            return data.Offset(id);
        
        int offset=0;
        try {
            id = normalize(id);
            // Sums the sizes of the entries before the match. With entries a.0 (size 1) and v.0
            // (size 1), Offset("v") is 1. An id that is not found yields the total size.
            for(Map.Entry<String, Node> x: values.entrySet())
                if(x.getKey().equals(id))
                    return offset;
                else offset +=(x.getValue()).getInt("size");
        } catch (Exception ex) {
            Logger.getLogger(DataFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        return offset;
    }
    
    protected Pattern normalId=Pattern.compile("(?<id>[\\w_]+)(\\[(?<index>\\w+)\\])?");
    /**
     * Brackets with a numeric index become the suffix, so "v[2]" gives "v.2". A plain name, or a
     * non-numeric index as in "v[i]", gives the suffix ".0".
     */
    protected String normalize(String id){
        String shift="0";
        Matcher m =normalId.matcher(id);
        if(m.find()){
            id    =m.group("id");
            String index = m.group("index");
            if(Utils.isNumber(index))
                shift=index;
        }
        if(!id.contains("."))
            id+="."+shift;
        return id;
    }
    
    public DataFrame copy(DataFrame data){
        // Entries from data are added with the same Node objects, and equal keys are overwritten.
        for(Map.Entry<String, Node> x:data.values().entrySet())
            values.put(x.getKey(), x.getValue());
        return this;
    }

    void Replace(String dst, String p1) {
        LinkedHashMap<String,Node> add=new LinkedHashMap<>();
        for(Map.Entry<String, Node> x:values.entrySet()){
            // With dst "t1" and p1 "a", the key "t1.0" leaves ".0" and becomes "a.0". The key
            // "t10.0" leaves "0.0" and is kept, and so is any key that does not start with dst.
            // The map is rebuilt so that order is preserved.
            String rest = x.getKey().startsWith(dst) ? x.getKey().substring(dst.length()) : x.getKey();
            if(!rest.equals("") && !rest.substring(0,1).equals("."))
                add.put(x.getKey(), x.getValue());
            else 
                add.put(p1+rest, x.getValue());
        }
        values = add;        
    }
}
