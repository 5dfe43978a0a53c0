/*
 * Compiles a program whose @target is arm, for which Compilar registers no generator, and expects
 * three-address code generation to start before the undefined-architecture report.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ArchNaoDefinidaTest {

    @Test
    void alvoDaBuildTagSemGeradorRegistrado() throws Exception {
        String saida = Compilar.programa("@target arm\npackage main\n\nvar x int\n\nfunc main() {\n    x = 1\n}\n");

        assertTrue(saida.contains("Gerando código de três endereços"), saida);
        assertTrue(saida.contains("Arch 'arm' não definida."), saida);
    }
}
