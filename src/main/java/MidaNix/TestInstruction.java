/*
 * Switches on the type letter "R", "I" or "J". Every branch is empty, and other letters are
 * ignored.
 */
package MidaNix;

import API.Instruction;

public class TestInstruction {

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
