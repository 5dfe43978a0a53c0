@target mips
package main

var total int

func soma(a, b int) int {
    return a + b
}

func main() {
    x := 2
    y := 3
    total = soma(x, y)
}
