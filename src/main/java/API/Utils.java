/*
 * Static helpers for strings and arrays: padding and cutting fixed-width number strings,
 * regex-based trimming, joining, repeating, converting characters to codes, and writing text to a
 * file under the working directory.
 */
package API;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Utils
{
  public static boolean isset(String[] data, int index){
    try{
      // The check relies on the bounds exception, so a negative index also gives false.
      String item = data[index];
      return true;
    }catch(ArrayIndexOutOfBoundsException e){
      return false;
    }
  }
  public static boolean isNumber(String string){
    try{
      Integer.parseInt(string);return true;
    }catch(Exception e){
      return false;
    }
  }
  public static String clearName(String nome){
      // Keeps the text before the first "[" and removes every "*" and "&"; for example, "*p[3]"
      // becomes "p".
      return nome.split("\\[")[0].replace("*", "").replace("&","");
  }
  public static ArrayList<String> arraypad(ArrayList<String> data, String string, int tam){
    if(data.size() == tam) return data;
    for(int i = data.size(); i < tam; i++) data.add(string);
    return data;
  }
  public static Object Pad(String str, String replace, String dir, int size){
    if( size==0 ) return str;
    // dir is a format flag, so "-" pads on the right. Spaces already inside str are replaced too;
    // for example, Pad("7","0","",3) gives "007".
    return String.format("%"+dir+size+"s", str).replace(" ", replace); 
  }
  public static String pad(int size, String str){
    if( size==0 ) return str;
    // Left-fills with zeros, so pad(4,"A3") gives "00A3". A longer str is not cut.
    return String.format("%"+size+"s", str).replace(' ','0');
  }
  public static String padPreserveSignal(int size, String str){
    if( size==0 ) return str;
    // Fills with the first character, which extends the sign of a binary string:
    // padPreserveSignal(6,"101") gives "111101". An empty str throws.
    return String.format("%"+size+"s", str).replace(' ', str.charAt(0));
  }
  public static String int2hex(int num){
    return Integer.toHexString( num );
  }
  public static String cut(int SizeBits, String paded){
    int strSize = paded.length();
    // Keeps the last SizeBits characters, so cut(3,"00101") gives "101". It throws if the string
    // is shorter than SizeBits.
    return paded.substring(strSize-SizeBits,strSize);
  }

  public static String rTrim(String s){
    return s.replaceAll("\\s+$", "");
  }

  public static String lTrim(String s){
    return s.replaceAll("^\\s+", "");
  }

  public static String rTrim(String s, String remover){
    // remover is placed into the regex as is, and at least one whitespace character must come
    // before it. For example, rTrim("a ;",";") gives "a", but "a;" is left unchanged.
    return s.replaceAll("(\\s+"+remover+")$", "");
  }

  public static String lTrim(String s, String remover){
    return s.replaceAll("^(\\s+"+remover+")", "");
  }
  public static String trim(String s, String remover){ return rTrim(lTrim(s,remover),remover); }
  public static String charToInt(String atribuicao){
    char chr = atribuicao.charAt(0);
    return ""+((int)chr);        
  }

  public static String charToInt(char c){
    return ""+((int)c);        
  }

  public static int parseInt(String v){
    return Integer.parseInt( v );
  }

  public static String Join( List<String> v, String delimiter ){
    String [] a = new String[v.size()];
    return Join( v.toArray(a), delimiter );
  }
  
  public static String Join(String[] v, String delimiter){
    String result = "";
    int i;
    // The last element is added without a delimiter; an empty array throws on v[0].
    for(i = 0; i < v.length-1; i++){
      result += v[i]+delimiter;
    }
    result += v[i];
    return result;
  }

  public static <T> T[] Concat(T[] first, T[] second) {
      // copyOf keeps the runtime component type of first, so the result can hold elements of both
      // arrays.
      T[] result = Arrays.copyOf(first, first.length + second.length);
      System.arraycopy(second, 0, result, first.length, second.length);
      return result;
  }

  public static String Repeat(String s, String times){
    return Repeat(s, Integer.parseInt(times));
  }
  public static String Repeat(String s, int times){
    StringBuilder builder = new StringBuilder();
    for(int i = 0; i < times; i++){
      builder.append(s);
    }
    return builder.toString();
  }
  public static boolean Empty(String s){ return s == null || s.equals(""); }

  public static void WriteFile(String filename, String content){
    String current = Paths.get(".").toAbsolutePath().normalize().toString();
    PrintStream out = null; 
    try {
      // filename is appended to the absolute working directory without a separator, so it must
      // begin with one, as in "/out.asm". A file that cannot be opened is logged, not thrown.
      out = new PrintStream(new FileOutputStream(current+filename));
      out.print(content);
    } catch (FileNotFoundException ex) {
      Logger.getLogger(Utils.class.getName()).log(Level.SEVERE, null, ex);
    }
    finally{
      if(out != null) out.close();
    }
  }

}
