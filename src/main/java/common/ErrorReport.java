/*
 * Contract of the diagnostic collectors handed to IvannosysCompiler.abortarPorErro.
 */
package common;

public interface ErrorReport {

    public void PrintErros();

    public boolean HasError();
}
