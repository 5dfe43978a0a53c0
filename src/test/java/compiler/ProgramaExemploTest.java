/*
 * Compiles the sample file src/samples/program.go once for both tests, keeping the printed log and
 * the data memory dump, and puts the original data memory back.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** O programa de exemplo do README, compilado e simulado como o IVANNOSYS faz. */
public class ProgramaExemploTest {

    static String saida, md;

    @BeforeAll
    static void compilar() throws Exception {
        saida = Compilar.programa("src/samples/program.go", IvannosysCompiler.INPUT_FILE);
        md = Compilar.restaurar();
    }

    @Test
    void simulacaoDeixaOTotalNaMemoriaDeDados() {
        assertTrue(md.startsWith("0000:\t22\n"), md);
    }

    @Test
    void pacoteImportadoEhCompiladoEChamado() {
        // The log must show the mat.Dobro label and a jal to it, so the imported package was
        // compiled and called.
        assertTrue(saida.matches("(?s).*<mat\\.Dobro>:.*jal \\w+ <mat\\.Dobro.*"), saida);
    }
}
