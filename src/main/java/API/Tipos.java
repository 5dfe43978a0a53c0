/*
 * Static registry of type definitions keyed by name, with a size computed for each type when it is
 * registered. Add folds the attributes of referenced class types into the new type and sums member
 * sizes, unless an explicit "size" is given. It also registers primitives under their "value".
 * Shift gives an attribute's offset as the sum of the sizes of the attributes before it. Since
 * sizes come from _sizes, member types must be added before the types that use them.
 */
package API;

import ast.AbstractSyntaxTree;
import ast.Node;

import java.util.ArrayList;
import java.util.HashMap;

public class Tipos{
  public static AbstractSyntaxTree ast;
  public static HashMap<String,Node> _types = new HashMap<>();
  public static HashMap<String,Integer> _sizes = new HashMap<>();
  public static HashMap<String,Integer> primitiveTypes = new HashMap<>();
  public static HashMap<String, HashMap<String, String>>_propList = new HashMap<>();
  public static HashMap<String, Integer>_offsetList = new HashMap<>();
  public static String REFERENCE = "reference";
  public static String INTEGER = "int";
  public static String BOOLEAN = "bool";
  public static String UNDEFINED = "undefined";
  public static String CHAR = "char";
  public static String VOID = "void";
  private static String STRING = "string";
  private static int SIZE_POINTER = 1;

  public static HashMap<String,Integer> getSizes() {
    return _sizes;
  }
  public static void _init(){
  }
  public static void Add(String id, Node type) throws Exception{
    if(_types.containsKey(id)) throw new Exception(String.format("Tipo '%s' previamente definido na linha %s", id, _types.get(id).get("line","")));
    // An existing "public" attribute is kept; Base.IsPublic decides only when none is set.
    if(!type.Has("public")) type.S("public",Base.IsPublic(id)?"true":"false");

    // For each direct child of class "type", the attr nodes of the referenced type are tagged with
    // that type's text as "path" and added as children. References to types that are not yet
    // registered are skipped.
    for(Node t : type.findAll("type", "class", 1)){
      Node def = Tipos.Get(t.G("type"));
      if(def == null) continue;
      for(Node attr : def.findAll("attr","class")){
        attr.S("path",def.getText());
        type.addFilho(attr);
      }
    }
    int size = 0;
    // An explicit size wins. Otherwise the size is the sum of the sizes of each attr's first child
    // type; for example, members sized 1 and 2 give 3.
    if(type.Has("size")) size = type.getInt("size");
    else{
      for(Node attr : type.findAll("attr","class")){
        // Each member type must already be registered, or unboxing its missing size throws a
        // NullPointerException.
        size+=_sizes.get(attr.childrens().get(0).G("type"));
      }
    }
    _types.put(id, type);
    _sizes.put(id, size);
    if(type.eq("primitive", "true")) getPrimitiveTypes().put(type.G("value"),1);
  }
  public static Node Get(String id){
    return _types.get(id);
  }
  public static boolean Defined(String id){
    return _types.containsKey(id);
  }

  public static void List(){
    System.out.println("Types:\n"+_types.keySet()+"\n"+_sizes);
  }

  public static int Size(String type){
    return _sizes.get(type);
  }

  public static int Shift(String type, ArrayList<String> path){
    // Only the last element of the path is used.
    return Shift(type, path.get( path.size()-1));
  }

  public static int Shift(String type, String attrib){
    Node T = Get(type);

    int shift = 0;
    // Example: with direct attributes a (size 1), b (size 2) and c (size 1), Shift for c is 3. A
    // name that matches no attribute gives the total of all sizes.
    for(Node attr : T.findAll( "attr","class",1)){
        String attrType = attr.childrens().get(0).G("type");
        if( attr.getText().equals(attrib) )
          break;
        shift+= Size(attrType);
    }
    return shift;
  }

  public static HashMap<String,Integer> getPrimitiveTypes(){
    return primitiveTypes;
  }

  public static boolean Primitive(String type){
    return primitiveTypes.containsKey(type);
  }
}
