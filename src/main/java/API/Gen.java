/*
 * Abstract base for target-code generators. It holds the input three-address code and a target
 * Code and drives translation over them. SetTAC must come before Compile, since Translate reads
 * tac. Translate runs the before-translate hooks, then handles each TAC block in turn. For each
 * block it selects the block, runs the per-block hooks, and opens a target block with the same id.
 * It wraps the instruction translation in Prolog and Epilog, then closes the block and updates
 * positions. The after hooks run on the target. Instructions are dispatched by their "type"
 * attribute to Translate* methods supplied by the concrete architecture.
 */
package API;

import MidaNix.Block;
import MidaNix.Code;
import MidaNix.CodeProcessing;

import compiler.IvannosysTargetArch;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Gen implements IvannosysTargetArch {

    /**
     * target is created in the constructor and receives the translated output; tac is the source
     * being read.
     */
    protected Code target;
    protected Code tac;

    /**
     * LinkedHashMap makes hooks run in registration order. Registering an id again replaces its
     * processor but keeps its original position.
     */
    protected LinkedHashMap<String,CodeProcessing> beforeTranslate = new LinkedHashMap<>();
    protected LinkedHashMap<String,CodeProcessing> beforeTranslateBlock = new LinkedHashMap<>();
    protected LinkedHashMap<String,CodeProcessing> afterTranslate = new LinkedHashMap<>();
    protected LinkedHashMap<String,CodeProcessing> afterTranslateBlock = new LinkedHashMap<>();

    public Gen(String id) {
        target = new Code(id);
    }

    public Code getTarget() {
        return target;
    }

    public void setTarget(Code target) {
        this.target = target;
    }

    public Code getTac() {
        return tac;
    }

    @Override
    public IvannosysTargetArch SetTAC(Code tac) {
        this.tac = tac;
        // Copies the TAC's GData into the target's GData, so data declared in the TAC carries over
        // to the output.
        target.GData().copy(tac.GData());
        return this;
    }

    protected Instruction Add(Instruction inst) {
        // Appends to whichever target block is currently open, so it is meant to be called between
        // OpenBlock and CloseBlock during Translate.
        target.Block().Add(inst);
        return inst;
    }

    @Override
    public IvannosysTargetArch Format() {
        try {
            // Any exception while building the stream is logged, not thrown; this is still
            // returned for chaining.
            String code = target.getCodeStream();
            System.out.println("Target["+target.Name()+"]:\n"+code);
        } catch (Exception ex) {
            Logger.getLogger(Gen.class.getName()).log(Level.SEVERE, null, ex);
        }
        return this;
    }

    @Override
    public IvannosysTargetArch Compile() {
        try {
            // Translation errors, including unknown instruction types, are logged and swallowed,
            // and Compile still returns this.
            Translate();
        } catch (Exception ex) {
            Logger.getLogger(Gen.class.getName()).log(Level.SEVERE, null, ex);
        }
        return this;
    }

    protected void Translate() throws Exception {
        BeforeTranslate();
        for(Map.Entry<String,Block> b : tac.getBlocks().entrySet()) {
            String id = b.getKey();
            // The block is made current in tac before the per-block hooks run, so those hooks act
            // on it.
            tac.Use(id);
            BeforeTranslateBlock();
            target.OpenBlock(id);
            Prolog(id);
            TranslateBlock(b.getValue());
            Epilog(id);
            target.CloseBlock();
            target.UpdatePositions();
            AfterTranslateBlock();
        }
        AfterTranslate();
    }

    public Gen BeforeTranslate(String id, CodeProcessing processor) {
        this.beforeTranslate.put(id,processor);
        return this;
    }

    public Gen BeforeTranslateBlock(String id, CodeProcessing processor) {
        this.beforeTranslateBlock.put(id,processor);
        return this;
    }

    public Gen AfterTranslate(String id, CodeProcessing processor) {
        this.afterTranslate.put(id,processor);
        return this;
    }

    public Gen AfterTranslateBlock(String id, CodeProcessing processor) {
        this.afterTranslateBlock.put(id,processor);
        return this;
    }

    protected Gen BeforeTranslate() throws Exception {
        for (Map.Entry<String,CodeProcessing> codeProcessing : beforeTranslate.entrySet()) {
            // Each before hook receives the TAC and the whole map of its own stage. The after
            // stages pass the target instead.
            codeProcessing.getValue().Exec(tac, beforeTranslate);
        }
        return this;
    }

    protected Gen BeforeTranslateBlock() throws Exception {
        for (Map.Entry<String,CodeProcessing> codeProcessing : beforeTranslateBlock.entrySet()) {
            codeProcessing.getValue().Exec(tac, beforeTranslateBlock);
        }
        return this;
    }

    protected Gen AfterTranslate() throws Exception {
        for (Map.Entry<String,CodeProcessing> codeProcessing : afterTranslate.entrySet()) {
            codeProcessing.getValue().Exec(target, afterTranslate);
        }
        return this;
    }

    protected Gen AfterTranslateBlock() throws Exception {
        for (Map.Entry<String,CodeProcessing> codeProcessing : afterTranslateBlock.entrySet()) {
            codeProcessing.getValue().Exec(target, afterTranslateBlock);
        }
        return this;
    }

    protected void TranslateBlock(Block b) throws Exception {
        for (Instruction inst : b.Instructions()) {
            switch (inst.G("type")) {
                case "label":
                    // A label naming the currently open target block is not translated; any other
                    // label is.
                    if (!inst.G("label").equals(getTarget().Block().getName()))
                        TranslateLabel(inst);
                    break;
                case "assign":
                    TranslateAssign(inst);
                    break; 
                case "unary":
                    TranslateUnary(inst);
                    break;
                case "copy":
                    TranslateCopy(inst);
                    break;
                case "jump":
                    TranslateJump(inst);
                    break;
                case "call":
                    TranslateCall(inst);
                    break;
                case "return":
                    TranslateReturn(inst);
                    break;
                case "push_param":
                    TranslatePushParam(inst);
                    break;
                case "push_return":
                    TranslatePushReturn(inst);
                    break;
                case "pop_return":
                    TranslatePopReturn(inst);
                    break;
                case "pop_param":
                    TranslatePopParam(inst);
                    break;
                case "branch":
                    TranslateBranch(inst);
                    break;
                case "indexed_assign":
                    TranslateIndexedAssignment(inst);
                    break;
                case "pointer_assignment":
                    TranslatePointerAssignment(inst);
                    break;
                default:
                    // An unknown type stops translation of this and all later blocks. The
                    // exception reaches Compile, which logs it.
                    throw new Exception(String.format("TAC instruction type '%s' not defined", inst.G("type")));
            }
        }
    }

}
