/*
 * Compiles a program that indexes two matrices of different row lengths with constant and variable
 * indices, uses break and continue inside a switch and shifts by a register amount. It then checks
 * the seven globals from linha at 0000 to desloca at 0018.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Índices de matrizes, break e continue em switch, deslocamento por registrador. */
public class MatrizesSwitchEDeslocamentosTest {

    @Test
    void enderecosDesviosEDeslocamentos() throws Exception {
        Compilar.programa(String.join("\n",
                "@target mips",
                "package main",
                "var linha int",
                "var sete int",
                "var literal int",
                "var releitura int",
                "var quebra int",
                "var continua int",
                "var desloca int",
                "func um() int {",
                "    return 1",
                "}",
                // Mais nomes que valores: a declaração falha sem desalinhar a árvore.
                "var x, y = um()",
                "func main() {",
                "    var m [2][4]int",
                "    var s [2][7]int",
                "    for i := 0; i < 2; i++ {",
                "        for j := 0; j < 4; j++ {",
                "            m[i][j] = i*4 + j",
                "            s[i][j] = i*7 + j",
                "        }",
                "    }",
                "    k := 3",
                "    linha = m[1][2]",
                "    sete = s[1][k]",
                "    literal = m[1][k]",
                "    k = 1",
                "    releitura = m[1][k]",
                "    switch k {",
                "    case 1:",
                "        quebra = 5",
                "        break",
                "        quebra = 6",
                "    }",
                "    t := 0",
                "    for i := 0; i < 4; i++ {",
                "        switch i {",
                "        case 1:",
                "            continue",
                "        }",
                "        t = t + i",
                "    }",
                "    continua = t",
                "    n := 3",
                "    desloca = k << n",
                "    desloca = desloca >> 1",
                "}", ""));

        // Traced: m[1][2] = 4+2 = 6; s[1][3] = 7+3 = 10, which needs s's row length of 7; m[1][3]
        // = 7; with k = 1, m[1][1] = 5; break skips quebra = 6; continue skips i = 1, so t = 0+2+3
        // = 5; 1 << 3 = 8, then >> 1 gives 4.
        String esperado = String.join("\n",
                "0000:\t6", "0004:\t10", "0008:\t7", "000c:\t5", "0010:\t5", "0014:\t5", "0018:\t4", "");
        assertEquals(esperado, Compilar.restaurar().substring(0, esperado.length()));
    }
}
