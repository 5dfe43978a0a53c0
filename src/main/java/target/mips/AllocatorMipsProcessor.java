/*
 * Assigns MIPS registers to the three-address instructions of one code block, using the live
 * intervals that the `live.var` occurrence processor computed for that block. `Exec` runs `Assign`
 * over the block's instructions in order. `Assign` first releases the temporaries queued by the
 * previous instruction, then gives registers to the destination and to the operands and index
 * operands. It records them as `reg.*` attributes, with `.load` and `.store` flags. Variables keep
 * one register per interval, and a register is freed when its interval ends. Constants get a
 * temporary that lasts for only one instruction.
 */
package target.mips;

import API.AllocatorInterface;
import API.Api;
import API.Instruction;

import MidaNix.BlockOcorrences;
import MidaNix.Code;
import MidaNix.CodeProcessing;
import MidaNix.Interval;
import MidaNix.OcorrenceFinderProcessor;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class AllocatorMipsProcessor implements AllocatorInterface, CodeProcessing {

    protected Code tac;
    
    /**
     * Created anew in each `Exec` call, so no register stays locked from a previous block.
     */
    protected Registers registers;
    
    /**
     * Temporary registers to be released before the next instruction.
     */
    protected LinkedList<String> free = new LinkedList();

    @Override
    public void Exec(Code c, LinkedHashMap<String, CodeProcessing> cp) throws Exception {
        
        this.registers = new Registers();
        
        // Relies on the map holding an `OcorrenceFinderProcessor` under the key `live.var` whose
        // blocks include this block's name.
        BlockOcorrences ocorrences = ((OcorrenceFinderProcessor)cp.get("live.var"))
                .getBlocks()
                .get(c.Block().getName());
        
        for(Instruction x : c.Block().Instructions()){
            
            this.Assign(x, ocorrences);
        }
        
        System.out.println(ocorrences);
    }

    @Override
    public void Alloc(Code code) {
        
        this.tac = code;     
        
    }

    @Override
    public void Get(String id, int position) {
        throw new UnsupportedOperationException("Not supported yet.");
    }  
    
    protected void Assign(Instruction inst, BlockOcorrences ocorrences) throws Exception{
        
        // labels, jumps and calls use no registers
        switch(inst.G("type")){
            case "label": case "jump": case "call" : return;
            default:;
        }
        
        while(!this.free.isEmpty())
            this.registers.Free(this.free.pop());

        if(inst.Has("dst"))
            inst.S("reg.dst", GetRegister(inst, "dst", ocorrences));

        // Gives `{"<<", ">>"}`.
        String[] opDeslocamento = "<<,>>".split(",");

        for(String param : new String[]{"p1", "p2", "dst.indice", "p1.indice"}){

            if(!inst.Has(param))
                continue;

            // a constant shift amount gets no register
            if(inst.in("op", opDeslocamento) && param == "p2" && inst.eq("p2value", "true"))
                continue;

            String reg;

            // Literal operands are loaded into a fresh `t` register instead of a variable's
            // interval register.
            if(inst.eq(param+"value", "true") || inst.isNumber(param)){

                reg = this.registers.Lock("t");
                this.free.push(reg);
                Load(inst, param);
                    
            }else{

                reg = GetRegister(inst, param, ocorrences);
            }

            inst.S("reg."+param, reg);

        }
    }
    
    protected void Load(Instruction x, String param){
        x.S("reg."+param+".load", "true");
    }
    
    protected String GetRegister(Instruction x, String address, BlockOcorrences ocorrences)throws Exception{
        
        
        // Maps the instruction operand to the alias that keys the live intervals.
        String addr = ocorrences.ToAliase(x, address);
        
        int position = x.getInt("block.position");
        boolean dst = address.equals("dst");
        
        Interval interval = ocorrences.Get(addr, position);
        String reg;
        
        
        if(!interval.RegisterDefined()){
            
            // Chooses the register class from the alias before the spill fallback, and source
            // operands are flagged for loading whether or not a spill follows.
            reg = this.AvaliableRegister(addr);
            
            if(!dst)
                Load(x, address);
            
            
            if(reg == null){
                
                // When no register of that class is free, takes the register of an interval
                // spilled at this position.
                reg = ocorrences.Spill(position).getRegister();
                
                
            }
            
            interval.setRegister(reg);         
            
        }else
            reg = interval.getRegister();      
        
        // A global is read from and written to memory at each use, whatever branch reaches it.
        if(addr.contains("_G")){
            if(dst)
                x.S("reg."+address+".store", "true");
            else
                Load(x, address);
        }
        
        // A write marks the interval as holding a value that must be kept.
        if(dst)
            interval.Persist(true);
            
        // the interval ends here: release the register once this instruction is done, so no
        // other operand of it takes the register, and store saved values
        if(interval.End == position){
            this.free.push(reg);
            
            // At the interval's last use, only `s` registers whose interval was written are
            // flagged for storing; `t` registers are simply released.
            if(reg.substring(0, 1).equals("s") && interval.Persist()){
                x.S("reg."+address+".store", "true");
            }
        }
        
        return reg;          
        
    }
    
    
    
    /**
     *
     * @param alias
     * @return
     * @throws Exception
     */
    protected String AvaliableRegister(String alias) throws Exception{
        
        String reg = "";
        
        
        // Reads the second character of the cleared alias. `V` or `G` selects a saved `s`
        // register, `T` or `C` a temporary `t` register, and any other character throws.
        switch(Api.clearID(alias).substring(1, 2)){
            case "V": case "G": reg = "s"; break;
            case "T": case "C": reg = "t";break; 
            default:
                throw new Exception(String.format("Not avaliable register to alias '%s'", alias));
        }
                
        
        return this.registers.Lock(reg);
    }    

    protected String PopReturnRegister(){
        
        return null;
           
    }
}
