@target mips
package main

import "mat"

var total int
var unidade mat.Inteiro

func soma(a, b int) int {
    return a + b
}

func main() {
    var v [4]int
    s := 0
    for i := 0; i < 4; i++ {
        v[i] = i + 1
    }
    for i := 0; i < 4; i++ {
        if v[i] > 2 {
            s = s + v[i]
        } else {
            s = s + 1
        }
    }
    d := 0
    switch s {
    case 9:
        d = 2
    default:
        d = 1
    }
    r := soma(s, d)
    total = mat.Dobro(r)
}
