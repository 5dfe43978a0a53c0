/*
 * Compiles a program whose fifth line, "x := (1 + ", is left unfinished, and expects a parser
 * error with line and column, the abort message and no code generation.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ErroSintaxeTest {

    @Test
    void erroComLinhaEColunaParaACompilacao() throws Exception {
        String saida = Compilar.programa("@target mips\npackage main\n\nfunc main() {\n    x := (1 + \n}\n");

        assertTrue(saida.contains("Foram encontrados erros durante a compilação[parser]"), saida);
        assertTrue(saida.contains("[5:12|"), saida);
        assertTrue(saida.contains("Compilação abortada"), saida);
        assertFalse(saida.contains("Gerando código de três endereços"), saida);
    }
}
