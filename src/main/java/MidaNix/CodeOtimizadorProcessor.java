/*
 * Simplifies the instructions of the current block. Each multiplication or division by the
 * constant 1 becomes a copy. Each copy whose source is not a constant is then propagated: its
 * source replaces its destination in every later instruction and in the block's data frame, and
 * the copy is removed once the walk ends. A processor built with enabled set to false leaves the
 * code as it is.
 */
package MidaNix;

import API.Instruction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class CodeOtimizadorProcessor implements CodeProcessing{
    protected Code code;
    /**
     * When false, Exec returns at once without touching the block.
     */
    protected boolean enable=true;
    public CodeOtimizadorProcessor(boolean enabled){
        enable = enabled;
    }
    @Override
    public void Exec(Code code, LinkedHashMap<String, CodeProcessing> processors) throws Exception {
        if(!enable)
            return;
        // Position of the current instruction in the list. The helper starts its scan at the next
        // position, so the list must not shrink while the walk runs.
        int index = 0;
        Block block = code.Block();
        LinkedList<Instruction> instructions=block.Instructions();
        // Propagated copies are collected here and removed only after the loop. This keeps the
        // list unchanged while it is being iterated and keeps index aligned with list positions.
        ArrayList<Instruction> remove = new ArrayList<>();
                
        Iterator<Instruction> iterator = block.Instructions().iterator();
        while(iterator.hasNext()){
            Instruction inst = iterator.next();
            switch(inst.G("cat")){
                case "exp":
                    // Additions fall through unchanged. Only "*" and "/" are simplified.
                    switch(inst.G("op")){
                        case "+":
                            break;
                        case "*":
                        case "/":
                            // 1 * x -> x (only valid for multiplication)
                            if(inst.eq("op","*") && inst.eq("p1value","true") && inst.eq("p1","1")){
                                inst.S("format", "copy").S("type", "copy")                                        
                                    .S("p1", inst.G("p2")).S("p1value", inst.G("p2value"))
                                    .R("p2,p2value,op,cat");   
                            } else 
                               if(inst.eq("p2value","true") && inst.eq("p2","1"))
                                inst.S("format", "copy").S("type", "copy") 
                                   .R("p2,p2value,op,cat");
                            break;
                    }
                    break;
            }
            
            // The type is read after the rewrite above, so an instruction just turned into a copy
            // is propagated in the same iteration.
            switch(inst.G("type")){
                case "copy":
                    // Copies carrying copy = "true" are kept and not propagated.
                    if(inst.eq("copy","true"))
                        break;
                    
                    // The copy is queued for removal only when the helper reports that it
                    // substituted the source.
                    if(ReplaceVarAndRemoveInstruction(instructions,inst,index,block))
                        remove.add(inst);
                    break;
            }
            
            index++;
        }
        if(!remove.isEmpty())
            for(Instruction instruction: remove)
                instructions.remove(instruction);
        
         
       // The block is refreshed only after the removals, so Update sees the shortened instruction
       // list.
       code.PosicaoLabel = block.BaseAddress;
       block.Update();
    }
  
    private boolean ReplaceVarAndRemoveInstruction(LinkedList<Instruction> instructions, Instruction inst, int index,Block block) {
        // A constant source is not propagated. Returning false keeps the copy in the block.
        if(inst.eq("p1value","true"))
            return false;
        
        int limit = instructions.size();
        String p1 = inst.G("p1"), 
               dst = inst.G("dst");
        String attrIndex="";
        
        // Scanning begins just after the copy and runs to the end of the block. Earlier
        // instructions keep the destination name.
        index++;
        String[] attrs={"dst","p1","p2"};
        for(;index<limit;index++){
            Instruction instruction = instructions.get(index);
            // Any of dst, p1 or p2 that contains the destination gets the source substituted. A
            // matching "<attr>.index" entry is set to the whole source. For example, after t1 = a,
            // the instruction b = t1 + 2 becomes b = a + 2.
            for(String attr:attrs)
                if(instruction.contem(attr, dst)){
                    instruction.Replace(attr, dst, p1);
                    attrIndex= attr+".index";
                    if(instruction.Has(attrIndex))
                        instruction.S(attrIndex, p1);
                }
        }
        // Storage entries named after the destination are renamed to the source as well (see
        // DataFrame.Replace).
        block.Data().Replace(dst, p1);        
        return true;
    }
    
}
