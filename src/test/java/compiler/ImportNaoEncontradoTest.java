package compiler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ImportNaoEncontradoTest {

    @Test
    void pacoteForaDoPathEhRecusado() throws Exception {
        String saida = Compilar.programa("@target mips\npackage main\n\nimport \"geometria\"\n\nvar p geometria.Ponto\n\nfunc main() {\n}\n");

        assertTrue(saida.contains("O pacote 'geometria' não foi encontrado no path."), saida);
    }
}
