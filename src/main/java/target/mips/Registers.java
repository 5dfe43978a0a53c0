/*
 * Tracks MIPS register allocation for one instance. A counter hands out argument register names,
 * and two pairs of lists move temporary (t0 to t8) and saved (s0 to s7) register names between
 * available and used. Lock takes the first free name of a pool and Free returns a locked name to
 * the end of its pool. Both go through exec, which picks the pool from the first letter of the
 * name.
 */
package target.mips;

import java.util.LinkedList;

public class Registers {
    
    public static String R_S0 = "s0";
    public static String R_S1 = "s1";
    public static String R_S2 = "s2";
    public static String R_S3 = "s3";
    public static String R_S4 = "s4";
    public static String R_S5 = "s5";
    public static String R_S6 = "s6";
    public static String R_S7 = "s7";
    public static String R_ZERO = "zero";
    public static String R_FP = "fp";
    public static String R_SP = "sp";
    public static String R_RA = "ra";
    public static String R_V0 = "v0";
    protected static String R_V1 = "v1";
    protected static String R_GP = "gp";
    
    protected int arg = 0;
    /**
     * Each call returns the next name, a0, a1 and so on, with no upper bound. ResetArgs starts
     * again at a0.
     */
    public String Arg(){ return "a" +(arg++); }
    public void ResetArgs(){ arg = 0; }

    protected final LinkedList<String> avaliableSaved = new LinkedList<String>(){{                
                for (int i=0; i< 8; i++) add("s"+i);
            }};

    /**
     * Holds t0 to t8; t9 is never handed out.
     */
    protected final LinkedList<String> avaliableTemp = new LinkedList<String>(){{
                for (int i=0; i< 9; i++) add("t"+i);
            }};

    protected final LinkedList<String> usedSaved = new LinkedList<String>();    
    protected final LinkedList<String> usedTemp = new LinkedList<String>();    

    public boolean Free(String reg) throws Exception{
        return (exec(reg, "free")!= null);
    }
    
    /**
     * Only the first letter of reg matters. Lock("t5") returns whichever t register is first
     * available, such as t0, and returns null once all nine are in use.
     */
    public String Lock(String reg) throws Exception{
        return exec(reg, "lock");
    }
    
    private String exec(String reg, String act) throws Exception{
        LinkedList<String> u, a;
        String r = null;
        
        // Any name beginning with s, including sp, selects the saved pool. An empty name makes
        // substring throw before the switch.
        switch (reg.substring(0,1)){
            case "t":
                u = usedTemp;
                a = avaliableTemp;
                break;
                
            case "s":
                u = usedSaved;
                a = avaliableSaved;
                break;
            
            default:
                throw new Exception("Try "+act+" register '"+reg+"'");
        }
        
        switch (act){
            case "free":
                if (!u.isEmpty()){
                    int index = u.indexOf(reg);
                    if (index>=0){ 
                        // A freed register goes to the tail, so it is handed out again only after
                        // the ones already waiting. Freeing a name not in use returns null, and
                        // Free reports false.
                        r = u.remove(index); 
                        a.add(r);
                    }
                }
                break;
            
            case "lock":
                if (!a.isEmpty()){
                    r = a.removeFirst();
                    u.add(r);
                }
                break;
        }
        
        return r;
    }
    
}
