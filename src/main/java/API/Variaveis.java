/*
 * Static symbol table for variables, using two keying schemes. Add, Get and Defined use dotted ids
 * reduced by BaseVar. add, exist and type use "name:scope" keys and record, for each scope, its
 * name-to-type pairs in an Instruction. exist stores the matching key in currentKey, which type
 * and get read next. TypeOf and Shift resolve member paths through Tipos. _init must run first,
 * since vars and scopes start out null.
 */
package API;

import ast.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Variaveis{
  public static Integer indexCount = 0;
  public static HashMap<String, Node> vars;
  public static HashMap<String, Instruction> scopes;
  public static String UNDEFINED = "undefined";
  public static String currentKey;
  public static Pattern BASEVEXPR = Pattern.compile("(\\w+(\\.@\\w+)*\\.\\w+)");
  public static String CLEARBASEVAR = "(\\w+(\\.@\\w+)*\\.)";
  public static void _init(){
    vars = new HashMap<>();
    scopes = new HashMap<>();
  }

  public static void Add(String id, Node var) throws Exception{
    if(vars.containsKey(id)){
      String[] parts = id.split("\\.");
      // The error names only the last dotted segment of the id.
      throw new Exception("'"+parts[parts.length-1]+"' previamente declarado em na linha "+vars.get(id).get("line",""));
    } 
    var.S("public",Base.IsPublic(var.G("name"))?"true":"false");
    vars.put(id, var);
  }

  public static boolean Defined(String id){
    return Defined(id,true);
  }
  public static boolean Defined(String id, boolean clear){
    if(clear) id=BaseVar(id);
    return vars.containsKey(id);
  }

  public static String BaseVar(String id){
    Matcher match = BASEVEXPR.matcher(id);
    if(match.find())
      return match.group(1);
    return id;
  }
  public static String TypeOf(String varname) throws Exception {
    Node var = Get(varname);
    String type = "undefined";
    if( var != null ){
      String path;
      if(var.contem("scope", ".")) 
        path = varname.replace( var.G( "name"), "");
      else{
        ArrayList<String> parts = new ArrayList<>(); 
        for(String s: var.G("name").split("\\.")) 
          parts.add(s);
        parts.add(1, "(\\.@\\w+)+\\.");
        path = varname.replaceFirst(Utils.Join(parts, ""),"");
      }
      if( path.length()>0 ){
        ArrayList<String> parts = new ArrayList<>(
          Arrays.asList( path.split("\\."))
        );
        // Drops the empty segment that comes before the leading dot.
        parts.remove(0);
        String attr;
        String typed = var.G("type");
        Node t = Tipos.Get( typed );
        // Each remaining attribute is looked up in the current type, and its "type" child gives
        // the next type. The walk returns at the first primitive type reached.
        while( parts.size()>0 ){
          if(Tipos.Primitive( typed ))
            return typed;  
          if( t == null ) throw new Exception(String.format("Tipo '%s' não definido", typed));
          attr = parts.remove(0);
          Node tmp = t.find( attr );
          if( tmp == null ) throw new Exception(String.format("Tipo '%s' não possui o atributo '%s'", typed, attr));
          typed = tmp.find("type").G("type");
          t = Tipos.Get( typed );
        } 
        type = t.G("type");
      }else{
        type = var.G("type");
      }
    }
    return type;
  }
  public static Node Get(String id){
    id = BaseVar(id);
    if( !Defined(id,false) ) {
      List<String> items = Arrays.asList(id.split("\\."));
      if( items.size()<=2 ) return null;
      List<String> parts = items.subList(0, items.size()-2);
      parts = new ArrayList<String>(parts);
      parts.add(items.get(items.size()-1));
      return Get(Utils.Join(parts, "."));      
    }
    return vars.get(id);
  }


  public static void add(String name, String type, String scope, Node node){
    // Unlike Add, an existing key is overwritten without error.
    String key = name+":"+scope;
    vars.put(key,node);
    if( !scopes.containsKey(scope) ) scopes.put( scope, new Instruction() );
    scopes.get(scope).S(name, type);
  }
  public static String type(String id, String scope){
    if(exist(id,scope)) return vars.get(currentKey).G("type");
    return UNDEFINED;
  }
  public static boolean accessible(String name, String scope){
    // type returns the UNDEFINED constant itself when exist fails, which is what the reference
    // comparison checks for.
    return type(name,scope)!=UNDEFINED;
  }
  public static boolean exist(String name, String scope){
    String key = name+":"+scope;
    if(vars.containsKey(key)){
      currentKey = key;
      return true;
    }
    // The scope is split at the first comma, and lookup recurses on the rest. For example, for "x"
    // in scope "b,a", the keys tried are "x:b,a" and then "x:a".
    String[] path=scope.split(",",2);
    if(path.length==2){
      return exist(name,path[1]);
    }
    key=name+":"+path[0];
    if(vars.containsKey(key)){
      currentKey=key;
      return true;
    }
    return false;
  }
  public static boolean exist(Node var){
    return exist(var.getText(),var.G("scope"));
  }
  public static Node get(Node n){
    return exist(n)?vars.get(currentKey):null;
  }
  public static Node get(String name, String scope){
    return exist(name,scope)?vars.get(currentKey):null;
  }
  public static String printScope(String scope){
    if(!scopes.containsKey(scope)) return "Scope "+scope+" não definido!";
    return "Scope{"+scope+"}\n"+scopes.get(scope);
  }

  public static boolean isArray(String varname){
    // Any "[" anywhere in the name counts as an array.
    return varname.lastIndexOf("[") >= 0;
  }

  public static String clearName(String nome){
      // Unlike Utils.clearName, this keeps "*".
      return nome.split("\\[")[0].replace("&","");
  }

  public static String baseName(String text){
    return clearName(text).split("\\.")[0];
  }

  public static void print(){
    String str="Variaveis\n";
    for (Map.Entry<String, Node> entry : vars.entrySet()) {
      Node value = entry.getValue();
      str += "\n"+value;
    } 
    System.out.println(str);
  }

  public static void List(){
    StringBuilder s = new StringBuilder();
    for(String var : vars.keySet()){
        String index  = "";
        Node v = vars.get(var);
        for(Node i : v.childrens()){
            index += "["+i.getText()+"]";
        }
        s.append(var+": "+index+v.G("type")+"\n");
    }
    System.out.println("Vars:\n"+s.toString() );
  }

  public static String Type(String id){
    Node var = Get( id );
    if(var == null)
      return "undefined";
    return var.G("type");
  }
  public static int Shift(String id){
    Node var = Get(id);
    if (var == null) return 0;

    String[] varparts = var.getText().split("\\.");
    String varname = varparts[varparts.length-1];

    // The id is split on the variable's last name segment plus an optional dot. For example, var
    // "main.p" and id "main.p.y" give ["main.", "y"], so the offset of y in p's type is used. Any
    // other number of pieces gives 0.
    String[] idparts = id.split(varname+"\\.?");

    if( idparts.length==2 ){
      ArrayList<String> path = new ArrayList<String>( Arrays.asList( idparts[1].split("\\.") ) );
      return Tipos.Shift( var.G("type"), path ); 
    }
    return 0;
  }
}
