package compiler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ErroSemanticoTest {

    @Test
    void variavelNaoDeclaradaParaACompilacao() throws Exception {
        String saida = Compilar.programa("@target mips\npackage main\n\nvar x int\n\nfunc main() {\n    x = y + 1\n}\n");

        assertTrue(saida.contains("Foram encontrados erros durante a compilação[semantic]"), saida);
        assertTrue(saida.contains("[7:8|Type"), saida);
        assertTrue(saida.contains("Variavel main.@main.y não definida"), saida);
        assertFalse(saida.contains("Gerando código de três endereços"), saida);
    }
}
