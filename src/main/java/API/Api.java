/*
 * Static helpers shared across the compiler. inicializar runs once: it seeds the type table with
 * three primitive types of size 1, then initializes the import, constant, interface, function and
 * variable registries. The remaining methods are string utilities. They format source positions,
 * count regex matches or characters, and encode numbers and registers as fixed-width binary or
 * hex. They also join lists and recognize numeric or boolean literals.
 */
package API;

import MidaNix.Allocation;

import ast.Node;

import compiler.IvannosysCompiler;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Api {

  
    /**
     * Makes repeated inicializar calls do nothing. It is set only after every registry has been
     * initialized, so an exception partway through leaves it false and a later call starts over.
     */
    protected static boolean inicializada = false;
    public static void inicializar(IvannosysCompiler compiler) throws Exception {
        if (inicializada) return;
        // Tipos is reset before the primitives are added. Imports receives the compiler so it can
        // load packages later.
        Tipos._init();
        Tipos.Add(Tipos.INTEGER, new Node(Tipos.INTEGER).S("type", Tipos.INTEGER).S("size", 1).S("file", "std").S("scope", "").S("primitive", "true").S("class", "type").S("public","true"));
        Tipos.Add(Tipos.BOOLEAN, new Node(Tipos.BOOLEAN).S("type", Tipos.BOOLEAN).S("size", 1).S("file", "std").S("scope", "").S("primitive", "true").S("class", "type").S("public","true"));
        Tipos.Add(Tipos.CHAR, new Node(Tipos.CHAR).S("type", Tipos.CHAR).S("size", 1).S("file", "std").S("scope", "").S("primitive", "true").S("class", "type").S("public","true"));

        Imports._init(compiler);
        Constantes._init();
        Interfaces._init();
        Functions._init();
        Variaveis._init();
        inicializada = true;
    }

    /**
     * Builds text such as "[12:5|std\t]" from the node's line, col and file attributes.
     */
    public static String getFormatedPosition(Node n) {
        return "[" + n.G("line") + ":" + n.G("col") + "|" + n.G("file") + "\t]";
    }

    public static int countRegexOcorrences(String pattern, String input) {
        // The pattern is compiled again on every call. find counts non-overlapping matches from
        // left to right.
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(input);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    public static int countCharOcorrences(String input,char c) {
        int charCount = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == c) {
                charCount++;
            }
        }
        return charCount;
    }

    public static String getIndice(String var) {
        // Takes the text after the first '[' up to any next '[' and removes every ']', e.g. "v[3]"
        // gives "3". Input without '[' throws ArrayIndexOutOfBoundsException.
        return var.split("\\[")[1].replace("]", "");
    }

    public static String num2bin(int num, int SizeBits) {
        // Integer.toBinaryString gives 32 two's-complement digits for a negative num. Utils.pad
        // and Utils.cut then fit the digits to SizeBits.
        String binario = Integer.toBinaryString(num);
        binario = Utils.pad(SizeBits, binario);
        binario = Utils.cut(SizeBits, binario);
        return binario;
    }

    public static String num2bin(String number, int SizeBits) {
        // Non-decimal text makes parseInt throw NumberFormatException.
        int val = Integer.parseInt(number);
        return num2bin(val, SizeBits);
    }

    public static String reg2bin5(String reg) throws Exception {
        return reg2Bin(reg, 5);
    }

    public static String reg2Bin(String reg, int SizeBits) throws Exception {
        // An empty register name encodes as register 0, so reg2Bin("", 5) equals num2bin(0, 5).
        if (reg.equals("")) {
            return num2bin(0, SizeBits);
        }
        int val = Allocation.reg2Int(reg);
        return num2bin(val, SizeBits);
    }

    public static String bin2Hex(String bin, int size) {
        // Empty input returns the text "falha" instead of a hex string.
        if (bin.equals("")) {
            return "falha";
        }
        // The result is space-padded to width size with uppercase digits, e.g. bin2Hex("1010", 4)
        // gives "   A". Long.parseLong accepts at most 63 significant bits.
        return String.format("%" + size + "X", Long.parseLong(bin, 2));

    }

    public static String implode(char delimiter,ArrayList<String> elements) {
      // Relies on ArrayList.toString producing "[a, b]": it strips the brackets and swaps ", " for
      // the delimiter, so ["x","y"] with ';' gives "x;y". An element that itself contains ", " is
      // split too, and an empty list gives "".
      String tmp = elements.toString();
      return tmp.substring(1, tmp.length() - 1).replace(", ", delimiter + "");
    }

    public static boolean IsValue(String param) {
        if (Utils.isNumber(param)) {
            return true;
        }
        // Boolean literals are matched case-insensitively, so "TRUE" counts as a value.
        if (param.toLowerCase().matches("(true|false)")) {
            return true;
        }
        return false;
    }

    public static String Value(String v) {
        String vt = v.toLowerCase();
        // Booleans become "1" or "0", e.g. "False" gives "0". Any other text is returned
        // unchanged.
        if (vt.matches("(true|false)")) return vt.equals("true")?"1":"0";
        return v;
    }

    public static String clearID(String id) {
      // Removes every '*' and '&' anywhere in the id, e.g. "*&p" gives "p".
      return id.replace("*", "").replace("&", "");
    }


}
