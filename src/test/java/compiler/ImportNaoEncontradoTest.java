package compiler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ImportNaoEncontradoTest {

    @Test
    void pacoteForaDoPathEhRecusado() throws Exception {
        String saida = Compilar.programa("@target mips\npackage main\n\nimport \"geometria\"\nimport m \"mat\"\n\n"
                + "var p geometria.Ponto\nvar u m.Inteiro\n\nfunc main() {\n}\n");

        assertTrue(saida.contains("O pacote 'geometria' não foi encontrado no path."), saida);
        // As declarações seguintes continuam no seu lugar e o tipo pelo alias é o do pacote.
        assertFalse(saida.contains("NullPointerException"), saida);
        assertFalse(saida.contains("m.Inteiro"), saida);
    }
}
