/*
 * Tracks where one variable appears in a block. ocorrencias maps each position, in ascending
 * order, to its assigned register. vizinhos maps each position to {previous, next, access kind}.
 * The lookups find the next occurrence, count occurrences, and check whether neighbouring
 * occurrences share a register.
 */
package MidaNix;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class Ocorrence implements Comparable{
    
    public static int WRITE_ACCESS=0,READ_ACCESS=1;
    public String var;
    /**
     * TreeMap, so iteration runs over positions in ascending order. An entry of "" means no
     * register yet.
     */
    public NavigableMap<Integer,String> ocorrencias;
    /**
     * Slot 0 is the previous linked position, slot 1 the next, and slot 2 the access kind
     * (WRITE_ACCESS or READ_ACCESS). A value of -1 means no link.
     */
    public HashMap<Integer, Integer[]> vizinhos;
    
    public Ocorrence(String var){
        this.var=var;
        this.vizinhos  = new LinkedHashMap();
        this.ocorrencias = new TreeMap<>();
    }
    
    @Override
    public int compareTo(Object o) {
        // Reversed by count, so sorting puts the variable with the most occurrences first.
        return ((Ocorrence)o).ocorrencias.size()-this.ocorrencias.size();
    }
    
    public void add(Integer i,Integer accesso){
        ocorrencias.put(i, "");
        // Links start as -1. They are filled in by setRegister.
        vizinhos.put(i, new Integer[]{-1,-1,accesso});
    }

    public void setRegister(Integer i, String register){
        // The previous last position is read before the put, so i is linked to it. add(i, …) must
        // come first, or vizinhos.get(i) fails once a previous occurrence exists.
        int last = last();
        ocorrencias.put(i, register);
        
        if(last>=0){
            vizinhos.get(last)[1]=i;
            vizinhos.get(i)[0]   =last;
        }
    }

    public int ocorrenceCount() {
        return ocorrencias.size();
    }

    public int first() {
        if(!ocorrencias.isEmpty()){
            // The first entry of the sorted map is the smallest position. An empty map gives -1.
            for(Map.Entry<Integer, String> entry: ocorrencias.entrySet())
                return entry.getKey();
        }
        return -1;
    }

    public int last() {
        if(ocorrencias.isEmpty())
            return -1;
        return ocorrencias.lastKey();
    }

    public int numeroDeOcorrenciasApartirDe(int i) {
        int count=0;
        for(Map.Entry<Integer, String> entry: ocorrencias.entrySet())
            if(entry.getKey()>=i)
                count++;
        return count;
    }

    @Override
    public String toString() {
        return "ID: "+var+" > ocorre em:" +ocorrencias;
    }

    public boolean ocorreNoIntervalo(int init, int end) {
        int pos=-1;
        for(Map.Entry<Integer, String> entry: ocorrencias.entrySet()){
            // Both bounds are inclusive.
            if((pos=entry.getKey())>=init && pos <=end)
                return true;
        }
        return false;
    }
    
    protected void printVizinhos(){
        for(Map.Entry<Integer,Integer[]> viz: vizinhos.entrySet()){
            System.out.println("Ocorrencia var{"+var+"}"+viz.getKey()+";"+viz.getValue()[0]+";"+viz.getValue()[1]);
        }
    }
    
    protected boolean _compararOcorrencia(int linha,int pos)throws Exception{
        String reg =ocorrencias.get(linha),
               reg2;
        if(!vizinhos.containsKey(linha))
            throw new Exception("Ocorrencia var{"+var+"} linha {"+linha+"} não definida.");
        // pos 0 compares with the previous occurrence and pos 1 with the next. A link of -1, or
        // one to a removed position, gives false.
        int key = vizinhos.get(linha)[pos];
        if(ocorrencias.containsKey(key)){
            reg2 = ocorrencias.get(key);
            return reg.equals(reg2);
        }
        return false;
    }
    
    public boolean ocorreEm(int i){
        return ocorrencias.containsKey(i);
    }
    
    public boolean proximaOcorrenciaIgual(int linha)throws Exception{
        return _compararOcorrencia(linha,1);
    }
    
    public boolean anteriorOcorrenciaIgual(int linha)throws Exception{ 
        return _compararOcorrencia(linha,0);
    }

    public int nextOcorrenceAfter(int line) {
        int next=-1;
        // First position strictly after line, or -1. ocorreApos returns the same value.
        for(Map.Entry<Integer, String> oc:ocorrencias.entrySet()){
            if(oc.getKey()>line){
                next=oc.getKey();
                break;
            }
        }
        return next;
    }

    public void removerOcorrenciaLinha(int posicao){
        if(ocorrencias.containsKey(posicao)){
            ocorrencias.remove(posicao);
            vizinhos.remove(posicao);
        }        
    }
    
    
    public Integer ocorreApos(Integer i){
        Integer key;
        int pos=-1;
        for(Map.Entry<Integer, String> entry: ocorrencias.entrySet())
            if((key=entry.getKey()) > i){
                pos=key;
                break;
            }
        return pos;
    }
    
    public boolean eAcessadaLeituraApos(Integer i){
        // With a write at 2 and a read at 5, eAcessadaLeituraApos(2) is true and
        // eAcessadaEscritaApos(2) is false. Nothing after i gives false.
        Integer pos=ocorreApos(i);
        if(pos>=0)
            return (vizinhos.get(pos)[2] ==READ_ACCESS );
        return false;
    }

    public boolean eAcessadaEscritaApos(Integer i) {
        Integer pos=ocorreApos(i);
        if(pos>=0)
            return (vizinhos.get(pos)[2] ==WRITE_ACCESS );
        return false;        
    }
    
}
