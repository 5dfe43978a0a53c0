/*
 * Holds string settings by name; the "mi" and "md" keys name the instruction and data memory
 * files, and Get returns an empty string for a missing key, which Memory takes as no file to load.
 */
package tools.mips;

import java.util.HashMap;

public class MipsSettings {
    protected HashMap<String, String> data = new HashMap<>();
    
    public MipsSettings SetInstructionMemoryFile(String filename){
        this.data.put("mi", filename);
        return this;
    }
    
    public MipsSettings SetDataMemoryFile(String filename){
        this.data.put("md", filename);
        return this;
    }
    
    public MipsSettings Set(String prop, String value){
        this.data.put(prop, value);
        return this;
    }
    
    public String Get(String prop) {
        return Get(prop, "");
    }
    
    public String Get(String prop, String value) {
        if(this.data.containsKey(prop)){
            return this.data.get(prop);
        }
        return value;
    }
}
