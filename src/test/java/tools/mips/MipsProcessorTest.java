/*
 * Runs hand-encoded words through MipsProcessor from files written under target, with empty data
 * memory and empty standard input, and reads back the stored results.
 */
package tools.mips;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class MipsProcessorTest {

    @Test
    void sltiLuiEBgezComparandoComZero() throws Exception {
        // addiu at,zero,5 / slti t0,zero,5 / lui t1,1 / addiu t2,zero,2 / bgez t2,+2 /
        // addiu t3,zero,7 / sw t0,0(zero) / sw t1,4(zero) / sw t3,8(zero) / stop
        Files.writeString(Path.of("target/simula.mi"), String.join("\n", "604045317", "671612933",
                "1007222785", "604635138", "88145922", "604700679", "2886205440", "2886270980",
                "2886402056", "4294967295", ""));
        Files.writeString(Path.of("target/simula.md"), "");
        System.setIn(new ByteArrayInputStream(new byte[0]));

        MipsProcessor mips = new MipsProcessor(new MipsSettings()
                .SetInstructionMemoryFile("/target/simula.mi")
                .SetDataMemoryFile("/target/simula.md")).Run();

        // slti gives 1 since 0 < 5; lui puts 1 in the upper half, 1 << 16 = 65536; bgez on 2 is
        // taken and skips addiu t3, so t3 stays 0.
        assertEquals(1, mips.MD.R(0));
        assertEquals(65536, mips.MD.R(4));
        assertEquals(0, mips.MD.R(8));
    }
}
