/*
 * Builds the text of a memory-initialization file from a list of instructions and writes it to
 * disk. Instructions are queued with Add up to the configured depth. getCodeStream then rebuilds
 * the buffer from scratch: an optional header, then the WIDTH/DEPTH/radix lines, then one
 * addressed line per instruction rendered through a per-type template, then a footer line that
 * fills the unused addresses. The hex flag switches both addresses and data words from
 * decimal/binary text to hexadecimal, and save and toString both go through getCodeStream.
 */
package Output;

import API.Api;
import API.Instruction;
import API.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implementa a Classe responsavel por gerar o arquivo MIF
 *
 */
public class Mif{
    
    /**
     * Lista das instrucoes apartir de assembly
     */
    protected ArrayList<Instruction> instrucoes;
 
    /**
     * Tamanho da memoria MIF
     */
    protected int size = 1024;
    
    /**
     * Linha atual para construcao do MIF
     */
    protected int line = 0;

    /**
     * Tamanho da palavra de uma instrucao
     */
    protected int wordSize = 32;

    /**
     * Buffer de construcao de saida
     */
    protected StringBuilder sb;

    /**
     * Mostrar cabecalho padrao no MIF
     */
    protected boolean showHeader = false;

    /**
     * Aciona o modo Hexadecimal no MIF gerado
     */
    protected boolean hex = false;

    /**
     * Extensao do arquivo a ser gerado
     */
    protected String ext = "mif";
    
    public Mif(){
        instrucoes = new ArrayList<Instruction>();
        sb = new StringBuilder();
    }
    
    /**
     * Only the output file name depends on this; the generated content is the same whatever the
     * extension is.
     */
    public void setExt(String ext){
        this.ext = ext;
    }
    
    public Mif(int size){
        instrucoes = new ArrayList<Instruction>();
        sb = new StringBuilder();
        this.size = size;
    }
    
    /**
     * The file is named path + "." + ext, so save("prog") with the default extension writes
     * prog.mif. The try-with-resources block closes the writer even when the write fails, and the
     * IOException reaches the caller.
     */
    public void save(String path) throws IOException{
        
        try (FileWriter fw = new FileWriter(new File(path+"."+ext))) {
            fw.write(getCodeStream());
        }
        
        
    }
    
    /**
     * Adiciona uma nova instrucao para a criacao do MIF
     * @param instrucao
     * @throws Exception
     */
    public void Add(Instruction instrucao) throws Exception{
        
        // The check rejects the add once the list already holds size entries, so a Mif(1024)
        // accepts exactly 1024 instructions. Callers such as the factory's splitting logic depend
        // on this exception to know when to start a new file.
        if(instrucoes.size()==size){
            throw new Exception("Mif Completo. Não existe espaço para um nova instrução.");
        }
        
        instrucoes.add(instrucao);
    }
    
    /**
     * The address is parsed as a decimal list index and the instruction is inserted there, which
     * shifts later entries up by one. A non-numeric address makes parseInt throw, and an index
     * past the current count makes ArrayList throw.
     */
    void Add(String endereco, Instruction instrucao) throws Exception {
        if(instrucoes.size()==size){
            throw new Exception("Mif Completo. Não existe espaço para um nova instrução.");
        }
        System.out.println("SizeFinal["+instrucoes.size()+":"+endereco+"]");
        instrucoes.add(Integer.parseInt(endereco), instrucao);
    }
    
    /**
     * The entry has no type, so format falls back to the {text} template and emits this text, a
     * zero word of wordSize bits from Api.num2bin followed by a semicolon.
     */
    protected Instruction nullLine(){
        Instruction r = new Instruction();
        r.S("text", Api.num2bin(0, wordSize)+";");
        
        return r;
    }
    
    @Override
    public String toString(){
        
        return getCodeStream();
    }
    
    public int InstructionCount(){
        return instrucoes.size();
    }
    
    /**
     * In hex mode the value goes through Utils.int2hex and is then padded to pad. Otherwise the
     * value is returned as plain decimal and pad is ignored.
     */
    protected String seHex(int valor,int pad){
      
      if (hex) {
            String s = Utils.int2hex(valor);
            s = Utils.pad(pad, s);
            return s;
      }
      return ""+valor;
    }
    
    protected String seHex(String valor){
      // The hex conversion asks for wordSize/4 digits, which is 8 for the default 32-bit word. In
      // binary mode the string passes through unchanged.
      return hex?Api.bin2Hex(valor,wordSize/4):""+valor;
    }
    
    protected String seHex(String valor,int pad){
      String s = seHex(valor);
      return Utils.pad(pad, s);
    }
    
    protected String getCodeStream(){
        // The buffer is replaced on every call, so repeated calls to toString or save produce the
        // same text instead of appending to earlier output.
        sb = new StringBuilder();
        
        addHeader();
        appendLine("WIDTH="+wordSize+";");
        appendLine("DEPTH="+size+";");
        appendLine("ADDRESS_RADIX=" + (hex ? "HEX" : "UNS") + ";");
        appendLine("DATA_RADIX=" + (hex ? "HEX" : "BIN") + ";");
        appendLine("CONTENT BEGIN");
        
        int i=0;
        for(Instruction instrucao:instrucoes){
            // The address is the position in the list, starting at 0, and not any address stored
            // in the instruction.
            String linha = seHex(i++,0);
            
            String inst = seHex(format(instrucao));

            // The comment field is appended directly after the data word. The factory's extrair
            // sets it to start with ";", which terminates the MIF entry.
            appendLine("\t"+linha+"\t:\t"+inst+instrucao.G("comment"));
        }
        
        
        addFooter();
        return sb.toString();
    }
    
    protected int getLineNumber(){
        return line++;
    }
    
    protected void appendLine(String line){
        sb.append(line+"\n");
    }
    
    /**
     * The type field selects which fields are joined and in what order. For example, an "R"
     * instruction becomes codop, rs, rt, rd, sa and func concatenated. Any other type uses its raw
     * text field.
     */
    protected String format(Instruction instrucao){
        String formato = "";
        switch (instrucao.G("type")) {
            case "R":
                formato = "{codop}{rs}{rt}{rd}{sa}{func}";
                break;
            case "I":
                formato = "{codop}{rs}{rt}{constant}";
                break;
            case "J":
                formato = "{codop}{target}";
                break;
            default:
                formato = "{text}";
                break;
        }
        
        return instrucao.format(formato);
    }
    
    protected void addHeader(){
        
        if(!showHeader)return;
        
        appendLine("-- Copyright (C) 1991-2014 Altera Corporation. All rights reserved.");
        appendLine("-- Your use of Altera Corporation's design tools, logic functions");
        appendLine("-- and other software and tools, and its AMPP partner logic");
        appendLine("-- functions, and any output files from any of the foregoing");
        appendLine("-- (including device programming or simulation files), and any");
        appendLine("-- associated documentation or information are expressly subject");
        appendLine("-- to the terms and conditions of the Altera Program License");
        appendLine("-- Subscription Agreement, the Altera Quartus II License Agreement,");
        appendLine("-- the Altera MegaCore Function License Agreement, or other");
        appendLine("-- (including device programming or simulation files), and any");
        appendLine("-- applicable license agreement, including, without limitation,");
        appendLine("-- that your use is for the sole purpose of programming logic ");
        appendLine("-- devices manufactured by Altera and sold by Altera or its ");
        appendLine("-- authorized distributors.  Please refer to the applicable ");
        appendLine("-- agreement for further details.");
        appendLine("-- Quartus II generated Memory Initialization File (.mif)");
    }
    
    protected void addFooter(){
        // The footer covers every address from the instruction count up to size-1 with one range
        // entry. For example, 3 instructions in a depth of 1024 give the range [3..1023].
        String inst = Utils.pad(this.wordSize, "");
        
        appendLine("\t["+seHex(InstructionCount(),0)+".."+seHex(size-1,0)+"]\t:\t"+seHex(inst,8)+";");
        appendLine("END;");
    }

    public void setHexMode(boolean hex) {
        this.hex = hex;
    }
}
