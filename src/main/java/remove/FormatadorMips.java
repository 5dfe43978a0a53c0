/*
 * Names used by MifFactory for the files and blocks of the MIPS target.
 */
package remove;

public class FormatadorMips {

    /**
     * Extensao dos arquivos de memoria gerados.
     */
    public String getExtTarget() {
        return "mif";
    }

    /**
     * Prefixo dos blocos de tratamento de traps.
     */
    public String getTrapPrefix() {
        return "trap";
    }
}
