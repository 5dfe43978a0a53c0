/*
 * Records, for each variable alias, the block positions where instructions use it, and groups
 * those uses into live Intervals. Register reads one attribute and skips values that are not
 * addresses. It builds the alias, with "*" or the op prefix for pointers, and also records a
 * non-numeric index variable. It then appends Position and opens an Interval up to LastPosition
 * when the alias is not live. Position and LastPosition are only read here, so whatever drives
 * Register must advance them. CloseAllIntervals trims open intervals, Spill splits one interval
 * around a position, and toString draws a usage grid.
 */
package MidaNix;

import API.Instruction;
import API.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

public class BlockOcorrences {

    /**
     * Alias to the positions where it is used, in the order Register recorded them.
     */
    protected LinkedHashMap<String, LinkedList<Integer>> ocorrences;
    /**
     * Alias to its intervals in opening order; the last entry is the newest.
     */
    protected LinkedHashMap<String, LinkedList<Interval>> intervals;
    protected int Position = 0;
    protected int LastPosition = 0;
    protected Interval interval;
    protected Pattern addresspattern;
    protected String name;

    public BlockOcorrences(String name) {
        ocorrences = new LinkedHashMap();
        intervals = new LinkedHashMap();

        this.name = name;

    }

    /**
     * For each alias whose newest interval still covers Position, the interval is cut back to that
     * alias's last recorded use.
     */
    protected void CloseAllIntervals() {
        for (Map.Entry<String, LinkedList<Interval>> x : intervals.entrySet()) {
            interval = x.getValue().peekLast();
            if (interval.Alive(Position)) {
                interval.Close(ocorrences.get(x.getKey()).peekLast());
            }
        }
    }

    protected void Register(Instruction x, String attr) {
        String index;
        String alias = x.G(attr);

        if (!OcorrenceFinderProcessor.IsAddress(alias)) { // Valida se contém variável no attributo
            return;
        }

        alias = ToAliase(x, attr);

        ArrayList<String> aliases = new ArrayList();
        aliases.add(alias);

        // E.g. for "p1" this checks "p1.indice"; when that holds a name rather than a number, the
        // index variable is recorded at the same position too.
        index = attr + ".indice";

        if (x.Has(index) && !x.isNumber(index)) {
            aliases.add(x.G(index));
        }

        for (String a : aliases) {
            if (!ocorrences.containsKey(a)) {
                ocorrences.put(a, new LinkedList());
            }

            ocorrences.get(a).add(Position);

            // A new interval opens only once Position has passed the end of the newest one;
            // otherwise the use joins the open interval.
            if (!Alive(a)) {
                OpenInterval(a);
            }
        }
    }

    protected boolean Alive(String alias) {
        if (intervals.containsKey(alias)) {
            return (Position <= intervals.get(alias).peekLast().End);
        }

        return false;
    }

    protected void OpenInterval(String alias) {
        if (!intervals.containsKey(alias)) {
            intervals.put(alias, new LinkedList<Interval>());
        }

        // The interval provisionally runs to the block's last position and is shortened later by
        // Close.
        intervals.get(alias).add(new Interval(Position, LastPosition));
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("Block: " + name + "\n");
        String var;

        buffer.append("Inst/Var   ");
        // One header column per position from 0 through LastPosition inclusive.
        for (int i = 0; i <= LastPosition; i++) {

            buffer.append(Utils.Pad(i + "", " ", "-", 3));
        }
        buffer.append("\n");

        for (Map.Entry<String, LinkedList<Integer>> x : ocorrences.entrySet()) {

            var = x.getKey();
            buffer.append(Utils.Pad(var, " ", "-", 11));
            for (int i = 0; i <= LastPosition; i++) {
                String reg = "", append = "---";

                // "###" marks a use, "+++" a position inside an interval without a use, and "---"
                // anything else; a register name overwrites the leading characters, e.g. "$t0"
                // replaces all three.
                if (x.getValue().contains(i)) {
                    append = "###";
                } else if (Inside(var, i)) {
                    append = "+++";
                }

                Interval inter = Get(x.getKey(), i);
                if (inter != null) {
                    reg = inter.getRegister();
                }
                buffer.append(reg + append.substring(0, append.length() - reg.length()));
            }
            buffer.append("\n");
        }

        return buffer.toString();
    }

    public boolean Inside(String var, int i) {
        return (Get(var, i) != null);
    }

    public LinkedList<Interval> Get(String var) {
        if (!intervals.containsKey(var)) {
            return null;
        }
        return intervals.get(var);
    }

    public Interval Last(String addr) {
        LinkedList<Interval> itvls = Get(addr);
        if (itvls != null) {
            return itvls.peekLast();
        }
        return null;
    }

    /**
     * Returns the first interval, in opening order, whose Inside(i) holds, or null when there is
     * none or the variable is unknown.
     */
    public Interval Get(String var, int i) {
        LinkedList<Interval> intervls = Get(var);
        if (intervls != null) {
            for (Interval inter : intervls) {
                if (inter.Inside(i)) {
                    return inter;
                }
            }
        }
        return null;
    }

    /**
     * Candidates are aliases live at position but not used there. Among them it picks the one
     * whose next use comes latest, e.g. at 5 with a next used at 8 and b at 12, b is chosen. The
     * chosen interval is closed at position, and a new interval from the next use to the old end
     * is inserted right after it. Returns the closed interval, or null when there are no
     * candidates.
     */
    public Interval Spill(int position) {
        HashMap<String, Interval> is = new HashMap();
        String var;
        Interval inter = null;
        var = "";

        for (Map.Entry<String, LinkedList<Interval>> I : intervals.entrySet()) {
            var = I.getKey();
            inter = Get(var, position);

            System.out.println("Interval:" + inter);
            if (inter != null && !ocorrences.get(var).contains(position)) {
                is.put(var, inter);
            }
        }

        inter = null;
        int pos = 0;

        for (Map.Entry<String, Interval> x : is.entrySet()) {
            int pos1;

            pos1 = FirstAfter(ocorrences.get(x.getKey()), position);

            // The strict comparison against a start of 0 means an alias with no later use, for
            // which FirstAfter gives 0, is never chosen.
            if (pos1 > pos) {
                pos = pos1;
                var = x.getKey();
                inter = x.getValue();

            }
        }

        if (inter != null) {
            LinkedList<Interval> lintervals = intervals.get(var);
            int interpos = lintervals.indexOf(inter);
            // The end is read before Close on the next line changes it, so the new piece keeps the
            // original end.
            lintervals.add(interpos + 1, new Interval(pos, inter.getEnd()));
            inter.Close(position);
        }

        return inter;
    }

    /**
     * Returns the first recorded position strictly after position, or 0 when none exists.
     */
    protected Integer FirstAfter(LinkedList<Integer> get, int position) {
        for (Integer integer : get) {
            if (integer > position) {
                return integer;
            }
        }
        return 0;
    }

    protected static Pattern operators = Pattern.compile("(\\&|\\*)");

    /**
     * A dst flagged "dst.pointer" becomes "*x". A source operand of a pointer_assignment whose op
     * is exactly "&" or "*" gets that op prefixed, e.g. "&a". Value, address and dereference of
     * one name are therefore tracked as separate aliases.
     */
    public String ToAliase(Instruction x, String attr) {
        String alias = x.G(attr);
        String op = x.G("op");
        boolean isdst = attr.equals("dst");
        if (isdst && x.Has("dst.pointer")) {
            alias = "*" + alias;
        } else if (!isdst && operators.matcher(op).matches() && x.eq("type", "pointer_assignment")) {
            alias = op + alias;
        }

        return alias;
    }
}
