/*
 * Collects and prints compiler diagnostics as Instruction records. Each entry is tagged with an
 * ANSI colour under "color" and then either printed at once by the static Print* methods or stored
 * in items by the Add* methods. Only errors raise errorCount, which drives HasError and the
 * one-time print-out at the ThrowOnNErrors threshold.
 */
package common;

import API.Instruction;

import java.util.ArrayList;
import java.util.List;

public class Log implements ErrorReport {

    public final static String ANSI_BLACK = "\u001B[30m";
    public final static String ANSI_RED = "\u001B[31m";
    public final static String ANSI_YELLOW = "\u001B[33m";
    public final static String ANSI_BLUE = "\u001B[34m";

    protected List<Instruction> items = new ArrayList<>();

    /**
     * Arguments go in this order: colour, tag, line, col, class, msg, ANSI_BLACK. For example, tag
     * "TAC" and msg "x" print as colour{TAC}[line:col|class\t] : x, followed by the black code.
     */
    protected static String format = "%s{%s}[%s:%s|%s\t] : %s %s";

    protected int ThrowOnNErrors = 10;
    protected int errorCount = 0;

    public static void PrintError(String tag, Instruction error) {
        Print(tag, error.S("color", ANSI_RED));
    }

    public static void PrintInfo(String tag, Instruction info) {
        Print(tag, info.S("color", ANSI_BLUE));
    }

    public static void PrintWarning(String tag, Instruction war) {
        Print(tag, war.S("color", ANSI_YELLOW));
    }

    public void AddError(Instruction error) {
        Add(error.S("color", Log.ANSI_RED), true);
    }

    public void AddInfo(Instruction info) {
        Add(info.S("color", Log.ANSI_BLUE), false);
    }

    public void AddWarning(Instruction war) {
        Add(war.S("color", Log.ANSI_YELLOW), false);
    }

    protected static void Print(String tag, Instruction log) {
        // An Instruction may carry its own "format" string; otherwise the shared default is used.
        String f = log.get("format", format);
        System.out.println(String.format(f, log.G("color"), tag, log.G("line"), log.G("col"), log.G("class"), log.G("msg"), ANSI_BLACK));
    }

    protected void Add(Instruction error, boolean inc) {
        items.add(error);
        if (inc) {
            errorCount++;
        }
        // The test is equality, not >=, so the stored items are printed once, when the tenth error
        // (by default) arrives.
        if (inc && errorCount == ThrowOnNErrors) {
            PrintErros();
        }
    }

    @Override
    public void PrintErros() {
        for (Instruction error : items) {
            Print("", error);
        }
    }

    @Override
    public boolean HasError() {
        return errorCount > 0;
    }

}
