/*
 * Implements the code-processing step with an empty Exec, so running it leaves the intermediate
 * code unchanged.
 */
package target.mips;

import MidaNix.Code;
import MidaNix.CodeProcessing;

import java.util.LinkedHashMap;

/**
 * MIPS ASM otimizations
 */
class OtimizationMips implements CodeProcessing {

    public OtimizationMips() {
    }
    
    @Override
    public void Exec(Code c, LinkedHashMap<String, CodeProcessing> cp) throws Exception {
    }

}
