package compiler;

import MidaNix.BaseTacGen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import target.mips.Gen;

/**
 * Compila um programa como o IVANNOSYS o faz e devolve o que foi impresso, log incluído. O
 * simulador lê a entrada padrão a cada passo, por isso ela fica vazia; a memória de dados enviada
 * é restaurada com restaurar().
 */
public class Compilar {

    public static final Path MD = Path.of("src/tools/mips/memory/md.memory");
    public static final Path MI = Path.of("src/tools/mips/memory/mi.memory");

    protected static byte[] md;

    public static String programa(String fonte, int tipo) throws Exception {
        md = Files.readAllBytes(MD);
        System.setIn(new ByteArrayInputStream(new byte[0]));
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(saida, true, "UTF-8"));
        System.setErr(System.out);
        try {
            new IvannosysCompiler(fonte, "UTF-8", tipo)
                    .TacGen(new BaseTacGen())
                    .RegisterTarget("mips", new Gen())
                    .include("./src/samples")
                    .Compile();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return saida.toString("UTF-8");
    }

    public static String programa(String fonte) throws Exception {
        return programa(fonte, IvannosysCompiler.INPUT_STREAM);
    }

    /** Memória de dados deixada pela simulação; devolve a enviada ao seu lugar. */
    public static String restaurar() throws Exception {
        String deixada = Files.readString(MD);
        Files.write(MD, md);
        return deixada;
    }
}
