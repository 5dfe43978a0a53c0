package Output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import API.Instruction;

import MidaNix.Allocation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import remove.MipsCodeGen;

public class MifFactoryTest {

    @TempDir
    Path dir;

    @Test
    void umaLinhaPorInstrucaoESegundoArquivoQuandoOPrimeiroEnche() throws Exception {
        // Os nomes dos registradores vêm da tabela que a alocação monta.
        new Allocation(0, new HashMap<>());
        ArrayList<Instruction> bloco = new ArrayList<>(List.of(
                new Instruction().S("type", "R").S("codop", "000000").S("rs", "$t0").S("rt", "$t1").S("rd", "$t2")
                        .S("func", "100001").S("mipsInstruction", "addu"),
                // rt numérico vira a constante e rt passa a ser zero
                new Instruction().S("type", "I").S("codop", "001001").S("rs", "$sp").S("rt", "-4")
                        .S("mipsInstruction", "addiu"),
                new Instruction().S("type", "J").S("codop", "000010").S("rs", "16").S("mipsInstruction", "j")));
        String path = dir.resolve("programa").toString();

        // Mif(2) holds two words, so addu and addiu fill programa_0.mif and j goes on to
        // programa_1.mif; the returned Mif is the first file's, hence the count of 2.
        Mif primeiro = new MifFactory(new MipsCodeGen()).gerarMif(bloco, new Mif(2), path);

        assertEquals(2, primeiro.InstructionCount());
        // The addiu word traces as opcode 001001, rs $sp = 11101, rt forced to 00000, then -4 as
        // 16-bit two's complement, 1111111111111100.
        assertEquals(List.of("WIDTH=32;", "DEPTH=2;", "ADDRESS_RADIX=UNS;", "DATA_RADIX=BIN;", "CONTENT BEGIN",
                "\t0\t:\t00000001000010010101000000100001;\t-- addu",
                "\t1\t:\t00100111101000001111111111111100;\t-- addiu",
                "\t[2..1]\t:\t00000000000000000000000000000000;", "END;"),
                Files.readAllLines(Path.of(path + "_0.mif")));
        // Index 5 is the first line after the five header lines, address 0 of the second file; the
        // J word is opcode 000010 followed by 16 in 26 bits.
        assertEquals("\t0\t:\t00001000000000000000000000010000;\t-- j",
                Files.readAllLines(Path.of(path + "_1.mif")).get(5));
    }

    @Test
    void arquivoSeguinteHexadecimalComoOPrimeiroEErroDeCodificacaoRepassado() throws Exception {
        // Built only for the register table it leaves behind; the object itself is discarded.
        new Allocation(0, new HashMap<>());
        Instruction addu = new Instruction().S("type", "R").S("codop", "000000").S("rs", "$t0").S("rt", "$t1")
                .S("rd", "$t2").S("func", "100001").S("mipsInstruction", "addu");
        Mif hex = new Mif(1);
        hex.setHexMode(true);
        String path = dir.resolve("hex").toString();
        MifFactory fabrica = new MifFactory(new MipsCodeGen());

        // copy() gives the list a second, separate instruction; with Mif(1) each word needs its
        // own file, so two files result.
        fabrica.gerarMif(new ArrayList<>(List.of(addu, addu.copy())), hex, path);

        List<String> radix = List.of("ADDRESS_RADIX=HEX;", "DATA_RADIX=HEX;");
        assertEquals(radix, Files.readAllLines(Path.of(path + "_0.mif")).subList(2, 4));
        // The second file must also use HEX radix, taking the mode of the Mif passed in.
        assertEquals(radix, Files.readAllLines(Path.of(path + "_1.mif")).subList(2, 4));
        Instruction invalida = new Instruction().S("type", "R").S("codop", "000000").S("rs", "$t0")
                .S("sa", "x").S("func", "100001").S("mipsInstruction", "addu");
        // The non-numeric sa field cannot be encoded, and gerarMif passes that failure on as
        // IOException.
        assertThrows(IOException.class,
                () -> fabrica.gerarMif(new ArrayList<>(List.of(invalida)), new Mif(2), path));
    }
}
