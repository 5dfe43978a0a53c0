/*
 * Builds generated code as an insertion-ordered map of named Blocks, with a stack of open block
 * names so blocks can nest. OpenBlock pushes a block and runs the afterOpen hooks; CloseBlock runs
 * the afterClose hooks, updates the block and returns to the enclosing one. Add routes
 * instructions to the current block, counts label references from jumps and branches, and drops a
 * jump that is directly followed by its own target label. PosicaoLabel is a shared counter
 * advanced by Block.Update. getCodeStream feeds registered labels into the template context and
 * renders each instruction through the template named by its "format", so Formats and Template
 * must be set before rendering.
 */
package MidaNix;

import API.Instruction;

import ast.AbstractSyntaxTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import template.TPLInterface;
import template.TemplateCtx;

public class Code {
    public static int uniq = 0;
    public LinkedHashMap<String, Block> stmts;
    public Block current;
    /**
     * Stack of open block names; the top is the one currently being filled.
     */
    protected LinkedList<String> currentBlock;
    public AbstractSyntaxTree ast;
    public DataFrame Data;

    protected boolean limparCodigo = true;
    protected TemplateCtx GCtx;
    public static HashMap<String, String> reverseName;
    /**
     * Global instruction counter; PositionInc returns it and then advances it, and UpdatePositions
     * resets it.
     */
    public int PosicaoLabel = 0;
    /**
     * Label to a pair of [global position as text, translated label]; getCodeStream copies both
     * into GCtx.
     */
    public HashMap<String, ArrayList<String>> labels;
    /**
     * Per label, how many jumps or branches target it; CodeClearProcessor removes labels whose
     * count is missing or 0.
     */
    public HashMap<String, Integer> labelsReferenceCount;
    protected Integer gline;
    protected HashMap<String, String> templates;
    /**
     * Compiled templates cached by format name, filled lazily by FormatInstruction.
     */
    protected HashMap<String, TPLInterface> _templates;
    protected String name;
    public boolean HasCall = false;
    protected TPLInterface TPLManager;
    protected int PositionIncrement = 1;
    /**
     * Hooks run in insertion order; keyed by id, so registering an id again replaces that hook.
     */
    protected LinkedHashMap<String, CodeProcessing> afterClose;
    protected LinkedHashMap<String, CodeProcessing> afterOpen;

    public Code(String id, AbstractSyntaxTree arvore) {
        currentBlock = new LinkedList();
        stmts = new LinkedHashMap();
        templates = new HashMap();
        labels = new HashMap();
        labelsReferenceCount = new HashMap();
        afterClose = new LinkedHashMap();
        afterOpen = new LinkedHashMap();
        _templates = new HashMap();
        GCtx = new Instruction();
        name = id;
        ast = arvore;
        Data = new DataFrame(id, null);
    }

    public boolean HasCall() {
        return HasCall;
    }

    public Code(String id) {
        currentBlock = new LinkedList();
        stmts = new LinkedHashMap();
        templates = new HashMap();
        labels = new HashMap();
        labelsReferenceCount = new HashMap();
        afterClose = new LinkedHashMap();
        afterOpen = new LinkedHashMap();
        _templates = new HashMap();
        GCtx = new Instruction();
        name = id;
        Data = new DataFrame(id, null);
    }

    public DataFrame GData() {
        return Data;
    }

    public void SetData(DataFrame Data) {
        this.Data = Data;
    }

    public void listBlocks() {
        System.out.println("Blocks:" + stmts.keySet());
    }

    protected void setOtimizacao(boolean lc) {
        limparCodigo = lc;
    }

    public boolean OpenBlock(String id) throws Exception {
        // Reusing an id replaces the block but keeps its original place in the LinkedHashMap
        // order, so rendering order follows first creation.
        currentBlock.push(id);
        current = new Block(id, this);
        stmts.put(id, current);
        AfterOpen();
        return true;
    }

    public void CloseBlock() throws Exception {

        // Hooks run while the block is still current, since CodeClearProcessor works on c.Block();
        // Update then numbers the pruned list. When the stack empties, peek gives null, Use
        // ignores it and current stays on the closed block.
        AfterClose();
        Block().Close();
        currentBlock.pop();
        Use(currentBlock.peek());
    }

    protected void AfterOpen() throws Exception {
        for (Map.Entry<String, CodeProcessing> x : afterOpen.entrySet()) {
            x.getValue().Exec(this, afterOpen);
        }
    }

    protected void AfterClose() throws Exception {
        for (Map.Entry<String, CodeProcessing> x : afterClose.entrySet()) {
            x.getValue().Exec(this, afterClose);
        }
    }

    public void AfterOpen(String id, CodeProcessing c) {
        // OpenBlock runs the hook after the new block has been created and made current.
        afterOpen.put(id, c);
    }

    public void AfterClose(String id, CodeProcessing c) {
        afterClose.put(id, c);
    }

    public void Use(String id) {
        // Null or empty leaves current unchanged; an unknown id sets current to null.
        if (id == null || id.equals("")) {
            return;
        }
        current = stmts.get(id);
        return;
    }

    public Block Block() {
        return current;
    }

    public String getCodeStream() throws Exception {

        // Digit count of the final counter, e.g. 120 gives "3", presumably for padding addresses
        // in templates.
        GCtx.Set("_addressLen", (PosicaoLabel + "").length() + "");
        for (Map.Entry<String, ArrayList<String>> x : labels.entrySet()) {

            GCtx.Set(x.getKey(), x.getValue().get(0));
            GCtx.Set("label." + x.getKey(), x.getValue().get(1));
        }

        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Block> entry : stmts.entrySet()) {
            s.append(getCodeStream(entry.getKey()));
        }
        return s.toString();
    }

    public String getCodeStream(String bloco) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Instruction instruction : stmts.get(bloco).Instructions()) {
            String f = FormatInstruction(instruction);
            if (!f.equals("")) {
                s.append(f).append("\n");
            }
        }

        return s.toString();
    }

    protected String FormatInstruction(Instruction inst) throws Exception {
        String format = inst.G("format");

        // "norender" instructions render as an empty string, which getCodeStream skips without
        // adding a newline.
        if (format.equals("norender")) {
            return "";
        }

        if (!_templates.containsKey(format)) {
            // Each format is compiled once with the shared GCtx, so label values set in
            // getCodeStream are visible to all templates.
            _templates.put(format, TPLManager.New(GetTemplate(format), GCtx));
        }

        format = _templates.get(format).Render(inst);

        return format;
    }

    protected String GetTemplate(String template) throws Exception {
        if (!templates.containsKey(template)) {
            throw new Exception(String.format("Template '%s' não definido. {%s}", template, templates.keySet()));
        }

        return templates.get(template);
    }

    void RemoveLabelReference(String label) {
        if (!labelsReferenceCount.containsKey(label)) {
            return;
        }
        int count = labelsReferenceCount.get(label);

        // The count never goes below 0, and labels never referenced are ignored.
        if (count > 0) {
            labelsReferenceCount.put(label, count - 1);
        }
    }

    void AddLabelReference(String label) {
        int count = 0;
        if (labelsReferenceCount.containsKey(label)) {
            count = labelsReferenceCount.get(label);
        }

        labelsReferenceCount.put(label, count + 1);

    }

    protected Instruction Add(Instruction nr) throws Exception {
        switch (nr.G("type")) {
            case "jump":
            case "branch":
                AddLabelReference(nr.G("label"));
                break;
        }



        Instruction ur = Last();
        // E.g. a jump-format instruction to L followed by a label-format L: the jump is removed
        // with its reference to L, and the label is still added for the other branches to L.
        if (ur != null) {
            String label = ur.G("label");
            switch (ur.G("format")) {
                case "jump":
                    if (nr.G("format").equals("label") && label.equals(nr.G("label"))) {
                        current.Remove(ur);
                        RemoveLabelReference(label);
                    }
                    break;
                case "label":
                    break;
            }
        }

        // Flag para identificar se a função tem chamadas de funções ou não
        switch (nr.G("type")) {
            case "call":
                current.HasCall = true;
                break;
        }

        current.Add(nr);

        return nr;
    }

    public Instruction Last() {
        if (current == null)
            return null;

        // Looks only at the current block, so the jump-to-label check never spans two blocks.
        int size = current.Instructions().size();
        if (size == 0) {
            return null;
        }
        return current.Instructions().get(size - 1);
    }

    public String getCurrentBlockName() {
        return Block().getName();
    }

    public void PrintData() {
        System.out.println("DATA FRAME ...................");
        System.out.println(Data);
        for (Map.Entry<String, Block> entry : stmts.entrySet()) {
            System.out.println(entry.getValue().Data());
        }
    }

    public void Print() throws Exception {
        System.out.println("INSTRUNCTIONS FRAME ...................");
        System.out.println(getCodeStream());
    }

    public String Format() throws Exception {
        return null;
    }

    protected int LocalPosition() throws Exception {
        return 0;

    }

    public String RegisterLabelAddress(String label) {
        // Each "+_i" followed by digits becomes "+" plus the current block's CurrentAddress, e.g.
        // "B+_i3" with address 7 gives "B+7"; registering a label again overwrites its entry.
        String translated = label.replaceAll("\\+_i\\d+", "+" + Block().CurrentAddress);

        ArrayList<String> p = new ArrayList();
        p.add(Position() + "");
        p.add(translated);

        labels.put(label, p);

        return translated;
    }

    public HashMap<String, Ocorrence> getVarOcorrences(String block
    ) throws Exception {
        return new LinkedHashMap();
    }

    public static void addVarOcorrence(String var, int access) throws Exception {

    }

    public static String reverseLabel(String var) {
        // Drops everything from the first "." or "[" before the lookup, so both "x.f" and "x[2]"
        // look up "x".
        return reverseName.get(var.replaceAll("(\\..*|\\[.*)", ""));
    }

    boolean has(String R_RA) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public HashMap<String, Block> getBlocks() {
        return stmts;
    }

    public Code Formats(HashMap<String, String> templates) {
        this.templates = templates;
        return this;
    }

    public void printOcorrences() {
    }

    public String Name() {
        return name;
    }

    public Code Template(TPLInterface template) {
        TPLManager = template;
        return this;
    }

    public String genLabel() {
        // Block name plus the address the next instruction will get, e.g. "main+4".
        return getCurrentBlockName() + "+" + Block().CurrentAddress;
    }

    public void UpdatePositions() throws Exception {
        // Resetting before updating the blocks in map order gives contiguous global positions
        // across all blocks.
        PosicaoLabel = 0;

        for (Map.Entry<String, Block> x : stmts.entrySet()) {
            x.getValue().Update();
        }
    }

    public int Position() {
        return PosicaoLabel;
    }

    public int PositionInc() {
        // Returns the value before the increment, so the first instruction gets 0; the step is
        // PositionIncrement.
        int cur = PosicaoLabel;

        PosicaoLabel += PositionIncrement;

        return cur;
    }

}
