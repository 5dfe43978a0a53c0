package mat

type Inteiro int

func Dobro(n int) int {
    return n + n
}
