/*
 * Command-line entry point. Any first argument other than "create", including no argument, builds
 * a compiler for a fixed sample program, registers the MIPS generator as target "mips", compiles,
 * and then calls Simulate. Any exception, including one for a missing IVANPATH or IVANROOT
 * environment variable, is logged at SEVERE instead of escaping main.
 */
package compiler;

import MidaNix.BaseTacGen;

import java.util.logging.Level;
import java.util.logging.Logger;

import target.mips.Gen;

public class IVANNOSYS {

    protected static IvannosysCompiler compiler;

    public static void main(String[] args) throws Exception {
        try {
            String cmd = "";
            if (args.length > 0) {
                cmd = args[0];
            }

            switch (cmd) {
                case "create":
                    break;

                default:
                    // The constructor reads the environment variables before EnvPathVar runs, so
                    // that call only changes the stored name for later use.
                    compiler = new IvannosysCompiler("src/samples/program.go", "UTF-8", IvannosysCompiler.INPUT_FILE)
                            .TacGen(new BaseTacGen())
                            .RegisterTarget("mips", new Gen())
                            .include("./src/samples")
                            // Nosso teste de desenvolvimento, lembre de definir
                            // a variável de ambiente
                            .EnvPathVar("IVANPATH")
                            .setExtensionLibrary(".go")
                            .setSetting("developement", "true")
                            .setSetting("displayAst", "true")
                            .setSetting("displayTac", "true")
                            .setSetting("clearCode", "false")
                            .setDisplayParserTree(false)
                            .setDisplayErros(true)
                            .Compile()
                            .Simulate();

                    break;
            }

        } catch (Exception ex) {
            Logger.getLogger(IVANNOSYS.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
