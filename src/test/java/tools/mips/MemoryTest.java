/*
 * Exercises the simulator's Memory: loading a file, saving and reloading it, wrapping of negative
 * addresses, bounds, reads of unwritten words and read-only mode.
 */
package tools.mips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class MemoryTest {

    @Test
    void leEnderecoHexadecimalEValoresSeguidosEReleOQueSalva() throws Exception {
        // A bare value goes to the next word, while "10:" sets the address in hex, 10 = 16, so -8
        // lands at 20.
        Files.writeString(Path.of("target/leitura.memory"), "5\n10: 7\n-8\n");
        Memory lida = new Memory("/target/leitura.memory", 4096, false);

        assertEquals(5, lida.R(0));
        assertEquals(7, lida.R(16));
        assertEquals(-8, lida.R(20));

        lida.Save("/target/salva.memory");
        Memory relida = new Memory("/target/salva.memory", 4096, false);
        assertEquals(lida.toString(), relida.toString());
    }

    @Test
    void enderecoNegativoDaVoltaEForaDoLimiteFalha() throws Exception {
        Memory m = new Memory("", 4096, true);

        // With size 4096, -4 lands at 4092, while 4100 lies past the end and throws.
        m.W(-4, 9);
        assertEquals(9, m.R(4092));
        assertThrows(Exception.class, () -> m.R(4100));
    }

    @Test
    void enderecoNaoEscritoLeZeroESomenteLeituraRecusaEscrita() throws Exception {
        Memory m = new Memory("", 4096, false);

        assertEquals(0, m.R(8));
        m.ReadOnly();
        assertThrows(Exception.class, () -> m.W(8, 1));
    }
}
