/*
 * Builds a BlockOcorrences for the current block and stores it by block name. It walks the
 * instructions in order and registers the dst, p1 and p2 operands of each one. Labels take no
 * position. A call closes all open intervals before its own operands are registered. After the
 * walk, the position is stepped back one and every interval is closed.
 */
package MidaNix;

import API.Instruction;
import API.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class OcorrenceFinderProcessor implements CodeProcessing{

    protected HashMap<String,BlockOcorrences> blocks = new HashMap<>();
    protected BlockOcorrences block;
    
    

    public HashMap<String, BlockOcorrences> getBlocks() {
        return blocks;
    }

    public void setBlocks(HashMap<String, BlockOcorrences> blocks) {
        this.blocks = blocks;
    }

    public BlockOcorrences getBlock() {
        return block;
    }
 
    public void setBlock(BlockOcorrences block) {
        this.block = block;
    }

    public static Pattern getAddresspattern() {
        return addresspattern;
    }

    public static void setAddresspattern(Pattern addresspattern) {
        OcorrenceFinderProcessor.addresspattern = addresspattern;
    }
   
    /**
     * Matches strings that begin with an underscore followed by V, T, G or C in either case, such
     * as "_T3". Any text may follow.
     */
    public static Pattern addresspattern = Pattern.compile("\\_[VTGC].*", Pattern.CASE_INSENSITIVE);

    @Override
    public void Exec(Code code, LinkedHashMap<String,CodeProcessing> processors) throws Exception {
        String name = code.Block().getName();
        this.block  = new BlockOcorrences(name);
        // A second block with the same name replaces the earlier entry.
        blocks.put(name, block);
        block.LastPosition = code.Block().CurrentAddress-1;
        
        for(Instruction instruction: code.Block().Instructions()){   
            switch(instruction.G("type")){
                case "label":
                    continue;
                case "call":
                    // Intervals open before the call end here, before the call's own operands are
                    // registered.
                    block.CloseAllIntervals();
                    break;
            }
            
            block.Register(instruction,"dst");
            block.Register(instruction,"p1" );
            block.Register(instruction,"p2" );      
            
            block.Position++;
        }      
        // The loop leaves Position one past the last counted instruction. Stepping back makes the
        // final closure end at that instruction.
        block.Position--;
        block.CloseAllIntervals();
    }

    public static boolean IsAddress(String alias) {
        // Empty aliases are never addresses. matches() requires the whole alias to fit the
        // pattern.
        return !Utils.Empty(alias) && addresspattern.matcher(alias).matches();
    }

}
