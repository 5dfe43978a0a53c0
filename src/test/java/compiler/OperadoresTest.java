/*
 * Simulates a program applying each arithmetic, bitwise, comparison and logical operator to a = 17
 * and b = 5, and checks the nine globals it stores.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class OperadoresTest {

    @Test
    void operadoresAritmeticosELogicosNaSimulacao() throws Exception {
        Compilar.programa(String.join("\n",
                "@target mips",
                "package main",
                "var soma int", "var dif int", "var prod int", "var quoc int",
                "var resto int", "var neg int", "var desl int", "var e int", "var cond int",
                "func main() {",
                "    a := 17",
                "    b := 5",
                "    soma = a + b",
                "    dif = a - b",
                "    prod = a * b",
                "    quoc = a / b",
                "    resto = a % b",
                "    neg = -b",
                "    desl = b << 2",
                "    e = a & b",
                "    c := 0",
                "    if b <= a { c = c + 1 }",
                "    if b >= a { c = c + 2 }",
                "    if b == 5 { c = c + 4 }",
                "    if a != b { c = c + 8 }",
                "    if a > b && b > 0 { c = c + 16 }",
                "    if b > a || a == 17 { c = c + 32 }",
                "    cond = c",
                "}", ""));

        // Traced: 22, 12, 85, 17/5 = 3, 17%5 = 2, -5, 5<<2 = 20, 10001 & 00101 = 1; cond adds 1,
        // 4, 8, 16 and 32 but not 2, since 5 >= 17 is false, giving 61.
        String esperado = String.join("\n",
                "0000:\t22", "0004:\t12", "0008:\t85", "000c:\t3", "0010:\t2",
                "0014:\t-5", "0018:\t20", "001c:\t1", "0020:\t61", "");
        assertEquals(esperado, Compilar.restaurar().substring(0, esperado.length()));
    }
}
