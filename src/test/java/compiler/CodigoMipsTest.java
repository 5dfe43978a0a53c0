/*
 * Checks the decimal words written to the instruction memory file MI for a one-statement program,
 * each zero-padded to ten digits on its own line.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class CodigoMipsTest {

    @Test
    void geraAsPalavrasDaMemoriaDeInstrucoes() throws Exception {
        Compilar.programa("@target mips\npackage main\n\nvar x int\n\nfunc main() {\n    x = 3 + 4\n}\n");
        // Only MI is inspected, but the simulation also rewrote MD, so MD is put back.
        Compilar.restaurar();

        // addiu sp,sp,-0 / addu fp,zero,sp / addiu t0,zero,7 / sw t0,0(gp) / stop
        assertEquals("0666697728\n0001962017\n0604504071\n2944925696\n4294967295\n",
                Files.readString(Compilar.MI));
    }
}
