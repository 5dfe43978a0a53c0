/*
 * Renders single instructions through TemplateMips templates and checks the bit strings and text
 * produced.
 */
package target.mips;

import static org.junit.jupiter.api.Assertions.assertEquals;

import API.Instruction;

import org.junit.jupiter.api.Test;

public class TemplateMipsTest {

    @Test
    void camposDaInstrucaoEmBits() {
        Instruction addiu = new Instruction().S("codop", "001001").S("rs", "sp").S("rt", "t0").S("offset", "-4");

        // RBIN maps the register name to its number in 5 bits, sp to 11101 and t0 to 01000, and
        // BIN writes -4 as 16-bit two's complement.
        assertEquals("001001" + "11101" + "01000" + "1111111111111100",
                new TemplateMips("{[codop]}{[RBIN(rs,5)]}{[RBIN(rt,5)]}{[BIN(offset,16)]}", addiu).Render(addiu));
    }

    @Test
    void palavraDecimalPeloTemplateDoTipo() {
        Instruction addu = new Instruction().S("type", "R").S("codop", "000000").S("rd", "fp").S("rs", "zero")
                .S("rt", "sp").S("sa", "0").S("func", "100001");

        assertEquals("0001962017", new TemplateMips("{[INSTDEC()]}", addu).Render(addu));
        // Rendering INSTDEC also stores the ten-digit decimal word on the instruction under
        // inst.dec.
        assertEquals("0001962017", addu.G("inst.dec"));
    }

    @Test
    void textoEAlternativasDasPartes() {
        Instruction label = new Instruction().S("label", "main").S("b", "7");
        TemplateMips tpl = new TemplateMips("'  '{' <'[label]'>:'}{[a]|[b]}", label);

        // Quoted text is always emitted; the braced group with label is dropped when label is
        // absent, and [a]|[b] falls back to b when a is missing.
        assertEquals("   <main>:7", tpl.Render(label));
        assertEquals("  ", tpl.Render(new Instruction()));
    }

    @Test
    void hexComLarguraSemPreenchimento() {
        Instruction i = new Instruction().S("v", "255");

        // HEX pads 255 to width 4 with spaces, not zeros.
        assertEquals("  ff", new TemplateMips("{[HEX(v,4)]}", i).Render(i));
    }
}
