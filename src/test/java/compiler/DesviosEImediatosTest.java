/*
 * Compiles a program with an if/else, a loop on >= and bitwise operators with constant operands,
 * then compares the data memory the simulation leaves.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** bltz e bgez, andi, ori e xori codificados, decodificados e executados. */
public class DesviosEImediatosTest {

    @Test
    void desviosELogicaImediata() throws Exception {
        Compilar.programa(String.join("\n",
                "@target mips",
                "package main",
                "var menor int",
                "var laco int",
                "var e int",
                "var ou int",
                "var xou int",
                "func main() {",
                "    a := 3",
                "    b := 9",
                "    if a < b {",
                "        menor = 1",
                "    } else {",
                "        menor = 2",
                "    }",
                "    m := 10",
                "    for m >= 3 {",
                "        m = m - 4",
                "    }",
                "    laco = m",
                "    e = 22",
                "    ou = e | 1",
                "    xou = e ^ 3",
                "    e = e & 6",
                "}", ""));

        // menor is 1 since 3 < 9; m goes 10, 6, 2 and the loop stops at 2; ou = 22|1 = 23 and xou
        // = 22^3 = 21 both read e before e = 22&6 = 6 overwrites it.
        String esperado = String.join("\n",
                "0000:\t1", "0004:\t2", "0008:\t6", "000c:\t23", "0010:\t21", "");
        assertEquals(esperado, Compilar.restaurar().substring(0, esperado.length()));
    }
}
