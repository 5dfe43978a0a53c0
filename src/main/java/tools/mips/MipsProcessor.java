/*
 * Simulates a MIPS-style processor one instruction at a time: the constructor loads instruction
 * and data memories from file names in the settings and builds an opcode lookup table, and Run
 * repeatedly fetches the word at PC, decodes it into an Instruction copy, and executes it. Decode
 * and InitInstructions share one key scheme, the six-bit opcode, or "@" plus the function field
 * when the opcode is all zeros, or the opcode plus the rt field when it is 000001 (bltz, bgez).
 * Execute updates the register bank, data memory and PC, which advances by 4 unless a taken
 * branch or jump sets it. Persist writes the data memory back to its file.
 */
package tools.mips;

import API.Api;
import API.Instruction;
import API.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import target.mips.Mips;

public class MipsProcessor {

    public MipsSettings settings;
    public Memory MD, MI;
    public long PC = 0;
    public RegisterBank RBank;
    public HashMap<String, Instruction> instructions;

    public MipsProcessor(MipsSettings settings) throws IOException {
        // recebe as configuracoes para configurar o ambiente
        this.settings = settings;
        // instancia Memora de instrucoes
        this.MI = new Memory(this.settings.Get("mi"), 4096, false);
        // instancia memoria de dados;
        this.MD = new Memory(this.settings.Get("md"), 4096, true);
        this.MD.AllAddress = true;
        // instancia banco de 32 registradores
        this.RBank = new RegisterBank(32);
        // inicia array de instrucoes
        this.InitInstructions();
    }

    public MipsProcessor Persist() {
        this.MD.Save();
        return this;
    }

    /**
     * Each step prints the decoded name, executes, prints the registers and next PC, then blocks
     * on a line from standard input, so the run advances one instruction per Enter. The loop ends
     * when a word decodes to "stop", which is not executed; any exception, such as an out-of-range
     * address or division by zero, is logged and also ends the run with this returned.
     */
    public MipsProcessor Run() {
        // declara componente para leitura stdin
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

        try {
            // contador
            int i = 0;
            // laco infinito
            while (true) {
                // buscar instrucao da memoria no PC
                long inst = this.MI.R(this.PC);
                // decofidicar instrucao
                Instruction instruction = this.Decode(inst);
                // condicao de parada do programa
                if (instruction.eq("inst", "stop")) {
                    return this;
                }
                // mostrando informaÃ§oes sobre a instrucao executada
                System.out.println("Interation(" + i++ + ")[" + Integer.toHexString((int) this.PC) + "]" + instruction.G("inst"));
                // executando intrucao
                this.Execute(instruction);
                // mostrando informaÃ§oes sobre registradores apos a atualizacao
                System.out.println("Registradores(\n" + this.RBank + ")\b nextPC:" + Integer.toHexString((int) this.PC));
                // pausa o codigo para apresentar a execucao de uma instrucao por vez
                br.readLine();
            }

        } catch (Exception ex) {
            Logger.getLogger(MipsProcessor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return this;
    }

    public Instruction Decode(long instruction) {
        String bin;
        Instruction i;
        int val = (int) instruction;
        bin = Utils.pad(32, Integer.toBinaryString(val));
        String codop = bin.substring(0, 6), func = "", key;

        if (codop.equals("000000")) {
            func = bin.substring(26);
            key = "@" + func;
        } else if (codop.equals("000001")) {
            key = codop + bin.substring(11, 16);
        } else {
            key = codop;
        }

        if (!this.instructions.containsKey(key)) {
            System.out.println("Não encontrou a instrução " + key);
            return null;
        }
        // The table entry is copied so the field values set below stay with this decoded word and
        // do not change the shared template.
        i = this.instructions.get(key).copy();
        String rs = bin.substring(6, 11), rt = bin.substring(11, 16);

        switch (i.G("type")) {
            case "R":
                i.S("rs.bin", rs);
                i.S("rt.bin", rt);
                i.S("rd.bin", bin.substring(16, 21));
                i.S("shamt.bin", bin.substring(21, 26));
                i.S("funct.bin", func);

                i.S("rs", Long.parseLong(rs, 2));
                i.S("rt", Long.parseLong(rt, 2));
                i.S("rd", Long.parseLong(bin.substring(16, 21), 2));
                i.S("shamt", Long.parseLong(bin.substring(21, 26), 2));
                i.S("funct", func);
                break;
            case "I":
                i.S("rs.bin", rs);
                i.S("rt.bin", rt);
                i.S("imm.bin", bin.substring(16));

                i.S("rs", Long.parseLong(rs, 2));
                i.S("rt", Long.parseLong(rt, 2));
                i.S("imm", MipsProcessor.bin32ToDec(bin.substring(16)));
                break;
            case "J":
                i.S("addr.bin", bin.substring(6));
                i.S("imm", MipsProcessor.bin32ToDec(bin.substring(6)));
        }
        return i;
    }

    /**
     * After padding to 32 characters, a leading 0 parses as a plain positive number; otherwise the
     * bits are shifted into a long and narrowed to int, which reads them as two's complement, so
     * thirty-two 1s yield -1.
     */
    public static long bin32ToDec(String bin) {
        bin = Utils.padPreserveSignal(32, bin);
        if (bin.charAt(0) == '0') {
            return Long.parseLong(bin, 2);
        } else {
            long number = 0;
            int b, index;
            for (index = 0; index < 32; index++) {
                b = bin.charAt(index) - '0';
                number = number << 1 | b;
            }
            return (int) number;
        }
    }

    public String IntToHexStr(Integer n) {
        return IntToHex(n) + "";
    }

    /**
     * Reads the decimal digits of n as hexadecimal, so 10 becomes 16 and IntToHexStr(10) gives
     * "16".
     */
    public Integer IntToHex(Integer n) {
        return Integer.valueOf(String.valueOf(n), 16);
    }

    /**
     * Each template is stored under the same key Decode builds, so R-type entries sharing opcode
     * 000000 stay apart by their func value, and bltz and bgez by their rt.
     */
    protected void InitInstructions() {
        this.instructions = new HashMap<>();
        for (Map.Entry<String, Instruction> entry : Mips.Codops.entrySet()) {
            Instruction instruction = entry.getValue();
            String key = instruction.G("codop");
            if (instruction.eq("codop", "000000")) {
                key = "@" + instruction.G("func");
            } else if (instruction.eq("codop", "000001")) {
                String rt = instruction.G("rt");
                key += Api.num2bin(Utils.isNumber(rt) ? rt : Mips.Register(rt), 5);
            }
            this.instructions.put(key, instruction);
        }
    }

    private void Execute(Instruction inst) throws Exception {
        long rs = 0, rt = 0, imm = 0, rd = 0, shamt = 0;
        boolean hasImm = true;
        switch (inst.G("type")) {
            case "R":
                rd = inst.getInt("rd");
                shamt = inst.getInt("shamt");
                hasImm = false;
            case "I":
                rs = inst.getInt("rs");
                rt = inst.getInt("rt");
            case "J":
                if (hasImm) {
                    imm = inst.getLong("imm");
                }
        }
        System.out.println(inst.G("inst") + " [rd:" + rd + "] [rs:" + rs + "] [rt:" + rt + "] [shamt:" + shamt + "] [imm:" + imm + "]");

        switch (inst.G("inst")) {
            case "add":
            case "addu":
                this.RBank.W(rd, this.RBank.R(rs) + this.RBank.R(rt));
                break;
            case "addi":
            case "addiu":
                this.RBank.W(rt, this.RBank.R(rs) + imm);
                break;
            case "stop":
                break;
            case "and":
                this.RBank.W(rd, this.RBank.R(rs) & this.RBank.R(rt));
                break;
            case "andi":
                this.RBank.W(rt, this.RBank.R(rs) & imm);
                break;
            case "ori":
                this.RBank.W(rt, this.RBank.R(rs) | imm);
                break;
            case "xori":
                this.RBank.W(rt, this.RBank.R(rs) ^ imm);
                break;
            case "div":
            // Division by a register holding zero throws ArithmeticException, which ends Run
            // through its catch.
            case "divu":
                // guarda resultado da divisÃ£o no registrador LO
                this.RBank.W(this.RBank.REG_LO, this.RBank.R(rs) / this.RBank.R(rt));
                // guarda o resto no registrador HI
                this.RBank.W(this.RBank.REG_HI, this.RBank.R(rs) % this.RBank.R(rt));
                break;
            case "jr":
                // PC recebe o endereco em R(rs)
                this.PC = this.RBank.R(rs);
                break;
            case "mfhi":
                // R(rd) recebe hi
                this.RBank.W(rd, this.RBank.R(this.RBank.REG_HI));
                break;
            case "mflo":
                // R(rd) recebe lo
                this.RBank.W(rd, this.RBank.R(this.RBank.REG_LO));
                break;
            case "mthi":
                // HI recebe o endereco em R(rs)
                this.RBank.W(this.RBank.REG_HI, this.RBank.R(rs));
                break;
            case "mtlo":
                // LO recebe o endereco em R(rs)
                this.RBank.W(this.RBank.REG_LO, this.RBank.R(rs));
                break;
            case "mult":
            case "multu":
                // LO recebendo o resultado de R(rs) x R(rt) e HI a sua metade alta
                long produto = this.RBank.R(rs) * this.RBank.R(rt);
                this.RBank.W(this.RBank.REG_HI, produto >> 32);
                this.RBank.W(this.RBank.REG_LO, produto);
                break;
            case "or":
                // R(rd) recebendo R(rs) | R(rt)
                this.RBank.W(rd, this.RBank.R(rs) | this.RBank.R(rt));
                break;
            case "sll":
                // R(rd) recebendo r(rt) deslocado shamt vezes
                this.RBank.W(rd, this.RBank.R(rt) << (int) shamt);
                break;
            case "sllv":
                // R(rd) recebendo r(rt) deslocado R(rs) vezes
                this.RBank.W(rd, this.RBank.R(rt) << (int) this.RBank.R(rs));
                break;
            case "srlv":
                this.RBank.W(rd, this.RBank.R(rt) >>> (int) this.RBank.R(rs));
                break;
            case "slt":
                // condicao?: verdadeiro(1):falso(0)
                this.RBank.W(rd, this.RBank.R(rs) < this.RBank.R(rt) ? 1 : 0);
                break;
            case "sra":
                // R(rd) recebendo r(rt) deslocado shamt vezes
                this.RBank.W(rd, this.RBank.R(rt) >> (int) shamt);
                break;
            case "srl":
                // R(rd) recebendo r(rt) deslocado shamt vezes
                this.RBank.W(rd, this.RBank.R(rt) >>> (int) shamt);
                break;
            case "sub":
            case "subu":
                this.RBank.W(rd, this.RBank.R(rs) - this.RBank.R(rt));
                break;
            case "xor":
                this.RBank.W(rd, this.RBank.R(rs) ^ this.RBank.R(rt));
                break;
            case "beq":
                if (this.RBank.R(rs) == this.RBank.R(rt)) {
                    // The offset counts words, so it is shifted left by 2, and it is added to the
                    // branch's own address because the return skips the closing +4; an offset of
                    // -2 moves PC back 8 bytes.
                    this.PC += imm << 2;
                    return;
                }
                break;
            case "bgez":
                if (this.RBank.R(rs) >= 0) {
                    this.PC += imm << 2;
                    return;
                }
                break;
            case "bgtz":
                if (this.RBank.R(rs) > 0) {
                    this.PC += imm << 2;
                    return;
                }
                break;
            case "blez":
                if (this.RBank.R(rs) <= 0) {
                    this.PC += imm << 2;
                    return;
                }
                break;
            case "bltz":
                if (this.RBank.R(rs) < 0) {
                    this.PC += imm << 2;
                    return;
                }
                break;
            case "bne":
                if (this.RBank.R(rs) != this.RBank.R(rt)) {
                    this.PC += imm << 2;
                    return;
                }
                break;
            case "lui":
                this.RBank.W(rt, imm << 16);
                break;
            case "lw":
                // The effective address is R(rs) plus the signed immediate and goes through the
                // data memory's range check and wrap.
                this.RBank.W(rt, this.MD.R(this.RBank.R(rs) + imm));
                System.out.printf("Load endereco '%d'\n", this.RBank.R(rs) + imm);
                break;
            case "slti":
                this.RBank.W(rt, this.RBank.R(rs) < imm ? 1 : 0);
                break;
            case "sw":
                System.out.printf("Store '%d' no endereco '%d'\n", this.RBank.R(rt), this.RBank.R(rs) + imm);
                this.MD.W(this.RBank.R(rs) + imm, this.RBank.R(rt));
                break;
            case "jal":
                // guarda PC no 31
                this.RBank.W(31, this.PC);
            case "j":
                // The immediate is taken as the byte address as is, with no shift.
                this.PC = imm;
                return;
            default:
                // An instruction found in the table but with no case here stops the run through
                // Run's catch.
                throw new Exception("Instrução " + inst.G("inst") + " não definida!");
        }
        // incrementa o proximo endereco em 4
        this.PC += 4;
    }
}
