/*
 * Stores general-purpose registers in a long array with HI and LO placed past them, and remembers
 * the last index written so toString can mark it with an arrow.
 */
package tools.mips;

/**
 * Implementa um banco de registradores; o número de registradores de uso
 * geral é passado no construtor.
 *
 * Na implementação os campos REG_HI e REG_LO apontam para adresses diferentes
 * dos registradores de uso geral no campo registers
 */
class RegisterBank {

    /**
     * registradores de uso geral, seguidos de HI e LO.
     */
    long registers[];
    public final long REG_HI;
    public final long REG_LO;
    public long last;

    public RegisterBank(long count) {
        // For count 32 the array has 35 slots: 0 to 31 general, 32 unused by this class, HI at 33
        // and LO at 34.
        this.registers = new long[(int) count + 3];
        this.REG_HI = count + 1;
        this.REG_LO = count + 2;
    }

    public long R(Integer index) {
        return this.registers[index];
    }

    public long R(long index) {
        return this.registers[(int) index];
    }

    public RegisterBank W(long index, long value) {
        // The index is narrowed to int; one outside the array throws
        // ArrayIndexOutOfBoundsException before last is updated.
        this.registers[(int) index] = value;
        this.last = index;
        return this;
    }

    @Override
    public String toString() {
        String out = "", t;
        for (int i = 0; i < this.registers.length; i++) {
            t = this.last == i ? "-> " : "   ";
            out = out.concat(t).concat(i + ":" + this.registers[i]).concat(",\n");
        }
        return out;
    }
}
