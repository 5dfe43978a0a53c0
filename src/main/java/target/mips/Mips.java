/*
 * Holds the static MIPS lookup tables used for code generation and encoding: source operators to
 * mnemonic variants, register names to their conventional numbers, and mnemonics to encoding
 * fields. InstructionByOperator picks a mnemonic for an intermediate instruction from
 * instOperators, Instruction fetches that mnemonic's field set from Codops, and Register turns a
 * register name into the number the binary encoder writes. All tables are filled once, by
 * instance-initializer blocks, when the class loads. They are then shared and mutable for every
 * user.
 */
package target.mips;

import API.Instruction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Mips aux class 
 */
public class Mips {

    /**
     * Starts empty; nothing in this class adds entries to it.
     */
    public static HashMap<String,String> Templates = new HashMap<String,String>(){{
        
    }} ;
    
    /** Código da instrução para o operador */
    public static Map<String,Instruction> instOperators = new HashMap<String,Instruction>(){{
        // Each entry keys mnemonics by variant: std for the register form, ime for an immediate
        // operand, and assign and atribuicao_ime for further forms. InstructionByOperator reads
        // only std and ime. Operators without an ime key, such as - or *, always resolve to the
        // register form.
        put("+",  new Instruction().S("std","addu").S("ime","addiu"));
        put("-",  new Instruction().S("std","subu"));
        put("*",  new Instruction().S("std","mult"));
        // Both / and % emit divu. The divu entry in Codops records under the keys / and % whether
        // the result is then read with mflo or mfhi.
        put("/",  new Instruction().S("std","divu"));
        put("%",  new Instruction().S("std","divu"));
        put("&&", new Instruction().S("std","and").S("ime","andi").S("assign","and").S("atribuicao_ime","andi"));
        put("||", new Instruction().S("std","or").S("ime","ori").S("assign","or").S("atribuicao_ime","ori"));
        // For comparison operators, std names a branch mnemonic and assign names a
        // set-on-condition mnemonic.
        put("<",  new Instruction().S("std","bltz").S("assign","sltu").S("atribuicao_ime","sltiu"));
        put(">",  new Instruction().S("std","bgtz").S("assign","sgtu"));
        put("<=", new Instruction().S("std","blez").S("assign","sleu"));
        put(">=", new Instruction().S("std","bgez").S("assign","sgeu"));
        put("==", new Instruction().S("std","beq").S("assign","seq"));
        put("!=", new Instruction().S("std","bne").S("assign","sne"));
        put("<<", new Instruction().S("std","sllv").S("ime","sll"));
        put(">>", new Instruction().S("std","srlv").S("ime","srl"));
        put("|",  new Instruction().S("std","or").S("ime","ori").S("assign","or").S("atribuicao_ime","ori"));
        put("^",  new Instruction().S("std","xor").S("ime","xori").S("assign","xor").S("atribuicao_ime","xori"));
        put("&",  new Instruction().S("std","and").S("ime","andi").S("assign","and").S("atribuicao_ime","andi"));
    }};
    
    
    /** Register name to register number */
    public static HashMap<String,String> registers = new HashMap<String,String>(){{
        // Values are the conventional MIPS register numbers as decimal strings. Register and RBIN
        // turn a name such as sp into 29 and then into its 5-bit field.
        put("zero", "0");
        put("at", "1");
        put("v0", "2");
        put("v1", "3");
        put("a0", "4");
        put("a1", "5");
        put("a2", "6");
        put("a3", "7");
        put("t0", "8");
        put("t1", "9");
        put("t2","10");
        put("t3","11");
        put("t4","12");
        put("t5","13");
        put("t6","14");
        put("t7","15");
        put("s0","16");
        put("s1","17");
        put("s2","18");
        put("s3","19");
        put("s4","20");
        put("s5","21");
        put("s6","22");
        put("s7","23");
        put("t8","24");
        put("t9","25");
        put("k0","26");
        put("k1","27");
        put("gp","28");
        put("sp","29");
        put("fp","30");
        put("ra","31");
    }};
                    
    /** Lista de Codigos de Operações */
    public static LinkedHashMap<String,Instruction> Codops = new LinkedHashMap<String,Instruction>(){{        
        // Codops is a LinkedHashMap, so iteration follows this insertion order. The stop entry has
        // type S and carries its whole 32-bit word in txt, which the bin.S template in
        // TemplateMips outputs directly instead of assembling fields.
        put("stop",new Instruction().S("type","S").S("inst","stop").S("codop","111111").S("txt","11111111111111111111111111111111").S("format","S"));
        /** R instructions - data */
        put("add",new Instruction().S("type","R").S("sa","0").S("inst","add").S("codop","000000").S("func","100000").S("format","R0"));
        put("addu",new Instruction().S("type","R").S("sa","0").S("inst","addu").S("codop","000000").S("func","100001").S("format","R0"));
        put("and",new Instruction().S("type","R").S("sa","0").S("inst","and").S("codop","000000").S("func","100100").S("format","R0"));
        // div, mult and multu record mflo under the key overflow, naming the move that reads their
        // result.
        put("div",new Instruction().S("type","R").S("sa","0").S("inst","div").S("overflow","mflo").S("codop","000000").S("func","011010").S("format","R1"));
        put("divu",new Instruction().S("type","R").S("sa","0").S("inst","divu").S("/","mflo").S("%","mfhi").S("codop","000000").S("func","011011").S("format","R1"));
        put("jr",new Instruction().S("type","R").S("sa","0").S("inst","jr").S("codop","000000").S("func","001000").S("format","R2"));
        put("mfhi",new Instruction().S("type","R").S("sa","0").S("inst","mfhi").S("codop","000000").S("func","010000").S("format","R5"));
        put("mflo",new Instruction().S("type","R").S("sa","0").S("inst","mflo").S("codop","000000").S("func","010010").S("format","R5"));
        put("mthi",new Instruction().S("type","R").S("sa","0").S("inst","mthi").S("codop","000000").S("func","010001").S("format","R5"));
        put("mtlo",new Instruction().S("type","R").S("sa","0").S("inst","mtlo").S("codop","000000").S("func","010011").S("format","R5"));
        put("mult",new Instruction().S("type","R").S("sa","0").S("inst","mult").S("overflow","mflo").S("codop","000000").S("func","011000").S("format","R1"));
        put("multu",new Instruction().S("type","R").S("sa","0").S("inst","multu").S("overflow","mflo").S("codop","000000").S("func","011001").S("format","R1"));
        put("nor",new Instruction().S("type","R").S("sa","0").S("inst","nor").S("codop","000000").S("func","100111").S("format","R0"));
        put("or",new Instruction().S("type","R").S("sa","0").S("inst","or").S("codop","000000").S("func","100101").S("format","R0"));
        put("sllv",new Instruction().S("type","R").S("sa","0").S("inst","sllv").S("codop","000000").S("func","000100").S("format","R0"));
        put("srlv",new Instruction().S("type","R").S("sa","0").S("inst","srlv").S("codop","000000").S("func","000110").S("format","R0"));
        // sll and sra preset rs, rt and rd to zero and offset to 0, so any operand the caller does
        // not set encodes as register 0 through RBIN.
        put("sll",new Instruction().S("type","R").S("sa","0").S("inst","sll").S("codop","000000").S("func","000000").S("rs","zero").S("rt","zero").S("rd","zero").S("offset","0").S("format","R4"));
        put("slt",new Instruction().S("type","R").S("sa","0").S("inst","slt").S("codop","000000").S("func","101010").S("format","R0"));
        put("sra",new Instruction().S("type","R").S("sa","0").S("inst","sra").S("codop","000000").S("func","000011").S("rs","zero").S("rt","zero").S("rd","zero").S("offset","0").S("format","R4"));
        put("srl",new Instruction().S("type","R").S("sa","0").S("inst","srl").S("codop","000000").S("func","000010").S("format","R4"));
        put("sub",new Instruction().S("type","R").S("sa","0").S("inst","sub").S("codop","000000").S("func","100010").S("format","R0"));
        put("subu",new Instruction().S("type","R").S("sa","0").S("inst","subu").S("codop","000000").S("func","100011").S("format","R0"));
        put("xor",new Instruction().S("type","R").S("sa","0").S("inst","xor").S("codop","000000").S("func","100110").S("format","R0"));
        
        /** I instruction - Immediata */
        put("addi",new Instruction().S("type","I").S("inst","addi").S("codop","001000").S("format","I0"));
        put("addiu",new Instruction().S("type","I").S("inst","addiu").S("codop","001001").S("format","I0"));
        put("andi",new Instruction().S("type","I").S("inst","andi").S("codop","001100").S("format","I0"));
        put("beq",new Instruction().S("type","I").S("inst","beq").S("codop","000100").S("format","I0"));
        put("bgez",new Instruction().S("type","I").S("inst","bgez").S("codop","000001").S("rt","00001").S("format","I0"));
        // Branches comparing one register with zero preset rt to zero, which RBIN resolves to
        // register 0.
        put("bgtz",new Instruction().S("type","I").S("inst","bgtz").S("codop","000111").S("rt","zero").S("format","I0"));
        put("blez",new Instruction().S("type","I").S("inst","blez").S("codop","000110").S("rt","zero").S("format","I0"));
        put("bltz",new Instruction().S("type","I").S("inst","bltz").S("codop","000001").S("rt","zero").S("format","I0"));
        put("bne",new Instruction().S("type","I").S("inst","bne").S("codop","000101").S("format","I0"));
        put("lb",new Instruction().S("type","I").S("inst","lb").S("codop","100000").S("format","I2"));
        put("lbu",new Instruction().S("type","I").S("inst","lbu").S("codop","100100").S("format","I2"));
        put("lh",new Instruction().S("type","I").S("inst","lh").S("codop","100001").S("format","I2"));
        put("lhu",new Instruction().S("type","I").S("inst","lhu").S("codop","100101").S("format","I2"));
        put("lui",new Instruction().S("type","I").S("inst","lui").S("codop","001111").S("format","I0"));
        put("lw",new Instruction().S("type","I").S("inst","lw").S("codop","100011").S("format","I0"));
        put("ori",new Instruction().S("type","I").S("inst","ori").S("codop","001101").S("format","I1"));
        put("slti",new Instruction().S("type","I").S("inst","slti").S("codop","001010").S("format","I0"));
        put("sltiu",new Instruction().S("type","I").S("inst","sltiu").S("codop","001011").S("format","I2"));
        put("sltiu",new Instruction().S("type","I").S("inst","sltiu").S("codop","001011").S("format","I0"));
        put("sw",new Instruction().S("type","I").S("inst","sw").S("codop","101011").S("format","I0"));
        put("xori",new Instruction().S("type","I").S("inst","xori").S("codop","001110").S("format","I0"));

        /** J instruction - Jump */
        put("j",new Instruction().S("type","J").S("inst","j").S("codop","000010").S("format","J"));
        put("jal",new Instruction().S("type","J").S("inst","jal").S("codop","000011").S("format","J"));
    }};
    
    /**
     * Returns the table's own Instruction instance, not a copy, so fields set on the result change
     * the entry seen by every later lookup. An unknown mnemonic throws instead of returning null.
     */
    public static Instruction Instruction(String inst) throws Exception{
        if (!Codops.containsKey(inst))
            throw new Exception(String.format("Instruction '%s' not defined", inst));
        
        return Codops.get(inst);
    }
    
    /**
     * Example: op + with p2value true returns addiu. op - with the same flags returns subu, since
     * - has no ime variant. An empty op leaves r null and throws, with the instruction's type in
     * the message.
     */
    public static String InstructionByOperator(Instruction inst) throws Exception{
        Instruction r = null;
        // Read only to name the instruction in the error thrown below.
        String sentence = inst.G("type");
        
        /** Trata operador de instrução */
        String type = "std";
        String op = inst.G("op");

        if (!op.equals("")){
            if (!instOperators.containsKey(op)){
                throw new Exception("Operador {"+op+"} não definido.");
            }
            
            r = instOperators.get(op);

            /** Trata operadores IMEDIATE */
            if (r.Has("ime") && (inst.eq("p1value", "true")||inst.eq("p2value", "true"))){
                type = "ime";
            }
        }
        
        
        if (r == null)
            throw new Exception(String.format("Sentenca '%s' não definida", sentence));
       
        
        return r.G(type);
    }
    
     /**
      * Returns null for a name not in the table. Numeric strings are not handled here; RBIN checks
      * for those before calling.
      */
     public static String Register(String reg){
        return registers.get(reg);
    }

    
}
