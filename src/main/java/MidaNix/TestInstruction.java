/*
 * Switches on the type letter "R", "I" or "J". Every branch is empty, and other letters are
 * ignored.
 */
package MidaNix;

import API.Instruction;
import remove.MipsCodeGen;

public class TestInstruction {

    protected MipsCodeGen code;

    public TestInstruction(MipsCodeGen code) {
        this.code = code;
    }

    public void testar(Instruction instruction,String tipo) {
        switch (tipo) {
            case "R":
                break;
            case "I":
               
                break;
            case "J":
                
                break;
        }
    }
}
