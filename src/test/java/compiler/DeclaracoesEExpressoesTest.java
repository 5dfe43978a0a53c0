/*
 * Compiles one MIPS program covering many kinds of declaration and expression, simulates it
 * through Compilar and compares the start of the data memory dump. Globals get consecutive 4-byte
 * addresses in declaration order, from metodo at 0000 and chamada at 0004 up to incremento at
 * 0028.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Declarações, atribuições, constantes, structs, métodos, índices e chamadas em expressões. */
public class DeclaracoesEExpressoesTest {

    @Test
    void cadaDeclaracaoEExpressaoDeixaSeuValor() throws Exception {
        Compilar.programa(String.join("\n",
                "@target mips",
                "package main",
                "const limite = 7",
                "type Ponto struct {",
                "    x int",
                "    y int",
                "}",
                "var metodo int",
                "var chamada int",
                "var curta int",
                "var inicial int",
                "var composta int",
                "var constante int",
                "var campo int",
                "var indice int",
                "var literal int",
                "var elemento int",
                "var incremento int",
                "func (c Ponto) soma(x int) int {",
                "    c.x = x",
                "    return c.x + 2",
                "}",
                "func dobro(x int) int {",
                "    return x * 2",
                "}",
                "func main() {",
                "    var k Ponto",
                "    metodo = k.soma(5)",
                "    chamada = dobro(3) * 2",
                "    x := 4",
                "    z := x*3 - 2",
                "    curta = z",
                "    var w int = 5",
                "    inicial = w + 1",
                "    m := 40",
                "    m -= 8",
                "    m /= 4",
                "    composta = m",
                "    const dez = 10",
                "    constante = limite + dez",
                "    var p Ponto",
                "    p.x = 3",
                "    p.y = 4",
                "    campo = p.x * p.y",
                "    var v [2][3]int",
                "    for i := 0; i < 2; i++ {",
                "        for j := 0; j < 3; j++ {",
                "            v[i][j] = i*3 + j",
                "        }",
                "    }",
                "    indice = v[1][2]",
                "    t := 20",
                "    literal = 47 % t",
                "    n := 1",
                "    v[n][2] += 3",
                "    v[n][2]++",
                "    elemento = v[1][2]",
                "    p.y++",
                "    incremento = p.y",
                "}", ""));

        // Traced from the source: soma sets c.x = 5 and returns 7; dobro(3)*2 = 12; z = 4*3-2 =
        // 10; w+1 = 6; (40-8)/4 = 8; limite+dez = 17; 3*4 = 12; v[1][2] = 1*3+2 = 5; 47%20 = 7;
        // v[1][2] becomes 5+3 and then 9; p.y goes from 4 to 5.
        String esperado = String.join("\n",
                "0000:\t7", "0004:\t12", "0008:\t10", "000c:\t6", "0010:\t8", "0014:\t17", "0018:\t12", "001c:\t5", "0020:\t7", "0024:\t9", "0028:\t5", "");
        // restaurar returns the dump and puts the original data memory back; only the prefix is
        // compared, so any lines after the last global are ignored.
        assertEquals(esperado, Compilar.restaurar().substring(0, esperado.length()));
    }
}
