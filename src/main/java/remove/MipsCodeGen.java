/*
 * Blocks of MIPS instructions, keyed by block name, that MifFactory encodes into MIF files. The
 * caller fills blocks.
 */
package remove;

import API.Instruction;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MipsCodeGen {

    public LinkedHashMap<String, ArrayList<Instruction>> blocks = new LinkedHashMap<>();

    protected FormatadorMips formatador = new FormatadorMips();

    public FormatadorMips getFormatador() {
        return formatador;
    }
}
