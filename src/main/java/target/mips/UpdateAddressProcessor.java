/*
 * Converts the intermediate code's positions from instruction counts to byte addresses, four bytes
 * per instruction, and computes the relative offsets of branch instructions. Instructions and
 * label entries are scaled block by block, and then the label table itself is scaled. The branch
 * offsets are computed between these two passes and depend on that order.
 */
package target.mips;

import API.Instruction;

import MidaNix.Block;
import MidaNix.Code;
import MidaNix.CodeProcessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class UpdateAddressProcessor implements CodeProcessing {
    /**
     * Mnemonics whose offset field is set from their target label's position.
     */
    protected HashMap<String,Boolean> updateOffsetShift = new HashMap<String,Boolean>(){{ 
        put("beq",true);
        put("bne",true);
        put("blez",true);
        put("bltz",true);
        put("bgez",true);
        put("bgtz",true);
    }};
    
    @Override
    public void Exec(Code c, LinkedHashMap<String, CodeProcessing> cp) throws Exception{
        /** Tratamento especial  */
        for (Map.Entry<String,Block> x: c.getBlocks().entrySet()){        
            /** Normaliza o endereço referente ao numero de intruçõs para o bloco de 4 bytes */
            for (Instruction y:x.getValue().Instructions()){
                // Labels carry no numeric global.position, so they are scaled through their
                // reference positions instead.
                if (y.isNumber("global.position")){
                    y.S("block.position", y.getInt("block.position")*4);
                    y.S("global.position", y.getInt("global.position")*4);
                } else if (y.eq("type","label")){
                    y.S("reference.position", y.getInt("reference.position")*4);
                    y.S("global.reference.position", y.getInt("global.reference.position")*4);                                        
                }

                /** Atualiza deslocamento relativo dos branches */
                if (updateOffsetShift.containsKey(y.G("inst"))){
                    // The label table is still in instruction counts here, while the branch's
                    // global.position was scaled just above. Example: a label at 10 and a branch
                    // at instruction 3 give 40 minus 12 = 28, divided by 4 = 7 instructions.
                    // Scaling the table first would multiply the label by 16.
                    Integer offset = Integer.parseInt(c.labels.get(y.G("label")).get(0));
                    offset = offset*4;
                    offset = offset-y.getInt("global.position");
                    offset = offset/4;
                    y.S("offset", offset);
                }
            }
        }

        /** Labels */
        for (Map.Entry<String,ArrayList<String>> entry: c.labels.entrySet()){
            ArrayList<String> labeldata = entry.getValue();
            // Index 0 is the label's position. Index 1, when it has the form name+n, has n scaled
            // too, so base+5 becomes base+20.
            labeldata.set(0, (Integer.parseInt(labeldata.get(0)) * 4)+"");
            try{
                String[] parts = labeldata.get(1).split("(\\+)");
                if (parts.length > 1){
                    int index = Integer.parseInt(parts[1]);
                    labeldata.set(1, parts[0] + "+" + (index*4));
                }
            }catch(Exception e){}
        }    
    }
}
