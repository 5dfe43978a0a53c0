/*
 * Runs as an after-close hook and removes from the current block every label instruction whose
 * label no jump or branch references. Labels typed "block" or "user", and all non-label
 * instructions, are kept. Removal goes through the iterator so the list can shrink during the
 * loop. CloseBlock runs this before Block.Close, so removed labels are never numbered or
 * registered.
 */
package MidaNix;

import API.Instruction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

class CodeClearProcessor implements CodeProcessing {

    public CodeClearProcessor() {
    }

    @Override
    public void Exec(Code c, LinkedHashMap<String, CodeProcessing> cp) throws Exception {
        Block block = c.Block(); // Bloco atual do código gerado
        HashMap<String, Integer> rc = c.labelsReferenceCount;
        Iterator<Instruction> iterator = block.Instructions().iterator();
        Instruction instruction;
        String label;
        String[] ignore = {"block", "user"};
        while (iterator.hasNext()) {
            instruction = iterator.next();
            if (!instruction.eq("type", "label") || instruction.in("label_type", ignore)) {
                continue;
            }
            label = instruction.G("label");

            // A missing count and a count of zero both mean the label is unreferenced.
            if (!rc.containsKey(label) || rc.get(label) == 0) {
                iterator.remove();
            }
        }
    }
}
