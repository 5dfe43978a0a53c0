/*
 * Contract for a pass that transforms a Code, given the registered passes keyed by name.
 */
package MidaNix;

import java.util.LinkedHashMap;

public interface CodeProcessing {
    public void Exec(Code code,LinkedHashMap<String,CodeProcessing> processors)throws Exception;
}
