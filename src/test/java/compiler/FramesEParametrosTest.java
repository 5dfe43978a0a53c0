/*
 * Compiles a program with calls, a pointer store, a switch with fallthrough and unary operators,
 * simulates it and checks the eight globals in declaration order, from folha at 0000 to positivo
 * at 001c.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Frames, parâmetros, ponteiros, globais escritas em ramos e operadores unários. */
public class FramesEParametrosTest {

    @Test
    void valoresSobrevivemAChamadasERamos() throws Exception {
        // s is set before three calls and read after them, so its value must survive those calls.
        Compilar.programa(String.join("\n",
                "@target mips",
                "package main",
                "var folha int",
                "var indexado int",
                "var parametro int",
                "var h int",
                "var g int",
                "var ramo int",
                "var negativo int",
                "var positivo int",
                "func soma(x, y int) int {",
                "    return x + y",
                "}",
                "func main() {",
                "    s := 5",
                "    var v [3]int",
                "    v[0] = 5",
                "    v[1] = 6",
                "    p := 3",
                "    q := 4",
                "    folha = soma(p+q, 1)",
                "    indexado = soma(v[1], 2)",
                "    r := soma(1, 2)",
                "    parametro = s + r",
                "    h = 4",
                "    e := &g",
                "    *e = 9",
                "    k := 2",
                "    switch k {",
                "    case 1:",
                "        ramo = 10",
                "    case 2:",
                "        ramo = 20",
                "        fallthrough",
                "    case 3:",
                "        ramo = ramo + 5",
                "    default:",
                "        ramo = 99",
                "    }",
                "    negativo = 6",
                "    negativo = -negativo",
                "    positivo = +k",
                "}", ""));

        // Traced: soma(3+4, 1) = 8; soma(v[1], 2) = 6+2 = 8; s + soma(1, 2) = 5+3 = 8; h = 4; g =
        // 9 through *e; ramo = 20, then 25 by falling into case 3, with default skipped; negativo
        // = -6; +k = 2.
        String esperado = String.join("\n",
                "0000:\t8", "0004:\t8", "0008:\t8", "000c:\t4", "0010:\t9", "0014:\t25", "0018:\t-6", "001c:\t2", "");
        assertEquals(esperado, Compilar.restaurar().substring(0, esperado.length()));
    }
}
