package Output;

import API.Api;
import API.Instruction;

import MidaNix.TestInstruction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import remove.FormatadorMips;
import remove.MipsCodeGen;

/**
 * Classe responsavel por gerar o arquivo MIF
 *
 */
public class MifFactory{

    /**
     * Gerador de Codigo
     */
    protected MipsCodeGen code;
    
    /**
     * Formatador
     */
    protected FormatadorMips fm;
   
   /**
    * Lista das instrucoes do bloco a ser usado para gerar o MIF
    */ 
   protected ArrayList<Instruction> blocoAtual, bloco;

   /**
    * Ativa o modo Hexadecimal para o MIF
    */
   protected boolean hex;
   
   private TestInstruction testInstruction;
   protected Mif mifAtual;
   
    /**
     * Construtor do MIFFactory
     * @param code
     */
    public MifFactory(MipsCodeGen code){
        
        this.code = code;
        
        // The checker shares the same code generator and runs at the end of each _R, _I and _J
        // call.
        testInstruction = new TestInstruction(code);
        
        //Obtem o formatador
        this.fm = code.getFormatador();
        
        //Modo hexadecimal
        hex=true;
    }
    
    /**
     * The lookup result is stored in bloco. An unknown name stops processing with a
     * RuntimeException instead of leaving bloco null.
     */
    public void usarBloco(String nome){
       bloco = code.blocks.get(nome);
       if(bloco==null)throw new RuntimeException("O bloco ["+nome+"] não existe.");
    }
    
    public void criarTodos() throws Exception{
        for(Map.Entry<String,ArrayList<Instruction>> entry:code.blocks.entrySet()){
            
            usarBloco(entry.getKey());

            criar(entry.getKey());
        }
        
    }
    
    public Mif gerarMif(ArrayList<Instruction> bloco, Mif mif, String path) throws IOException{
        // The list is copied because _gerarMif removes entries as it places them, so the caller's
        // list is left intact. The returned Mif is the first file, holding the first instructions.
        blocoAtual = new ArrayList(bloco);
        
        this._gerarMif(blocoAtual, mif, path, 0);
        
        return mif;
    }
    
    protected void _gerarMif(ArrayList<Instruction> lista, Mif mif, String path, int count) throws IOException{
        try{

            // The loop runs over a snapshot of the list, because lista is shrunk inside the loop.
            // Whatever remains in lista after an exception is exactly the set of instructions that
            // did not fit.
            ArrayList<Instruction> tmp = new ArrayList(lista);

            for(Instruction instrucao: tmp){
                mif.Add(extrair(instrucao));
                lista.remove(instrucao);
            }

        }catch(Exception e){
            System.err.println(e.getMessage());
            e.printStackTrace();
            // When Add throws because this Mif is full, the rest of the list goes into a new Mif
            // of the same size under the next count. With size 1024 and 2500 instructions this
            // yields files _0, _1 and _2 holding 1024, 1024 and 452 entries. The save below runs
            // after the recursion returns, so the files are written from the last one back to the
            // first. The new Mif keeps this one's hex mode and extension. Any other failure, such
            // as an instruction that cannot be encoded, is passed on.
            if(mif.InstructionCount() < mif.size)
                throw new IOException(e);
            Mif proximo = new Mif(mif.size);
            proximo.setHexMode(mif.hex);
            proximo.setExt(mif.ext);
            _gerarMif(lista, proximo, path, count+1);
        }
        
        mif.save(path+"_"+count);
    }
    
    public MipsCodeGen code(){
        return code;
    }
    
    public Mif criarCodeStream() throws Exception{
        Mif m = new Mif();
        m.setHexMode(hex);
        
        ArrayList<Instruction> bloco;
        
        for(Map.Entry<String,ArrayList<Instruction>> entry:code.blocks.entrySet()){        
            // Only the block keyed "code" is encoded, and the loop stops after it. If there is no
            // such key, an empty Mif is returned.
            if(!entry.getKey().equals("code"))continue;
            bloco = entry.getValue();
            for(Instruction instrucao:bloco){
                
                Instruction extract = extrair(instrucao);
                m.Add(extract);

            }
            break;
        }
        return m;
    }
    
    public Mif criarDataStream() throws Exception{
        System.out.println("Gerando memória de dados............................");
        Mif m = new Mif(1024);
        m.setHexMode(hex);
        
        return m;
    }
    
    protected Instruction criarLinha(String linha){
        Instruction r = new Instruction();
        
        r.S("text", linha);
        
        return r;
        
    }
    
    public Mif criar(String nome) throws Exception{
        usarBloco(nome);
        
        // The capacity is 10*1024, which is 10240 entries. The named block, checked by usarBloco,
        // is encoded and the Mif is returned.
        Mif m = new Mif(10*1024);
        m.setHexMode(hex);
        m.setExt(fm.getExtTarget());
        
        ArrayList<Instruction> bloco = code.blocks.get(nome);

        for(Instruction instrucao:bloco){

            Instruction extract = extrair(instrucao);
            m.Add(extract);
        }
        return m;
    }
    
    /**
     * Converte variaveis do tipo var.1 para var[1]
     * 
     * @param var
     * @return 
     */
    protected String formatVar(String var){
      // The dot is escaped because split takes a regex. For example, "var.1" becomes "var[1]",
      // "a.b.c" becomes "a[b]", and a name without a dot comes back unchanged.
      String[] parts = var.split("\\.");
      if(parts.length>1){
          return parts[0]+"["+parts[1]+"]";
      }
      
      return parts[0];
    }
    
    protected Instruction extrair(Instruction r) throws Exception{
        Instruction r2 = new Instruction();
        
        r2.copiar("type",r);
        r2.copiar("codop", r);
        // The comment starts with ";" so that the MIF line is terminated before the "--" comment
        // text that shows the source instruction.
        r2.S("comment", ";\t-- "+r.G("mipsInstruction"));
        
        switch(r.G("type")){
            case "R":
                _R(r,r2);

                break;

            case "I":
                _I(r,r2);
                
                break;
            case "J":
                _J(r, r2);
                
                break;
        }

        return r2;
    }
    
    protected void _R(Instruction r, Instruction r2) throws Exception{
        r2.S("rs",Api.reg2bin5(r.G("rs")));
        // A missing rt or rd defaults to the zero register, and a missing sa defaults to 0 encoded
        // in 5 bits. func is copied without conversion.
        r2.S("rt",Api.reg2bin5(r.get("rt", "zero")));
        r2.S("rd",Api.reg2bin5(r.get("rd", "zero")));
        
        r2.S("sa", Api.num2bin(r.get("sa", "0"), 5));
        r2.S("func", r.get("func", "0"));
        
        this.testInstruction.testar(r2, "R");


    }
    
    protected void _I(Instruction r, Instruction r2) throws Exception{
        // rs can be a literal number, which is encoded directly as 5 bits, or a register name,
        // which is converted with reg2bin5.
        if(r.isNumber("rs")){
            r2.S("rs", Api.num2bin(r.G("rs"),5));
            
        }else{
            r2.S("rs",Api.reg2bin5(r.G("rs")));
        }
        
        // A numeric rt is treated as the immediate. It is moved into the source instruction's rd,
        // which changes r itself, and rt becomes the zero register. The 16-bit constant is always
        // taken from rd, so for rs=t0 and rt="5" the constant is 5 and rt encodes zero.
        if(r.isNumber("rt")){
            r.S("rd", r.G("rt"));
            r2.S("rt",Api.reg2bin5("zero"));
        }else{
            r2.S("rt",Api.reg2bin5(r.G("rt")));   
        }
        
        r2.S("constant", Api.num2bin(r.G("rd"), 16));
        
        this.testInstruction.testar(r2, "I");

    }
    
    protected void _J(Instruction r, Instruction r2) throws Exception{
        String label=r.G("rs");
        String target;
        
        // The jump target is held in rs and encoded as 26 bits: numerically when it is a number,
        // otherwise through Api.reg2Bin.
        if(r.isNumber("rs")){
            target=Api.num2bin(label, 26);   
        }else{
            target=Api.reg2Bin(label, 26);
        }
        
        r2.S("target",target);
        this.testInstruction.testar(r2, "J");

    }
    
    public ArrayList<Mif> criarTraps(boolean save) throws Exception{
        Mif m = null;

        ArrayList<Mif> mifs = new ArrayList<Mif>();
        
        String blocoName="";
        ArrayList<Instruction> bloco;
        for(Map.Entry<String,ArrayList<Instruction>> entry:code.blocks.entrySet()){
            
            // The ".text" key is recorded as it is met, so that the text block can be encoded
            // after all the trap blocks.
            if(entry.getKey().equals(".text")){
                blocoName=entry.getKey();
             }
            
            if(!entry.getKey().startsWith(fm.getTrapPrefix()))continue;
            bloco = entry.getValue();
            
            m = new Mif(10*1024);
            m.setHexMode(hex);
            m.setExt(fm.getExtTarget());
            
            for(Instruction instrucao:bloco){
                
                Instruction extract = null;
                extract = extrair(instrucao);
                // The per-instruction comment from extrair is replaced by the block name, after
                // the ";" that ends the entry.
                extract.S("comment", ";\t-- "+entry.getKey());
                
                m.Add(extract);
            }
            mifs.add(m);

        }
        
        // The returned list contains one Mif per trap block, in the map's iteration order,
        // followed by a final Mif for the text block.
        bloco = code.blocks.get(blocoName);

        m = new Mif(10*1024);
        m.setHexMode(hex);
        m.setExt(fm.getExtTarget());
        
        for(Instruction instrucao:bloco){

            Instruction extract = extrair(instrucao);
            m.Add(extract);

        }
        mifs.add(m);

        return mifs;
    }
}
