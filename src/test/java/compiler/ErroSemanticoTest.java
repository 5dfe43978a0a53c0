/*
 * Feeds in a program with an undefined variable, function and method, a constant used as an array
 * length before its declaration, and two types defined by each other. Semantic errors are expected
 * to stop compilation before code generation.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ErroSemanticoTest {

    @Test
    void variavelNaoDeclaradaParaACompilacao() throws Exception {
        String saida = Compilar.programa(String.join("\n",
                "@target mips", "package main", "", "var x int", "", "func main() {", "    x = y + 1",
                "    x = nada()",
                "    var o A",
                "    x = o.f()",
                "    var v [N]int",
                "    v[1] = 2",
                "}",
                "const N = 4",
                "type A B",
                "type B A", ""));

        assertTrue(saida.contains("Foram encontrados erros durante a compilação[semantic]"), saida);
        assertTrue(saida.contains("[7:8|Type"), saida);
        assertTrue(saida.contains("Variavel main.@main.y não definida"), saida);
        assertTrue(saida.contains("A função 'main.nada' não foi definida"), saida);
        assertTrue(saida.contains("A função 'main.method.(main.A).f' não foi definida"), saida);
        // N is declared after its use as an array length and must still not be reported as
        // non-integer.
        assertFalse(saida.contains("não é inteiro"), saida);
        assertFalse(saida.contains("Gerando código de três endereços"), saida);
    }
}
