/*
 * Maps IR temporaries to MIPS register indexes line by line. The method register(line, var) first
 * finds or opens the variable's live interval through interval(). If that interval has no register
 * yet, it takes one from assign(), or from swap() when assign finds none. It then records the pair
 * under "var.line" and "reg.line" keys, so that get() and var() can answer in either direction.
 * Intervals are lists of [start, end, register], where end comes from the variable's
 * Ocorrence.last() and register is -1 until set. The static labels list is rebuilt by each
 * constructor, so reg2Str and reg2Int reflect the most recently built Allocation.
 */
package MidaNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Allocation {

    /**
     * Size of the register file; initRegisters adds this many false flags, so register indexes
     * 0..31 line up with the names in labels.
     */
    protected static int registerCount = 32;
    protected int lastLine = 0;
    protected HashMap<String, Ocorrence> vars;
    /**
     * Per variable, its intervals in creation order, each an ArrayList of [first line, last line,
     * register index or -1].
     */
    HashMap<String, ArrayList<ArrayList<Integer>>> intervals;

    /**
     * Index-to-name table shared by all instances; each constructor replaces and refills it.
     */
    protected static ArrayList<String> labels;

    /**
     * Occupancy flags by register index; free() sets a flag to true when it hands that register
     * out.
     */
    protected ArrayList<Boolean> registers;

    /**
     * Keys are "var.line", e.g. "_T1.5", mapped to a register index.
     */
    protected HashMap<String, Integer> assigns;

    /**
     * Keys are "regIndex.line", e.g. "9.5", mapped to the variable name.
     */
    protected HashMap<String, String> regAssigns;

    protected Integer swapRegister;

    protected Integer currentRegister;

    /**
     * Interval most recently found or created by interval(); alive() sets it, and register() then
     * writes the chosen register into slot 2, so alive() must run first.
     */
    protected ArrayList<Integer> interval;


    public Allocation(int sizeOfBlock, HashMap<String, Ocorrence> varOcorrences) {
        this.vars = varOcorrences;
        this.lastLine = sizeOfBlock;

        intervals = new HashMap();
        labels = new ArrayList();
        registers = new ArrayList();
        assigns = new HashMap();
        regAssigns = new HashMap();
        initRegisters();
    }

    @Override
    public String toString() {
        return "Allocation:\n"
                + "Registers\n" + registers.toString()
                + "\nAssigns\n" + assigns.toString()
                + "\nReg->Var\n" + regAssigns.toString();

    }

    // Converte um index em um registrador
    public static String reg2Str(int reg) {
        // Index to register name, e.g. 8 gives "$t0" and 24 gives "$t8".
        return labels.get(reg);
    }

    public static int reg2Int(String regis) {
        // Name to index through indexOf, so an unknown name gives -1.
        return labels.indexOf(regis);
    }



    /**
     * Each line gets its own pair of keys, so one variable used on several lines has one entry per
     * line.
     */
    public void put(int line, String var, int reg) {
        assigns.put(var + "." + line, reg);
        regAssigns.put(reg + "." + line, var);
    }

    /**
     * Both keys are built from the arguments, so reg must be the one given to put() for that line.
     */
    public void remove(int line, String var, int reg) {
        assigns.remove(var + "." + line);
        regAssigns.remove(reg + "." + line);
    }


    /**
     * E.g. after put(5, "_T1", 9), get(5, "_T1") returns "$t1", while get(6, "_T1") returns
     * "undefined".
     */
    public String get(int line, String var) {
        String key = var + "." + line;
        if (assigns.containsKey(key)) {
            return reg2Str(assigns.get(key));
        }
        return "undefined";
    }

    public String var(int line, String reg) {
        String key = reg + "." + line;
        if (regAssigns.containsKey(key)) {
            return regAssigns.get(key);
        }
        return "undefined";
    }

    public void register(int line, String var) throws Exception {

        // Other names return here without touching the intervals or the maps, so get() reports
        // "undefined" for them.
        if (!var.matches("^_.*")) { // Variáveis temporárias geradas pela IR, começam com "_"
            return;
        }

        Integer reg;

        // Besides answering, alive() leaves the covering interval in the field interval, which the
        // branches below use.
        if (!alive(line, var)) { // Nova alocação (ou realocação)

            reg = assign(line, var);

            // Null means every register in the class range is taken, so the recycling path is
            // tried.
            if (reg == null) {
                reg = swap(line, var);
            }

            // Storing the register in the interval lets later lines inside the same range take the
            // else branch and reuse it.
            interval.set(2, reg);

        } else { // Vive no ínterim
            reg = interval.get(2);


        }
        System.out.println("put_register:" + line + ":" + var + ":" + reg);

        put(line, var, reg);
    }

    /**
     * The interval runs from line to the variable's last occurrence, with register -1, and becomes
     * the current one; intervals must already hold a list for var, which interval() ensures.
     */
    protected ArrayList<Integer> newInterval(int line, String var) {

        interval = new ArrayList();
        interval.add(line);
        interval.add(vars.get(var).last());
        interval.add(-1);
        intervals.get(var).add(interval);

        return interval;
    }

    /**
     * A freshly created interval always has -1 in slot 2, so a first sight of a variable reports
     * false.
     */
    public boolean alive(int line, String var) throws Exception {
        interval = interval(line, var);
        return interval.get(2) >= 0;
    }

    protected boolean dead(int line, String var) throws Exception {
        if (!vars.containsKey(var)) {
            throw new Exception("Var '" + var + "' not found!");
        }
        return (vars.get(var).last() < line);
    }

    protected ArrayList<ArrayList<Integer>> intervals(int line, int regb, int rege) {
        for (Map.Entry<String, ArrayList<ArrayList<Integer>>> entry : intervals.entrySet()) {
        }
        return null;
    }

    protected ArrayList<Integer> interval(int line, String var) {
        if (!intervals.containsKey(var)) {
            intervals.put(var, new ArrayList());
            return newInterval(line, var);
        }

        ArrayList<ArrayList<Integer>> itens = intervals.get(var);

        for (int count = itens.size() - 1; count >= 0; count--) {
            ArrayList<Integer> i = itens.get(count);
            if (line >= i.get(0) && line <= i.get(1)) {
                return i;
            }
        }
        return newInterval(line, var);
    }

    // Custo da próxima ocorrência da variável
    protected int coust(int line, String var) throws Exception {
        // An unknown variable throws; otherwise the cost is the next occurrence after line, as
        // reported by its Ocorrence.
        if (!vars.containsKey(var)) {
            throw new Exception("[Coust] Var '" + var + "' not found!");
        }
        return vars.get(var).nextOcorrenceAfter(line);
    }

    protected Integer swap(int line, String var) throws Exception {
        // Same class lookup as assign(), but with recicle true, so the scan for a free register is
        // skipped.
        return free(regType(var), true, line, var);
    }

    protected Integer assign(int line, String var) throws Exception {
        // Takes the first unused register of the variable's class, or null when none is left.
        return free(regType(var), false, line, var);
    }
    
    /**
     * Maps the class letter to an inclusive index range: v 2–3, a 4–7, s 16–23, k 26–27; t tries
     * 8–15 ($t0–$t7) and then 24–25 ($t8–$t9).
     */
    protected Integer free(String base, boolean recicle, int line, String var) throws Exception {
        int start, end;
        switch (base) {
            case "v":
                start = 2;
                end = 3;
                break;
            case "a":
                start = 4;
                end = 7;
                break;
            case "s":
                start = 16;
                end = 23;
                break;
            case "k":
                start = 26;
                end = 27;
                break;
            case "t":
                Integer result = free(8, 15, recicle, line, var);
                if (result == null) {
                    result = free(24, 25, recicle, line, var);
                }
                return result;
            default:
                throw new Exception("Register type " + base + " not defined!");
        }
        return free(start, end, recicle, line, var);
    }

    protected Integer recicle(int begin, int end, int line, String var) throws Exception {
        return 1;
    }

    protected Integer free(int begin, int end, boolean recicle, int line, String var) throws Exception {
        if (recicle) {
            return recicle(begin, end, line, var);
        } else {
            // Linear scan from begin to end inclusive; the first false slot is marked and
            // returned, so the lowest free index wins.
            for (int i = begin; i <= end; i++) {
                if (registers.get(i) == false) {
                    registers.set(i, true);
                    return i;
                }
            }
        }
        return null;
    }

    protected String regType(String var) throws Exception {

        // Strips "*" and "&" and keeps two characters, e.g. "*_T3" becomes "_T" and then "t"; a
        // name shorter than two characters after stripping makes substring throw.
        var = var.replace("*", "").replace("&", "").substring(0, 2);
        switch (var) {
            case "_T":
            case "_C":
                return "t";
            case "_I":
            case "_V":
            case "_P":
            case "_Y":
            case "_X":
            case "_G":
                return "s";
            case "_A":
                return "a";
        }
        throw new Exception("Invalid label '" + var + "'!");
    }

    protected void initRegisters() {
        // List positions double as register numbers, in the same order as the labels added below.
        for (int i = 0; i < registerCount; i++) {
            this.registers.add(false);
        }
        labels.add("zero");
        labels.add("$at");
        labels.add("$v0");
        labels.add("$v1");

        labels.add("$a0");
        labels.add("$a1");
        labels.add("$a2");
        labels.add("$a3");

        labels.add("$t0");
        labels.add("$t1");
        labels.add("$t2");
        labels.add("$t3");
        labels.add("$t4");
        labels.add("$t5");
        labels.add("$t6");
        labels.add("$t7");

        labels.add("$s0");
        labels.add("$s1");
        labels.add("$s2");
        labels.add("$s3");
        labels.add("$s4");
        labels.add("$s5");
        labels.add("$s6");
        labels.add("$s7");
        labels.add("$t8");
        labels.add("$t9");

        labels.add("$k0");
        labels.add("$k1");
        labels.add("$gp");
        labels.add("$sp");
        labels.add("$fp");
        labels.add("$ra");
    }

}
