/*
 * Contract each code generator meets. IvannosysCompiler.Generate calls SetTAC, Compile, Format and
 * Export as one chain, and each returns the target so the calls can be chained. Each Translate
 * method takes one three-address Instruction of the kind it names.
 */
package compiler;

import API.Instruction;

import MidaNix.Code;

public interface IvannosysTargetArch {

    void Init();

    IvannosysTargetArch SetTAC(Code code);

    IvannosysTargetArch Compile();

    IvannosysTargetArch Format();

    IvannosysTargetArch Export();

    /**
     * Prolog and Epilog take a name rather than an Instruction. They and the Translate methods may
     * throw checked exceptions; the chain methods do not declare any.
     */
    public void Prolog(String name) throws Exception;

    public void Epilog(String name) throws Exception;

    public void TranslateLabel(Instruction i) throws Exception;

    public void TranslateAssign(Instruction i) throws Exception;

    public void TranslateJump(Instruction i) throws Exception;

    public void TranslateCall(Instruction i) throws Exception;

    public void TranslateReturn(Instruction i) throws Exception;

    public void TranslatePushParam(Instruction i) throws Exception;

    public void TranslatePushReturn(Instruction i) throws Exception;

    public void TranslatePopReturn(Instruction i) throws Exception;

    public void TranslatePopParam(Instruction i) throws Exception;

    public void TranslateBranch(Instruction i) throws Exception;

    public void TranslateUnary(Instruction i) throws Exception;

    public void TranslateIndexedAssignment(Instruction i) throws Exception;

    public void TranslateCopy(Instruction i) throws Exception;

    public void TranslatePointerAssignment(Instruction i) throws Exception;

}
