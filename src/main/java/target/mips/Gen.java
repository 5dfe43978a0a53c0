/*
 * Lowers three-address code into MIPS instructions. Each Translate method reads one source
 * instruction's operands and the register keys attached to it (reg.p1, reg.dst and the load/store
 * flags), then emits loads, the operation and stores through Add. Add numbers each non-label
 * instruction and fills in its encoding fields from the Mips table. Frame data is copied from the
 * source code with sizes scaled to bytes, and GlobalOrFrameRegister picks gp or fp as the base for
 * each variable's offset. Calls, returns and parameter pops share the returnRegisters list, which
 * ResetReturnArgs refills and each use consumes, so the order of these calls matters. Prolog and
 * Epilog wrap each block with frame setup and teardown, and Export writes the encoded program to a
 * memory file and runs it with MipsProcessor.
 */
package target.mips;

import API.Instruction;
import API.Utils;

import MidaNix.Block;
import MidaNix.Code;
import MidaNix.DataFrame;
import MidaNix.OcorrenceFinderProcessor;

import ast.Node;

import compiler.IvannosysTargetArch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import tools.mips.MipsProcessor;
import tools.mips.MipsSettings;

public class Gen extends API.Gen {

    /**
     * Remembers, per array variable, that the base address has already been added into its index
     * register, so that addu is emitted once per variable name rather than at each indexed access.
     */
    protected HashMap<String,String> AddressCalculated = new HashMap();
    /**
     * Comment text for each compare-and-branch mnemonic, attached to the emitted branch; a
     * mnemonic not listed yields a null comment.
     */
    protected HashMap<String, String> comments = new HashMap<String, String>() {{
            put("beq",  "branch if equals");
            put("bne",  "branch if not equals"); 
            put("blez", "branch if register <= 0");
            put("bltz", "branch if register < 0");
            put("bgez", "branch if register >= 0");
            put("bgtz", "branch if register > 0");
    }};
    /**
     * Pool of registers for passing values: after ResetReturnArgs it holds v0, v1, a0, a1, a2, a3.
     * remove(0) hands out v0 first, while remove(2) hands out a0, then a1 and so on, because later
     * entries shift down after each removal.
     */
    private ArrayList<String> returnRegisters;
    private HashMap<String, Boolean> ctrlDataUpdate = new HashMap();
    /**
     * Bytes per word; data sizes counted in words are multiplied by it, so a 3-word array takes 12
     * bytes.
     */
    private int WORD_INC = 4;
    
    public Gen(){
        super("MIPS");
        // Init registers the block processors and output formats, so an instance is usable right
        // after construction.
        this.Init();
    }
    
    
    /**
     * Copies every data entry into dst with its size replaced by size times WORD_INC; an existing
     * dst entry with the same key is overwritten.
     */
    public void CopyData(LinkedHashMap<String, Node> dst, LinkedHashMap<String, Node> src) throws Exception{
        for(Map.Entry<String, Node> x : src.entrySet()){
            Node value = x.getValue().copy();
            value.S("size",value.getInt("size") * WORD_INC);
            dst.put(x.getKey(), value);
        }
    }
    
    @Override
    public IvannosysTargetArch SetTAC(Code tac) {
        try {
            this.tac = tac;
            this.CopyData(target.GData().values(), tac.GData().values());
        } catch (Exception ex) {
            Logger.getLogger(Gen.class.getName()).log(Level.SEVERE, null, ex);
        }
        return this;
    }
    
    @Override
    public void Init(){
        this.BeforeTranslateBlock("live.var", new OcorrenceFinderProcessor());
        this.BeforeTranslateBlock("register.alloc", new AllocatorMipsProcessor());
        
        this.AfterTranslateBlock("otimization.1", new OtimizationMips());
        this.AfterTranslate("update.address", new UpdateAddressProcessor());
        
        // Render templates keyed by an instruction's format. Every one but label starts from base
        // (address, encoding, mnemonic), and all but label and PSEUDO end with the tac position
        // and the comment. The middle part fixes the operand order, e.g. R0 prints rd, rs, rt and
        // I1 prints rt then offset(rs) for loads and stores.
        this.getTarget().Template(new TemplateMips()).Formats(new HashMap<String, String>() {{
            String base = "{[HEX(global.position,_addressLen,' ')]':  '}{[INSTDEC()]}{[T(1)]}{[inst]}' '";    
            String end = "{[T(1)]}{'.'[tac.position]'.'}{'--'[comment]}";
            
            put("S",        base + end);
            put("label",    "'  '{[HEX(global.reference.position,8,0)]}{[INSTDEC()]}{' <'[label]'>:'");  
            put("J",        base + "{[rs]}{[L(label,'hex')]}" + end);
            put("R0",       base + "{[rd]','}{[rs]','}{[rt]}" + end);
            put("R1",       base + "{[rs]','}{[rt]}" + end);
            put("R2",       base + "{[rs]}" + end);
            put("R3",       base + "{[rt]','}{[rs]}" + end);
            put("R4",       base + "{[rd]','}{[rt]','}{[sa]} " + end);
            put("R5",       base + "{[rd]}" + end);
            put("I0",       base + "{[rt]','}{[rs]','}{[L(label,'hex')]|[offset]|[rd]}" + end);
            put("I1",       base + "{[rt]','}{[OFFSET(offset,rs)]}" + end);  
            put("PSEUDO",   base);
        }});
    }
    
    @Override
    public void TranslateLabel(Instruction inst){
        // The label entry uses format norender, and Add gives it no position because its type is
        // label, so it takes no instruction slot.
        this.Add(new Instruction()
                .S("type","label")
                .S("format","norender")
                .S("tac.position",inst.G("block.position"))
                .S("label",inst.G("label")));
        
         /* aponta p/ o key da instrucao apontada pelo label. label no verdadeiro tac possui o endereco
         da tac q vai ser traduzida mas esse nao eh o mesmo endereco da str na tac final*/
        this.getTarget().RegisterLabelAddress(inst.G("label"));
    }
    
    @Override
    public void TranslateCopy(Instruction inst) throws Exception{
        // A destination flagged for memory is stored straight from p1's register, with no copy
        // into reg.dst first.
        if(inst.eq("reg.dst.store", "true")){
            String dst = inst.G("dst");
            this.LoadParam(inst, "p1");
            
            this.StoreWord(inst.G("reg.p1")/* rt */, this.GlobalOrFrameRegister(dst), this.getTarget().Block().Data().Offset(dst))
                    .S("tac.position", inst.G("block.position"))
                    .S("comment", "store content of " + inst.G("reg.p1") + " in " + dst);
        }else
            this.Copy(inst, inst.G("reg.dst"))
                    .S("tac.position",inst.G("block.position"))
                    .S("comment", "copy " + inst.G("dst") + " ← " + inst.G("p1"));
        
    }
    
    @Override
    public void TranslateAssign(Instruction inst) throws Exception{
        // The opcode chosen for the operator decides below whether immediate (I) or register (R)
        // operands are filled in.
        String instruction = Mips.InstructionByOperator(inst);
        String rd = inst.G("reg.dst");
        String dst = inst.G("dst");
        Instruction ninst = new Instruction(instruction)
                .S("tac.position",inst.G("block.position"));
        
        switch(Mips.Codops.get(instruction).G("type")){
            case "I":
                ninst.S("rt",rd);
                // An I-type instruction takes one register and one immediate. When p2 is the
                // constant, p1 is loaded into rs; otherwise the operands swap so a constant p1
                // goes in the immediate, e.g. 5 + x gives rs = x's register and offset 5.
                if(inst.eq("p2value","true")){
                    this.LoadParam(inst,"p1"); 
                    ninst.S("offset",inst.G("p2"))
                         .S("rs",inst.G("reg.p1"));
                        
                }else{
                    this.LoadParam(inst,"p2"); 
                    ninst.S("offset",inst.G("p1"))
                         .S("rs",inst.G("reg.p2"));   
                }
                break;
            case "R":
                this.LoadParam(inst);
                
                // For shifts p2 is the shift amount, so it goes in sa, the value to shift goes in
                // rt, and rs is left unset.
                if(ninst.in("inst","sll,srl,sra".split(","))){
                    rd = inst.G("reg.dst"); /* acessar o dst sem ser copiado, pois é uma operação shift*/
                    ninst.S("sa",inst.G("p2"))
                         .S("rt",inst.G("reg.p1"));     
                }else if(ninst.in("inst","sllv,srlv".split(",")))
                    // sllv and srlv shift rt by the amount held in rs.
                    ninst.S("rs",inst.G("reg.p2"))
                         .S("rt",inst.G("reg.p1"));
                else
                    ninst.S("rs",inst.G("reg.p1"))
                         .S("rt",inst.G("reg.p2")); 
                
                ninst.S("rd",rd);
                break;
        }
        
        this.Add(ninst);
        
        // Some opcodes name a follow-up instruction under the operator (divu: mflo for /, mfhi
        // for %) or in their overflow field; it is emitted right after the operation with the
        // same rd, before any store.
        Instruction definicao = Mips.Instruction(instruction);
        String overflow = definicao.get(inst.G("op"), definicao.G("overflow"));
        
        if(!overflow.equals(""))
            this.Add(new Instruction("R",overflow)
                .S("rd",rd)
                .S("tac.position",inst.G("block.position"))); 
         
        // rd is written back to dst's global or frame slot only when reg.dst.store is true;
        // otherwise the result stays in the register.
        this.StoreResult(inst, rd,dst);
    }
    
    @Override
    public void TranslateJump(Instruction inst){
        // Unconditional jump to the TAC label, carrying the TAC text as its comment.
        this.Add(new Instruction("J","j")
                .copy("label",inst)
                .S("comment", inst.getText())
                .S("tac.position",inst.G("block.position")) );
    }
    @Override
    public void TranslateCall(Instruction inst) throws Exception{
        // Reset so the argument registers for this call start at a0.
        this.ResetReturnArgs();
        
        /* Push args in return registers */
        /* pegar instruções anterior ao call */
        try {
        LinkedList<Instruction> instructions = this.getTac().Block().Instructions();
            
        // Parameters are not taken from push-param translations but read back here: the nump
        // instructions just before the call in the TAC block hold the values to pass.
        int base = instructions.indexOf(inst);
        
        // Counting i from nump down to 1 visits them in source order, e.g. nump 2 copies base-2
        // into a0 and base-1 into a1. A fifth parameter finds only two entries left, so remove(2)
        // throws and the catch below logs it.
        for(int i=inst.getInt("nump");i > 0; i--){
            Instruction retur = instructions.get(base-i);
            this.Copy(retur,returnRegisters.remove(2))
                    .S("tac.position", retur.G("global.position"))
                    .S("comment", "push param");
        }
        } catch (Exception ex) {
            Logger.getLogger(Gen.class.getName()).log(Level.SEVERE, null, ex);
        }
        /* Call function */
        this.Add(new Instruction("J","jal").S("label",inst.G("funcname"))
            .S("comment", "jump to <" + inst.G("funcname") + ">")
            .S("tac.position",inst.G("block.position")));
        
        // Reset again so a following PopReturn takes v0.
        this.ResetReturnArgs();
    }
    
    @Override
    public void TranslatePushReturn(Instruction inst){
    }
    
    @Override
    public void TranslateReturn(Instruction inst){
        this.ResetReturnArgs();
        
        /* Push return in return register */
        /* pegar instruções anterior ao return */
        try {
        LinkedList<Instruction> instructions = this.getTac().Block().Instructions();
            
        int base = instructions.indexOf(inst);
        
        // p1 counts the returned values; the instructions before the return are copied in order
        // into v0, then v1, then a0 onward, since remove(0) always takes the head.
        for(int i=inst.getInt("p1");i > 0; i--){
            Instruction retur = instructions.get(base-i);
            this.Copy(retur,returnRegisters.remove(0))
                    .S("tac.position", retur.G("global.position"))
                    .S("comment", "push return");
        }
        } catch (Exception ex) {
            Logger.getLogger(Gen.class.getName()).log(Level.SEVERE, null, ex);
        }       
    }
    
    protected Instruction Copy(Instruction inst, String rt){
        Instruction c;
        // A constant is built with addiu rt, zero, value; otherwise p1 is loaded when flagged and
        // moved from its register with addu.
        if(inst.eq("p1value","true"))
                c = this.Copy(rt,Registers.R_ZERO,inst.G("p1"));
            else{
                this.LoadParam(inst, "p1");
                c = this.CopyReg(inst.G("reg.p1"), rt);
            }
        
        return c.S("tac.position",inst.G("block.position"));
    }
    
    
    @Override
    public void TranslatePushParam(Instruction inst){
        /*nao é necessario fazer nada, lendo da tac completa 
            para verificar o push param anterior a chamada. */
    }
    
    @Override
    public void TranslatePopReturn(Instruction inst){
        // Copies the next return register into p1's register; right after a call the pool is
        // fresh, so the first pop takes v0.
        this.CopyReg(returnRegisters.remove(0), inst.G("reg.p1")).S("tac.position",inst.G("block.position"));
    
    }
   
    @Override
    public void TranslatePopParam(Instruction inst){
        // Copies the next argument register (a0 for the first pop after a reset) into p1's
        // register.
        this.CopyReg(returnRegisters.remove(2), inst.G("reg.p1"))
                .S("tac.position",inst.G("block.position"))
                .S("comment","pop param");
    }
    
    @Override
    public void TranslateBranch(Instruction inst) throws Exception{
        // For the zero-compare branches the two operands are reduced to one by subtraction below.
        String instruction = Mips.InstructionByOperator(inst);
        
        this.LoadParam(inst); 
        
        String rs = inst.G("reg.p1");
        String rt = inst.G("reg.p2");
        Instruction I = new Instruction("I",instruction)
                .S("label", inst.G("funcname"));
        
        // beq and bne compare both registers directly. The other four test v0 = p1 - p2 against
        // zero, e.g. p1 3 and p2 5 give v0 -2, so bltz is taken; v0's previous content is
        // overwritten.
        switch(instruction){
            case "beq":
            case "bne":
                I.S("rs",rs)
                 .S("rt",rt);
                break;
            case "blez":
            case "bltz":
            case "bgez":
            case "bgtz":
                this.Add(new Instruction("R","subu")
                        .S("rs",rs)
                        .S("rt",rt)
                        .S("rd",Registers.R_V0)
                        .S("tac.position",inst.G("block.position"))
                        .S("comment",""));
                I.S("rs",Registers.R_V0);
                break;
        }
        
        this.Add(I) 
                .S("label",inst.G("label"))
                .S("tac.position",inst.G("block.position"))
                .S("comment",comments.get(instruction));
    }
    
    /**
     * Frame data from the TAC block is copied into the target frame first, so Size and Offset are
     * in bytes, and sp is then moved down by the frame size. Afterwards fp is set to the new sp,
     * so later fp-relative offsets address this block's frame, and the register pool is reset so
     * popped parameters start at a0.
     */
    @Override
    public void Prolog(String id) throws Exception{
        DataFrame data = this.getTarget().Block().Data();
        
        /* update Frame in compiled instructions */
        this.CopyData(data.values(), this.getTac().Block().Data().values());
        
        /* Add block label */
        this.Add(new Instruction()
                .S("type","label").S("format","label")
                .S("label", id));
        
        /* Subir o sp e gravar os dados do frame como fp, se != main */
        Instruction alloc = this.Copy(Registers.R_SP, Registers.R_SP, "-"+data.Size())
                .S("comment","p| push stack frame");
            
        // Only non-main blocks save fp, and ra only when the block contains a call.
        if(!this.getTarget().Block().getName().equals("main")){
            
            /* Save fp ra até outros registros */
            /* Verifica se o bloco possui alguma chamada, se possuir empilha ra, se nao possuir ignora */
            boolean call = this.getTac().Block().HasCall();
            int newvars = 0;
            // Each saved register gets a one-word frame entry and is stored at its sp-relative
            // offset. newvars ends at -8 bytes with a call and -4 without, and that value is
            // applied to alloc's offset through somar.
            for(String reg : new String[]{Registers.R_FP,Registers.R_RA}){
                if(call || reg.equals(Registers.R_FP)){
                    data.Add(reg,new Node().S("type","int").set("size", WORD_INC));
                    newvars -= WORD_INC; /* Quando anterior aumentar a instrucao alloc ajustar fator subtrativo */
                    /* salvar valor no frame */
                    this.StoreWord(reg,Registers.R_SP,data.Offset(reg)).S("comment","p| backup " + reg);
                }
            }
            
            alloc.somar("offset",newvars);
        }

        /* Set FP = SP */
        this.CopyReg(Registers.R_SP, Registers.R_FP).Prepend("comment","p|");
        
        /* Set return paramns */
        this.ResetReturnArgs();
    }
    
    @Override 
    public void Epilog(String id) throws Exception{
        // Mirrors Prolog: for non-main blocks, fp (and ra with a call) come back from the same sp
        // offsets; then sp is raised by the frame size and jr ra returns. main instead ends with a
        // stop instruction.
        DataFrame data = this.getTarget().Block().Data();
        
        
        /* remetendo dados do frame salvos */
        if(!this.getTarget().Block().getName().equals("main")){        
            
            boolean call = this.getTac().Block().HasCall();
            
            for(String reg : new String[]{Registers.R_FP,Registers.R_RA}){
                if(call || reg.equals(Registers.R_FP))
                    this.LoadWord(reg,Registers.R_SP,data.Offset(reg)).S("comment","e| restore " + reg);
            }
            
            /* remove frame */
            this.Copy(Registers.R_SP, Registers.R_SP,data.Size()).S("comment","e|pop stack frame");
        
            /* return */
            this.Add(new Instruction("jr")
                .S("rs",Registers.R_RA)
                .S("comment","e|return"));
        }else
            this.Add(new Instruction("stop")
                    .S("txt","11111111111111111111111111111111")
                    .S("comment","end of programa"));
    }
    
    @Override
    public void TranslateIndexedAssignment(Instruction inst) throws Exception{
        // Reads first, so p1's register holds the value before IndexedDest writes it out.
        this.IndexedRead(inst);  
        this.IndexedDest(inst);
    }
    
    protected void IndexedRead(Instruction inst){

        // A non-numeric index must be turned into an address: the base register plus the index,
        // computed in place with addu. An lw then reads from that address plus the array's frame
        // offset.
        if(inst.eq("src_indexed","true")){
            
            /* endereço base do frame */
            int offset = this.getTarget().Block().Data().Offset(inst.G("p1"));
            String p1 = inst.G("p1");
            String rt = inst.G("reg.p1");
            String rs = GlobalOrFrameRegister(p1);

            /* Se o indice não é numérico, calcular o endereço: 
            1 - calcular o end usando um registrador(addu out1, out1, out1), 
            2 - então usar o novo endereço calculado para 
            carregar o resultado no offset subsequente(lw).
            */

            if(!inst.isNumber("p1.indice")){
                String rd = inst.G("reg.p1.indice");
                // The addition is done once per array name and recorded in AddressCalculated;
                // every access then uses the index register as the base.
                if(!this.AddressCalculated.containsKey(p1)){
                    this.Add(new Instruction("addu")
                             .S("rd",rd).S("rs",rs).S("rt",rd)
                        ).S("tac.position",inst.G("block.position"));
                
                    this.AddressCalculated.put(p1, rs);
                }
                
                rs = rd;
            }

            // With a numeric index rs stays the base register, and only the variable's offset is
            // used.
            this.LoadWord(rt, rs,offset)
                .S("tac.position",inst.G("block.position"));
        }else
            /* Para inst que não possui array -> array[b] = c ... 
            basta fazer a def dos reg para b e p1 e externar o dst 
            o load dst será feito no copy nas rotinas da tac original*/
            this.LoadParam(inst);  
    }
    
    protected void IndexedDest(Instruction inst){        
        String regp1 = inst.G("reg.p1");
        String regdst = inst.G("reg.dst");
        
        boolean dstIndexed = inst.eq("dst_indexed","true");
        
        // With neither an indexed nor a memory destination, the value is only moved into the
        // destination register.
        if(!dstIndexed && !inst.eq("reg.dst.store","true")){
            /* Para inst que não possui array -> b = c[myindex] ... 
            basta fazer externar o dst e fazer copy*/
            this.CopyReg(regp1, regdst).S("tac.position",inst.G("block.position"));
        }else{

            String dst = inst.G("dst");
            
            String rs = this.GlobalOrFrameRegister(dst);
            int offset = this.getTarget().Block().Data().Offset(dst);
            String comment;
            
            // An indexed destination with a variable index uses the same once-per-name address
            // computation as IndexedRead, then stores at that address plus the offset.
            if(dstIndexed){
                if(!inst.isNumber("dst.indice")){
                    String rd = inst.G("reg.dst.indice");
            
                    if(!this.AddressCalculated.containsKey(dst)){
                        this.Add(new Instruction("addu")
                                .S("rd",rd).S("rs",rs).S("rt",rd)
                                .S("tac.position",inst.G("block.position")));
            
                        this.AddressCalculated.put(dst, rs);
                    }
            
            //Caso operando da esquerda seja um array(x[a] = b), sendo 'a' uma var, 
            //fazer store word do conteudo de p1, para o endereco de x + o endereco de a.
                    rs = rd;
                }
                comment = "store in loaded address";
            }else {
                comment = "store in " + dst ;
            }

            //Caso operando da esquerda não seja um array(x = p1), sendo x uma var, 
            //fazer store word do conteudo de p1, para o endereço de data_$fp + offset da var
            this.StoreWord(regp1, rs, offset)
                 .S("tac.position",inst.G("block.position"))
                .S("comment", comment);
        }
    }
    
    /**
     * Loads both p1 and p2 when each is flagged.
     */
    protected String LoadParam(Instruction inst){
        return this.LoadParam(inst,"p1,p2");
    }
    
    protected String LoadParam(Instruction inst, String params){
        return this.LoadParam(inst, params.split(","));
    }
    
    /**
     * Only operands marked with reg.<name>.load are emitted. A constant becomes addiu reg, zero,
     * value, and a variable becomes lw reg, offset(gp or fp). The return value is always null.
     */
    protected String LoadParam(Instruction inst, String[] params){

        for(String param : params){
            /* se tiver seu valor em reg, entao deve ser carregado */
            if(inst.Has("reg."+param+".load")){
                Instruction Ninst = new Instruction();
                String pname = inst.G(param);
                
                if(inst.eq(param+"value", "true"))
                    Ninst.S("inst","addiu")
                         .S("rs",Registers.R_ZERO)
                         .S("rt",inst.G("reg."+param))
                         .S("offset",pname);
                else{
                    Ninst.S("inst","lw")
                         .S("rt",inst.G("reg."+param))
                         .S("rs",this.GlobalOrFrameRegister(pname))
                         .S("comment", "load address stored in " + pname)
                         .set("offset",this.getTarget().Block().Data().Offset(pname));
                    
                }
                this.Add(Ninst.S("tac.position",inst.G("block.position")));
            }
        }
        
        return null;
    }
    
    /**
     * Register move written as addu dst, zero, src, since adding zero leaves src unchanged.
     */
    protected Instruction CopyReg(String src, String dst){
        return this.Add(new Instruction("addu").S("rs",Registers.R_ZERO).S("rt",src).S("rd",dst)
                .S("comment", "copy " + dst + " ← " + src));
    }
    
    protected Instruction Copy(String rt, String rs, int offset){
        return this.Copy(rt, rs, offset+"");
    }
    
    /**
     * Emits addiu rt, rs, offset; with rs zero it loads a constant, and with rs sp it moves the
     * stack pointer.
     */
    protected Instruction Copy(String rt, String rs, String offset){
        return this.Add(new Instruction("addiu").S("rt",rt).S("rs",rs).S("offset",offset)
                .S("comment", "copy " + rs + " ← " + rt));
    }
    
    protected Instruction StoreWord(String rt, String rs,int offset){
        return this.StoreWord(rt, rs, offset+"");
    }
    
    /**
     * Emits sw, writing rt's word at rs plus offset.
     */
    protected Instruction StoreWord(String rt, String rs, String offset){
        return this.Add(new Instruction("sw").S("rt",rt).S("rs",rs).S("offset",offset));
    }
    
    protected Instruction LoadWord(String rt, String rs,int offset){
        return this.LoadWord(rt, rs, offset+"");
    }
    protected Instruction LoadWord(String rt, String rs, String offset){
        return this.Add(new Instruction("lw").S("rt",rt).S("rs",rs).S("offset",offset));
    }
    
    protected void Noop(){
        // sll with zero as both source and destination changes nothing, so it fills an instruction
        // slot without effect.
        this.Add(new Instruction("sll").S("rs","zero").S("rt","0").S("rd","zero"));
    }

    @Override
    public IvannosysTargetArch Export() {
        // Each instruction's inst.dec text becomes one line of the output, and entries with empty
        // text are skipped.
        Code Target = this.getTarget();
        
        System.out.println(Target.GData());
        String out = "";
        for(Map.Entry<String,Block> x: Target.stmts.entrySet()){
            System.out.println(x.getValue().Data());
            for(Instruction instr : x.getValue().Instructions()){         
                
                String tmp = instr.G("inst.dec");
                
                if(tmp.equals(""))
                    continue;
                
                out = out.concat(tmp + "\n");
                
            }
        }
        
        // The file written here becomes the instruction memory given to MipsProcessor, which runs
        // and then persists along with the data memory file.
        Utils.WriteFile("/src/tools/mips/memory/mi.memory", out);
        try {
            new MipsProcessor(new MipsSettings(){{
                this.SetInstructionMemoryFile("/src/tools/mips/memory/mi.memory");
                this.SetDataMemoryFile("/src/tools/mips/memory/md.memory");
            }}).Run().Persist();
        } catch (IOException ex) {
            Logger.getLogger(Gen.class.getName()).log(Level.SEVERE, null, ex);
        }
        return this;
    }
    
    @Override
    public void TranslateUnary(Instruction inst) throws Exception {
        // Unary minus is computed as 0 - p1 and unary plus copies p1. Logical not flips the low
        // bit with xori 1, turning 1 into 0 and 0 into 1. Any other operator emits nothing. The
        // result is stored when dst is flagged for it.
        this.LoadParam(inst);
        switch(inst.G("op")){
            case "+":
                this.CopyReg(inst.G("reg.p1"), inst.G("reg.dst")).S("tac.position",inst.G("block.position"));
            break;
            case "-":
                this.Add(new Instruction("subu").S("rd", inst.G("reg.dst")).S("rs",Registers.R_ZERO).S("rt",inst.G("reg.p1"))
                      .S("comment","negation arith")
                      .S("tac.position",inst.G("block.position")));
            break;
            case "!":
                this.Add(new Instruction("xori").S("rt", inst.G("reg.dst")).S("rs", inst.G("reg.p1")).S("offset", "1")
                      .S("comment","negation bool")
                      .S("tac.position",inst.G("block.position")));
            break;
        }
        this.StoreResult(inst, inst.G("reg.dst"), inst.G("dst"));
    }
    
    @Override
    public void TranslatePointerAssignment(Instruction inst) throws Exception {
        String p1 = inst.G("p1");
        String dst = inst.G("dst");
        String regdst = inst.G("reg.dst");
        String regp1 = inst.G("reg.p1");
        
                        
/*
  fazemos LW de x, pegando o valor do registrador para usar depois.
 A partir daí é feito um jogo de SWs e LWs para usar os dados do 
 registrador onde o ponteiro estava armazenado.
*/

        switch(inst.G("op")){
                // For &, the address of p1 is its base register plus its frame offset, built with
                // addiu into p1's register. It is then stored to dst, or moved into dst's register
                // when no store is flagged.
                case "&":
                    this.Copy(regp1, this.GlobalOrFrameRegister(p1),
                            this.getTarget().Block().Data().Offset(p1))
                            .S("tac.position", inst.G("block.position"))
                            .S("comment", "copy address of " + p1);
                    
                    System.out.println("PointerAssi&:" + inst);
                    if(this.StoreResult(inst, regp1,dst) == null)
                        this.CopyReg(regp1, regdst);
                break;
                // For *, two loads: first the pointer held in p1's slot, then the word at that
                // address.
                case "*":
                    this.LoadWord(regp1, this.GlobalOrFrameRegister(p1),
                            this.getTarget().Block().Data().Offset(p1))
                            .S("tac.position", inst.G("block.position"))
                            .S("comment", "load address stored in " + p1);
                    this.LoadWord(regdst, regp1, "0")
                            .S("tac.position", inst.G("block.position"))
                            .S("comment", "load content of address stored in " + regp1);
                    Instruction store = this.StoreResult(inst, regdst,dst);
                    if(store != null)
                        store.S("comment", "store content of " + regdst + " in " + dst);
                break;
                // Any other op is a store through a pointer: the address held in dst is loaded
                // into dst's register, and p1's value is written at offset 0 there.
                default:
                    this.LoadParam(inst);
                    this.LoadWord(regdst, this.GlobalOrFrameRegister(dst),
                             this.getTarget().Block().Data().Offset(dst))
                             .S("tac.position", inst.G("block.position"))
                             .S("comment", "load address stored in " + dst );
                    this.StoreWord(regp1, regdst, "0")
                             .S("tac.position", inst.G("block.position"))
                             .S("comment", "store content of " + regp1 + " in *" + dst);
                break;
        }
    }
    
    @Override
    protected Instruction Add(Instruction inst){    
        try {
            // Labels take no slot, so the position counter only advances for real instructions.
            // The listed fields are merged from the opcode's definition; a failed lookup is logged
            // and the instruction is still added.
            if(!inst.eq("type", "label")){
                this.getTarget().PositionInc();
                
                Instruction definicao = Mips.Instruction(inst.G("inst"));
        
                inst.Merge("sa,rt,type,inst,codop,func,format", definicao);
            }
        } catch (Exception ex) {
            Logger.getLogger(Gen.class.getName()).log(Level.SEVERE, null, ex);
        }
        return super.Add(inst);
    }
    
    protected String GlobalOrFrameRegister(String var ){
        // Any name containing _G is global and uses gp; every other name is fp-relative, e.g. x_G
        // resolves through gp and i through fp.
        return  var.contains("_G") ? Registers.R_GP : Registers.R_FP; //Global
    }
    
    /**
     * Returns null when no store was emitted, letting callers fall back to a register copy or skip
     * the comment.
     */
    protected Instruction StoreResult(Instruction inst, String rd, String dst){
        if(inst.eq("reg.dst.store","true")){
            return StoreWord(rd,this.GlobalOrFrameRegister(dst),this.getTarget().Block().Data().Offset(dst))
                       .S("tac.position",inst.G("block.position")); 
        }
        
        return null;
    }

    private void ResetReturnArgs() {
       // Builds a fresh list each time, so earlier removals do not carry over.
       returnRegisters = new ArrayList(){{this.add("v0");this.add("v1");this.add("a0");this.add("a1");this.add("a2");this.add("a3");}};
    }
}
