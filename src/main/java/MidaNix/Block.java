/*
 * Holds one named block's instruction list, its own DataFrame built with the code's global frame,
 * and its address counters. Add numbers each non-label instruction with the running
 * CurrentAddress. Update renumbers every instruction from zero and takes global positions from the
 * owning Code's shared counter. It also registers each label's address with Code, so updating
 * blocks in stmts order keeps global positions contiguous. Close only runs Update.
 */
package MidaNix;

import API.Instruction;

import java.util.HashMap;
import java.util.LinkedList;

public class Block {

public static int uniq = 0;
    public LinkedList<Instruction> instructions;
    protected String name;
    protected Code code;
    protected HashMap<String, Instruction> labels;
    protected DataFrame Data;
    /**
     * Code's label position at the moment the block was created.
     */
    public int BaseAddress = 0;
    /**
     * Count of non-label instructions so far, which is also the block position the next one will
     * get; labels never advance it.
     */
    public int CurrentAddress = 0;
    /**
     * Set to true by Code.Add when an instruction of type "call" goes into this block.
     */
    public boolean HasCall;
    public int nonLabelCount;

    Block(String id, Code c) {
        instructions = new LinkedList();
        labels = new HashMap();
        code = c;
        BaseAddress = c.Position();
        name = id;
        Data = new DataFrame(id, code.GData());
    }

    public LinkedList<Instruction> Instructions() {
        return instructions;
    }

    public boolean HasCall() {
        return HasCall;
    }

    public Block Add(Instruction nr) {
        int pos = CurrentAddress;

        // Labels get no position; e.g. adding add, label, sub gives positions 0 and 1, with the
        // label between them unnumbered.
        if (!nr.eq("type", "label")) {
            nr.S("block.position", pos);
            nr.S("block.position.origin", pos);

            CurrentAddress++;
        }
        instructions.add(nr);
        return this;
    }

    public Block Remove(Instruction instruction) throws Exception {
        // LinkedList.remove drops the first equal element only; CurrentAddress is not lowered, so
        // positions stay stale until Update.
        instructions.remove(instruction);
        return this;
    }

    public String getName() {
        return name;
    }

    public DataFrame Data() {
        return Data;
    }

    public DataFrame GData() {
        return code.GData();
    }

    public DataFrame Data(DataFrame d) {
        return Data.copy(d);
    }

    public void Close() throws Exception {
        Update();
    }

    public void Update() throws Exception {
        // Reset so that numbering restarts at 0 whenever the block is updated again.
        CurrentAddress = 0;
        for (Instruction n : instructions) {
            if (!n.eq("type", "label")) { // Conta somente instruções que geram código (não labels)
                // The post-increment gives position and origin the same value before the counter
                // advances, while PositionInc moves the global counter.
                n.set("block.position", CurrentAddress)
                        .set("block.position.origin", CurrentAddress++)
                        .set("global.position", code.PositionInc());
            } else {
                // A label points at the address the next code-producing instruction will get, and
                // at the global counter value at that point.
                n.set("reference.position", CurrentAddress)
                        .set("global.reference.position", code.Position());
                code.RegisterLabelAddress(n.G("label"));
            }
        }

    }

    public int LastAddress() {
        // Counts labels too and is a list index, so an empty block gives -1.
        return Instructions().size() - 1;
    }

    public Instruction RemoveLast() {
        return instructions.removeLast();
    }

    /**
     * Only exact matches in dst, p1 and p2 are replaced; returns this so calls can be chained.
     */
    public Block ReplaceVar(String find, String replace) {
        for (Instruction inst : instructions) {
            for (String p : new String[]{"dst", "p1", "p2"}) {
                if (inst.eq(p, find)) {
                    inst.S(p, replace);
                }
            }
        }
        return this;
    }

    public int CountInstructions() {
        return CurrentAddress;
    }

}
