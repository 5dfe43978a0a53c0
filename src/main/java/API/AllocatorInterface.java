/*
 * Contract for register allocators: an allocation step over a Code unit, and a Get call taking an
 * id and a register count.
 */
package API;

import MidaNix.Code;

public interface AllocatorInterface {
    public void Alloc(Code tac);
    public void Get(String id, int numRegs);
}
