/*
 * Translates an annotated syntax tree into three-address instructions collected in a Code object,
 * starting from the statements of main and generating the body of each called function in its own
 * block the first time a call to it is reached. Ast must run before run or Create; it is called by
 * the one-argument constructor and by Create. Control then flows through visit, which marks each
 * node as visited and dispatches on its class to emitters for assignments, branches, loops,
 * switches, calls and expressions. Each emitter stores the name holding its result in the node's
 * _return attribute for the parent to read. Two counters shared by the whole run number
 * temporaries and aliases (tmpVarCount) and labels (incLabel), varGenMap caches each variable's
 * alias, and the master stack supplies the enclosing loop id stamped on most instructions as
 * locker. Array offsets are multiplied using shifts and adds built from a powers-of-two table.
 */
package MidaNix;

import API.Api;
import API.Functions;
import API.Instruction;
import API.Tipos;
import API.Utils;
import API.Variaveis;

import ast.AbstractSyntaxTree;
import ast.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

import template.Template;

/**
 * Realiza a geração do codigo de tres enderecos 
 *
 */
public final class BaseTacGen implements TacGenInterface  {
    /**
     * Guards run so that main() is generated only on the first call; later calls only refresh
     * positions and return the same Code.
     */
    protected boolean inicializado = false;
    /**
     * Suffix for every generated label, shared by both gerarLabel overloads and never reset, so
     * labels stay distinct across blocks.
     */
    protected int incLabel = 0;
    /**
     * Single counter behind every generated name, temporaries (_T) as well as aliases (_C, _G,
     * _V), so no two generated names share a number; it starts at 1.
     */
    protected int tmpVarCount = 1;
    protected int OrTestAndOccurrence = 0;
    

    protected AbstractSyntaxTree ast;// Arvore sintatica abstrata
    protected Code code; // Coleta o codigo de tres enderecos gerado
    protected Node calEndAtt;
    protected Node compileParams;
    protected String label;
    protected String calEndVar,calEndSize,calEndTipo;
    
    /**
     * Stack of enclosing for nodes: genFor pushes on entry and pops on exit, and getIdMaster reads
     * the top node's id for the locker attribute, or 0 when the stack is empty.
     */
    protected Stack<Node> master = new Stack<>();
    protected ArrayList<String> line = new ArrayList<>();
    protected LinkedList <Boolean> branckInvert = new LinkedList<>();
    protected HashMap<String,String> arrayAcesso = new HashMap<>();
    /**
     * Alias cache keyed both by the node text a variable was reached through and by its resolved
     * symbol-table name, so every later reference reuses the same _C/_G/_V name.
     */
    protected HashMap<String,String> varGenMap = new HashMap<> ();
    /**
     * Function ids already generated; genFunction marks an id before emitting its body, so a
     * recursive call met inside that body does not generate it again.
     */
    protected HashMap<String,String> funcGenMap = new HashMap<> ();
    protected HashMap<String,Integer> systemCalls = new HashMap<> ();
    /**
     * List that genArray is currently filling; it is replaced each time a root array node is
     * reached.
     */
    protected ArrayList<String> currentMatrixvalues = new ArrayList<> ();
    /**
     * Flattened element lists of array literals keyed by the root node's id, read back by
     * initValues.
     */
    protected HashMap<String,ArrayList<String>> matrixValues = new HashMap<> ();
    /**
     * Maps each relational operator to its negation so a condition can be inverted, e.g. "<"
     * becomes ">=" and "if a < b" turns into "if a >= b goto next"; any other operator, such as
     * "&&", yields null.
     */
    protected HashMap<String,String> Complements =  new HashMap<String,String>(){{
        put("!=", "==");
        put("==", "!=");
        put("<", ">=");
        put("<=", ">");
        put(">", "<=");
        put(">=", "<");
    }};
    /**
     * Used with matches(), so only a whole operator that is exactly & or * counts as an address
     * operator.
     */
    public static Pattern AddressOperator = Pattern.compile("(\\&|\\*)");
    protected boolean enableOtimization=true; 


    /**
     * Calcula o valor de uma sequencia de operandos intercalados com operacoes, onde a operacao 1
     * representa uma subtracao e qualquer outra uma soma.
     * 
     * @param data
     * @return 
     */
    protected int calc(ArrayList<Integer> data){
        // The list alternates operand, operation, operand, and is consumed by remove(0); recursion
        // binds to the right, so [10,1,3,1,2] gives 10 - calc([3,1,2]) = 10 - (3 - 2) = 9. An
        // empty or even-sized list ends with a remove on an empty list, which throws.
        switch (data.size()){
            case 1:{
                return data.get(0);
            }    
            case 3: {
                Integer op1 = data.remove(0);
                Integer operacao = data.remove(0);
                Integer op2 = data.remove(0);
                if(operacao == 1)
                    return op1-op2;
                return op1+op2;
            }    
        }
        Integer op1 = data.remove(0);
        Integer operacao = data.remove(0);
        if(operacao == 1)
            return op1-(calc(data));
        return op1+(calc(data)); 
    }


  
    /**
     * Inicializa o gerador com a arvore sintatica anota. Já configura os templates para a apresentacao
     * do processo de geracao, assim como configura as funtions que serao usadas no gerador de
     * codigo de tres enderecos
     * 
     * @param ast Arvore sintatica anotada
     */
    public BaseTacGen(AbstractSyntaxTree ast) throws Exception {
        // Fills the power2 table through the no-argument constructor, then delegates to Ast.
        this();
        Ast(ast);
    }

    /**
     * Does not set ast or code, so Ast must be called before run or setOtimizacao; it fills power2
     * so that 1 maps to 0, 2 to 1, up to 2^30 mapping to 30.
     */
    public BaseTacGen() throws Exception {        
        /*  
            Initializes powers of 2 from 2^0 up to 2^30
            (31 bit only, due to Java's signed implementation)
         */
        for (long i = 0; i < 31; i++)
            power2.put(1l << i, i);
    }
    
    /**
     * Each call makes a fresh Code, dropping anything collected before, while counters, varGenMap,
     * funcGenMap and inicializado keep their values.
     */
    public void Ast(AbstractSyntaxTree ast){
        this.ast = ast;
        //Inicializa o código de 3E
        code = new Code("TAC",ast);
        //Injeta variaveis e tipos de funcoes
        compileParams = ast.BuildParams();
        // Each key is a "format" value set on the instructions built in this class; indexed_assign
        // instructions reuse the "copy" format.
        code.Template(new Template()).Formats(new HashMap<String,String>(){{
            // base prints the global position and the position inside the block, padded to
            // _addressLen; end appends the instruction's type after the text.
            String base = "{[PAD(global.position,_addressLen,' ')]':'}{[T(1)]}{[PAD(block.position,_addressLen,' ')]':'}{[T(2)]}";
            String end  = "{[T(2)]}{'  T< '[type]' >'}";
            put("label"          , "{[PAD(global.position,_addressLen,' ')]':'}{[T(2)]}{'<'[label]'>'}':'");
            put("assign"         , base + "{[dst]}' := '{[p1]}{' '[op]' '}{[p2]}{' --'[comment]}" + end);
            put("pointer_assignment", base+"{[dst.pointer]}{[dst]' := '}{[op]}{[p1]}{' --'[comment]}"+end);
            put("unary"          , base + " {[dst]} ' := '{[op]' '}{[p1]} {' --'[comment]}"    + end);
            put("copy"           , base + " {[dst]} ' := '{[p1]} {' --'[comment]}"    + end);
            put("jump"           , base + " 'goto ' {'<'[label]'>'} {' --'[comment]}"    + end);
            put("branch"         , base + " 'if '{[p1]} {' '[op]' '} {[p2]} ' goto ' {'<'[label]'>'} {' --'[comment]}"    + end);
            put("call"           , base + " {[dst]' := '} 'call <' {[funcname]} '>, ' {[nump]} {' --'[comment]}"    + end);
            put("return"         , base + " 'return ' {[p1]} {' --'[comment]}"    + end);
            put("push_param"     , base + " 'push_param '{[p1]} {' --'[comment]}"    + end);
            put("push_return"    , base + " 'push_return '{[p1]} {' --'[comment]}"    + end);
            put("pop_param"      , base + " 'pop_param '{[p1]} {' --'[comment]}"    + end);
            put("pop_return"     , base + " 'pop_return '{[p1]} {' --'[comment]}"    + end);
       }});
    }
    

    
   /**
     * Inicializado o gerador com a tabelas de simbolos e tipos. Cria o codigo de tres enderecos e gera
     * o dados declarados comopoder ser observados no log de simbolos (LC)
     * 
    */
    @Override
    public Code Create(AbstractSyntaxTree ast,HashMap<String, String> settings) throws Exception{
        // Rebuilds the Code for the given tree before generating, then prints the alias map, the
        // code and its occurrence counts.
        Ast(ast);
        // The local shadows the field, but run returns this.code, so both refer to the same
        // object.
        Code code = run();
        printVarMap();
        code.Print();
        code.printOcorrences();
        return code;
    }    

    /**
     * Inteceptador do objeto que permite um navegacao em arvore dos nos da arvore sintatica
     * na ordem fornecida pelo nó
     * 
     * @param n
     * @return
     * @throws Exception 
     */
    protected  Node visit(Node n) throws Exception{
        // The visited flag lives on the node for the whole run, so a node reached twice
        // (BranchTest visits a test and then its operands again) emits its code only once and
        // keeps its _return.
        if(n== null || n.eq("visited","true"))
            return n;
        // Set before dispatch, so a node reached again during its own processing is returned
        // without being handled.
        n.S("visited","true");
        switch(n.Class()){
            case "dec.const":{
                gerarConstante(n);
                break;
            }
            case "if.stmt":{ IfStmts(n); break; }
            case "selector": {
                Selector(n);
                break;
            }
            // A declaration carrying exprs is reclassified as a short declaration; one without
            // exprs has no break and falls through to the def.assign case.
            case "dec.var": 
                //Trata a declaracao curta existente na linguagem.
                if(n.find("exprs")!=null){
                    n.S("class","dec.var.short").S("value","dec.var.short");
                    genAssign(n); 
                    break;
                }
            case "def.assign":{ genAssign(n); break; }
            case "call":{
                genCall(n);
                break;
            }
            case "ID": {
                genID(n);
                break;
            }
            case "incdec":  { IncDecStmt(n); break; }
            case "for.stmt": { genFor(n); break; }
            case "expr": { _visitExpr(n); break;  }
            case "unary": {unaryStmt(n); break;}
            case "switch.stmt": {switchStmt(n);break;}
            case "test": {test(n);break;}

            // Children first, so every returned expression already has its _return when genReturn
            // runs in processarNode.
            case "return": {
                visitChildrensFirst(n);
                break;
            }
            default:
                // Root first, so control statements and user labels are placed before any child
                // code.
                visitRootFirst(n);  
        }
        return n;
    }
    
    protected void genID(Node n) throws Exception{
        // Resolves the identifier through the symbol table and exposes its alias; no instruction
        // is emitted.
        Node var = Variaveis.Get(n.getText());
        n.S("_return", gerarVariavel(var));
    }
    
    protected void test(Node n)throws Exception{
        // Visits the children in order and hands on the last one's _return; with no children x
        // stays null.
        Node x= null;
        ArrayList<Node> chils = n.childrens();
        for(int i=0,max=chils.size();i<max;i++){
            x = chils.get(i);
            visit(x);
        }
        n.copy("_return",x);

    }
    
    /**
     * Trata expressoes que envolvam o operador incremento ou decremento sobre uma variavel
     * 
     * @param n
     * @throws Exception 
     */
    protected void IncDecStmt(Node n)throws Exception{
        // Emits dst := dst + 1 for "++" and dst := dst - 1 for any other operator, e.g. i++ with
        // alias _V3 gives _V3 := _V3 + 1; no _return is set on the node.
        Node selector = n.findByClass("selector");
        String op = n.findByClass("operator").eq("value", "++")?"+":"-";
        // An array element or a field is read, changed and written back through ModifyExp.
        if(!selector.eq("subclass", "operand")){
            visit(selector.S("access", "write"));
            ModifyExp(op, selector.G("_return"), "1");
            return;
        }
        Instruction operacao = new Instruction();
        String dst = gerarVariavel(selector);
        operacao.S("type", "assign").S("format", "assign").S("cat","exp").S("_return", "exp").S("dst",dst).S("p1",dst)
            .S("p2","1").S("p1value",""+Api.IsValue(dst)).S("p2value","true").S("op",op);
        code.Add(operacao);
    }
    
    
    protected void Selector(Node n) throws Exception{
        String v = null,t,shift=null,tmp = null; 
        // Marked copymode "copy" before the subclass is examined.
        n.S("copymode","copy");
        switch(n.G("subclass")){
            case "operand":{
                // Literal operands are returned as values and emit nothing.
                if(n.eq("classType","value")){
                    n.S("_return", Api.Value(n.getText()));
                }else{
                    v = gerarVariavel(n);
                    // A dereference that is only read is first copied into a temporary, so the
                    // parent receives a plain name instead of the pointer.
                    if(n.eq("pointer", "*")&&n.eq("access","read")){
                        t = gerarVariavel("T");
                        Copy(t, v,false);
                        v = t;
                    }
                    n.S("_return",v);
                }
                break;
            }   
            case "arguments":{
                break;
            }   
            // No break: the computed index offset falls through to the selector case, which
            // brackets it.
            case "index":{
                shift = ArrayShift(n);            
            }
            case "selector":{
                // When the index case did not run, the offset comes from Variaveis.Shift of the
                // node text.
                if(shift==null){
                    shift = ""+Variaveis.Shift(n.getText());
                }
                shift = "["+shift+"]";
                // Builds alias[offset], e.g. _V4[8].
                tmp = gerarVariavel(n)+shift;
                // Reads copy the element into a fresh temporary, e.g. _T9 := _V4[8] with _return
                // _T9; writes keep the bracketed form so the assignment targets the element
                // directly.
                if(!n.eq("access","write")){
                    t = gerarVariavel("T");
                    Copy(t, tmp,false);
                    tmp = t;
                }        
                n.S("_return",tmp);
                break;
            }   
        }               
    }
    
    /**
     * Returns the powers of two that sum to size together with the flag chosen at each step, built
     * by FindShiftPath.
     */
    protected ArrayList<Integer> ShiftPath(int size){
        ArrayList<Integer> ret = new ArrayList<> ();
        FindShiftPath(size,ret);
        return ret;
    }
    
    /**
     * Walks 2, 4, 8, ... (i starts at 1) until reaching or passing size, then returns [lower,
     * upper, op], where op 0 means lower is at least as close as upper. For 12 the powers are 8
     * and 16, both 4 away, so [8,16,0]; for 4 the result is [4,4,0]; for 1 it is [1,2,0].
     */
    protected ArrayList<Integer> ShiftInterval(int size){
        ArrayList<Integer> ret = new ArrayList<> ();
        Integer after,before,i=1,op=1;
        while(true){
            after = 1 << (i++);
            if(after==size){
                before = after;
                break;
            }else if(after>size){
                before = after >> 1;
                break;
            }
        }
        // A tie picks the lower power.
        if(Math.abs(before-size) <= Math.abs(after-size))
            op = 0;
        ret.add(before);
        ret.add(after);
        ret.add(2,op);
        return ret;
    }    

    /**
     * Maps each power 2^k to k so that a multiplier that is a power of two becomes a left-shift
     * amount.
     */
    protected LinkedHashMap<Long,Long> power2 = new LinkedHashMap<>();        

 /**
  * Each step appends the chosen power s1 and its flag, then recurses on the remainder; once the
  * remainder is zero the trailing flag is dropped. For 12: [8,16,0] picks 8, giving path [8,0]
  * with remainder 4; [4,4,0] picks 4, giving [8,0,4,0] with remainder 0, so the result is [8,0,4].
  */
 protected void FindShiftPath(int size,ArrayList<Integer> path){
        // The remainder can be negative when the upper power was picked, so its magnitude is used.
        size = Math.abs(size);
        ArrayList<Integer> shift = ShiftInterval(size);
        int op = shift.get(2);
        int s1 = shift.get(op);
        // A power is recorded only when power2 holds it.
        if (power2.containsKey((long)s1)){
            path.add(s1);
            path.add(op);
        }        
        if(path.size()%2==0&&Math.abs(size-s1)==0){
            path.remove(path.size()-1);
            return;
        }

        FindShiftPath(size-s1,path);
    }
 
     /**
      * Scales the size Tipos reports for the type by four; ArrayShift passes this as the element
      * size.
      */
     protected int Size(String type){
         return Tipos.Size(type)*4;
     }

    /**
     * Cache dos deslocamentos ja calculados para cada acesso indexado a uma array.
     */
    protected HashMap<String,String> ArrayShiftMap = new HashMap<>();

    
    /**
     * The cache key is the array text plus each index text, e.g. "m_i_2"; a repeated key of an
     * offset folded to a number returns it without emitting any instruction.
     */
    protected String ArrayShift(Node n)throws Exception{
        String key = n.getText();
        for(Node node:n.childrens()){
            key+="_"+node.getText();            
        }
        if(!ArrayShiftMap.containsKey(key)){
            Node var = Variaveis.Get(n.getText());
            int i =0;
            // Index k receives the length of declared dimension k+1 as collNumber, its row length:
            // for m[3][4] the first index gets 4 and the last index gets none.
            for(int j=1;j<var.childrens().size();j++){
                n.childrens().get(i++).S("collNumber",var.childrens().get(j).getText());
            }
            // CalcArrayAddress consumes the index list while computing. Only a folded offset is
            // kept; a temporary holds its value only where it was computed.
            String ret = CalcArrayAddress(n.childrens(),Size(var.G("type")));
            if(!Utils.isNumber(ret))
                return ret;
            ArrayShiftMap.put(key, ret);
        }
        return ArrayShiftMap.get(key);
    }
    
    protected String GenShiftLeftLogical(String var,int size,boolean mps)throws Exception{
        // ShiftPath gives the largest power first; it is reversed so GSLL receives the smallest
        // first, e.g. [8,0,4] becomes [4,0,8].
        ArrayList<Integer> path = ShiftPath(size);
        ArrayList<Integer> reverse = new ArrayList<>();
        for(int i=path.size()-1;i>=0;i--)
            reverse.add(path.remove(i));
        // Prints the variable, multiplier and reversed path to standard output.
        System.out.println(">>>>>(var:"+var+", size:"+size+") arithpath:"+reverse);
        var = GSLL(var,reverse,mps,size);
        return var;
    }
    
    protected String GSLL(String var,ArrayList<Integer> path,boolean mps,int size)throws Exception{
        // Three temporaries are taken up front whether or not they are used, which advances
        // tmpVarCount by three on every call.
        String T1 = gerarVariavel("T");
        String T2 = gerarVariavel("T");
        // Reserva mais um temporario
        gerarVariavel("T");
        int op1,op2,sub;
        switch(path.size()){
            // Two powers: T1 takes var shifted by the first power, T2 takes T1 shifted by the
            // difference of exponents, and their sum lands in T1. For [4,0,8]: T1 := var << 2, T2
            // := T1 << 1, T1 := T1 + T2, i.e. var*4 + var*8 = var*12. A middle flag of 1 means the
            // upper power was picked, so the lower term is subtracted: [1,1,8] gives var*8 - var.
            case 3:{
                op1 = path.remove(0);
                sub = path.remove(0);
                op2 = path.remove(0);
                // When mps is set, var itself is shifted without first being copied into T1.
                if(!mps)
                    Copy(T1, var,false).S("comment","Copy value of index").S("copy","true");
                else
                    T1 = var;
                // A power of 1 needs no shift.
                if(op1!=1)
                    __exp("<<", T1, ""+power2.get((long)op1), T1).S("comment","");
                if(op2!=1){
                    __exp("<<", T1, ""+(power2.get((long)op2) -power2.get((long)op1)),T2).S("comment","");
                }else{
                    T2 = T1;
                }         
                if(sub == 1)
                    __exp("-", T2, T1, T1).S("comment","");
                else
                    __exp("+", T1,T2,T1).S("comment","");
                return T1;
            }
            // A single power: var, copied first without mps, is shifted by the exponent of size
            // into T2, e.g. size 4 gives T2 := var << 2; for size 1 the copy itself is returned.
            case 1:{
                if(!mps){
                    Copy(T1, var,false).S("comment","Copy value of index").S("copy","true");           
                }else{
                    T1 = var;
                }
                if(size > 1){
                    __exp("<<", T1, power2.get((long)size)+"", T2).S("comment","");
                    return T2;
                }
                return T1;
            }
        }             
        // A path of any other length emits nothing and returns var as given.
        return var;
        
    }    
    
    /**
     * If every index is a literal the offset is folded at generation time; otherwise instructions
     * compute it into a temporary whose name is returned.
     */
    protected String CalcArrayAddress(ArrayList<Node> childrens,int Size)throws Exception{
        // Debug print of the element size to standard output.
        System.out.println("CalcArrayAddressINIT:"+Size);
        boolean onlyNumber = true;
        for(Node node:childrens){
            if(!node.isNumber("value")){
                onlyNumber = false;
                break;
            }        
        }
        String ret;
        if(onlyNumber){
            // A word index, as on the variable path: for int m[3][4], m[1][2] gives 1*4 + 2 = 6.
            ret =""+CalcArrayAddressNumber(childrens,Size);
        }else{
            String current = CalcArrayAddressAux(childrens,Size);
            System.out.println("Size {"+current+"}:----------->"+Size);
            // The index sum is multiplied by the element size via shifts, with mps set so var is
            // shifted without a prior copy.
            ret = GenShiftLeftLogical(current,Size,true); 
        }
        return ret;
    }
    
    protected Integer CalcArrayAddressNumber(ArrayList<Node> childrens,int Size)throws Exception{
        // Consumes the list front to back: each index except the last adds value*collNumber to the
        // folded rest, and the last adds its plain value.
        Node ind = childrens.remove(0);
        Integer value = ind.getInt("value");
        if(childrens.size()==0)
            return value;
        Integer collNumber = ind.getInt("collNumber");
        Integer ret = CalcArrayAddressNumber(childrens,Size);
        return value*collNumber+ret;
    }
    
    protected String CalcArrayAddressAux(ArrayList<Node> childrens,int Size)throws Exception{
        // Consumes the list front to back, returning either a literal string or the temporary that
        // holds the partial sum.
        Node ind = childrens.remove(0);
        System.out.println("CalcArrayAddressAux:"+childrens.size()+":"+Size);
        // Last index: a literal gives its value; a variable is copied into a temporary, since
        // CalcArrayAddress multiplies the whole sum by Size.
        if(childrens.size()==0){
            if (Utils.isNumber(ind.getText())){
                return ""+ind.getInt("value");
            }else
                return GenShiftLeftLogical(gerarVariavel(ind),1,false);
        }
        int collNumber = ind.getInt("collNumber");
        String current;
        // Folds the product when this index is a literal; otherwise the index variable is
        // multiplied by its row length with shifts.
        if(ind.isNumber("value")){
            current = ""+ind.getInt("value")*collNumber;
        }else{
            current = GenShiftLeftLogical(gerarVariavel(ind),collNumber,false);
        }
        String ret = CalcArrayAddressAux(childrens,Size);
        // A folded literal gets a temporary to hold the sum.
        String dst = Utils.isNumber(current) ? gerarVariavel("T") : current;
            // Adds the rest of the offset into dst as an unsigned addition, since the "u" in
            // "+u" is stripped by __exp and recorded as op.unsigned.
            __exp("+u", current, ret, dst).S("comment","colls shift");
        return dst;            
    }
    /**
     * Transmite o node para os filhos na ordem de correcao de leitura;
     * Abstrai a ordem de apresentacao de um "expr" para o qual a geracao de codigo convencional
     * trata primerio o valor a esquerda
     * 
     * @param n
     * @throws Exception 
     */
    protected  void visitChildrensFirst(Node n) throws Exception{
        // Children are visited before processarNode so their _return values exist when the node
        // itself is emitted.
        for(Node n1:n.childrens()){
            visit(n1);
        }
        processarNode(n);
    }
    
    /**
     * Transmite a posicao do processamento para transmitir primeiro o no filho a esquerda e depois the o no do lado
     * direito
     * 
     * @param n
     * @throws Exception 
     */
    protected void visitNoMeio(Node n) throws Exception{
        // Requires at least two children: the left child is emitted, then the node, then the right
        // child.
        visit(n.getFilho(0));
        processarNode(n);
        visit(n.getFilho(1));
    }
    
    /**
     * Apresenta primeiro o node para logo em seguida apresentar ao filhos
     * 
     * @param n
     * @throws Exception 
     */
    protected void visitRootFirst(Node n) throws Exception{
        // The node is emitted before its children, which processarNode uses for control statements
        // and labels.
        processarNode(n);
        for(Node n1:n.childrens())
            visit(n1);
    }    
    
    /**
     * Gera uma variavel, que pode ser constante.
     * 
     * @param n
     * @throws Exception 
     */
    protected void gerarConstante(Node n) throws Exception{
        // Registers the alias under the constant's scoped name; gerarVariavelSet records it in the
        // data section and emits the copy of its value.
        gerarVariavelSet(n.G("scope")+"."+n.G("name"), n);
    }
    
    /**
     * Abrangencia da coleta do codigo de tres enderecos da funcao main.
     * 
     * @throws Exception
     */
    public void main() throws Exception{
        // Generates the main statements inside a block named main, framed by the labels "main" and
        // "main-end".
        Node main   = ast.getMain();
        Node stmts = main.find("stmts"); 
        
        // Nothing is generated when OpenBlock returns false.
        if(code.OpenBlock("main")){
            PushLabel("main","block");
            visit(stmts);
            PushLabel("main-end","block");
            code.CloseBlock();
       }
     }
    
    
    /**
     * Define o fluxo de execucao a ser recuperado pelo objeto {@link Code}. pode coletr todo o codigo de tres 
     * eneredecos normamente ou de forma otimizada.
     * 
     * @return
     * @throws Exception 
     */
    public Code run() throws Exception{
        // Generation happens once; every call still refreshes instruction positions and returns
        // the same Code.
        if(!inicializado){
            inicializado = true;
            main();
        }
        code.UpdatePositions();
        return this.code;
    }
    
    /**
     * Trata o ifs: if, else-if, else
     * 
     * @param n
     * @throws Exception 
     */
    protected void IfStmts(Node n) throws Exception{

        // With one if case and no else, next equals end, so a failing test jumps straight past the
        // statement. For "if a<b {x} else {y}" the layout is: if a >= b goto next, start:, x, goto
        // end, next:, y, end:.
        String end = gerarLabel();
        boolean ifChain = n.childrens().size() > 1;
        String next = ifChain ? gerarLabel():end;
        // Stored on the if node so IfCaseStmt can read and advance next for each case of the
        // chain.
        n.S("next",next).S("end",end);
        
        for(Node stmt:n.childrens()){
            switch(stmt.Class()){
                case "if.case.stmt"     :  { IfCaseStmt(n, stmt,ifChain); break; }
                // An else body is visited directly, with no test.
                case "stmts"            : { visit(stmt.S("next",next)); break;   }
                default:
            }
        }
        
        // Closes the whole chain; every case that ran its body jumps here.
        PushLabel(n.G("end"), "branch");
    }
    
    /**
     * Trata o if e else if a partir do node do tipo 'if.case.stmt'
     * 
     * @param n node do tipo 'if.stmt'
     * @param _if node do tipo 'if.stmt.case'
     * @param ifChain quando verdadeiro, existe mais de um 'if.stmt.case'
     * @throws Exception 
     */
    protected void IfCaseStmt(Node n,Node _if,boolean ifChain) throws Exception{
        // The condition is taken as the first child of the case's first child.
        Node test  = _if.first().first();
        Node stmts = _if.find("stmts");

        // A fresh start label per case marks where its body begins.
        n.S("start",gerarLabel());

        // jb makes leaf tests jump to next when the condition is false; the labels are copied so
        // nested && and || tests can target them.
        test.S("test.type","jb").copy("next,start,end", n);
        
        // Index 0 marks the root of the condition, as opposed to 1 and 2, which mark the left and
        // right operands of && and ||.
        Branch(test,0);
        PushLabel(n.G("start"), "branch");
        visit(stmts);
        // In a chain the body jumps to the end, the false target is placed right after, and a new
        // next is made for the following case.
        if(ifChain){
            _goto(n.G("end"));
            PushLabel(n.G("next"), "branch");    
            n.S("next",gerarLabel());
        }
    }
    
    
    /**
     * Opcao de processamento para os nos especiais: 
     * "return" : Neste ponto é aplicado as regras de negocio de retorno de funcao para o codigo de 3 enderecos.
     *      Empilha todos os valores de returns necessarios para o retono.
     *      Logo em seguida cria uma instrucao de retorno contendo a quantidade de parametros a serem
     *      substituidos na pilha para serem lidos;
     * "ctrl.stmt" : Trata das expressoes de controle de fluxo;
     * "label.stmt": Trata a linha com a declaracao de uma label.
     * 
     * @see genReturn
     * @see ctrlStmt
     * 
     * @param n
     * @throws Exception 
     */
    protected  void processarNode(Node n) throws Exception{
        
        // Only return, control and label statements emit code here; any other class does nothing.
        switch(n.Class()){
            case "return"   : { genReturn(n); break; }
            case "ctrl.stmt"   : { ctrlStmt(n); break; }
            case "label.stmt"  : { PushLabel(n.getText(), "user");break; }
        }    
    }
    
    
    protected void _visitExpr(Node n) throws Exception{
        // Both operands are emitted first; only arithmetic expressions produce an instruction
        // here, while comparisons are read later by BranchTest.
        visit(n.childrens().get(0));
        visit(n.childrens().get(1));
        switch(n.G("subclass")){
            case "arith": {genExpArith(n); break;}
        }
    }
    
    
    
    /**
     * Trata do teste de verificacao que envolve um and '&&' 
     * 
     * @param n
     * @param index
     * @throws Exception 
     */
    protected void BranchAnd(Node n,int index)throws Exception{
        // Short-circuit a && b: step, stored as skip.test, is placed between the two operand tests
        // so a nested test can jump to the right operand. Branch returns null for a nested && or
        // ||, so the label patches below apply only when an operand is a plain comparison.
        OrTestAndOccurrence++;
        Instruction instruction = null;
        ArrayList<Node> x   = n.childrens();
        Node op1            = x.get(0);
        Node op2            = x.get(1);
        String type = n.G("test.type");
        String step  = gerarLabel();
        // Carries the targets and test type down to both operands before they are emitted.
        String attrs = "next,end,inc,test.type,skip.test";
        n.S("skip.test",step);

        op1.copy(attrs, n);
        op2.copy(attrs, n);
        instruction = Branch(op1,1);
        if(instruction!=null){
            switch(type){
                
                // Under jb every leaf already jumps to next when false, which suits &&; only under
                // a parent || is the left test sent to the parent's skip.test, so a false left
                // side goes on to the other side of the ||.
                case "jb": {
                    if(n.parent.eq("value", "||")){
                        if(index<=1)
                            instruction.S("label",n.parent.G("skip.test"));
                        else if(index == 2)
                            instruction.S("label",n.G("next"));
                        
                    }
                    break;
                }
                // Under jtb leaves jump when true, so the left test is inverted to leave early on
                // false, towards end or, under a parent ||, the parent's skip.test or end.
                case "jtb": {
                    instruction.S("op",Complement(instruction.G("op")));
                    if(n.parent.eq("value", "||")){
                        if(index == 1)
                            instruction.S("label",n.parent.G("skip.test"));
                        else if(index == 2)
                            instruction.S("label",n.parent.G("end"));

                    }else
                        instruction.S("label",n.G("end"));

                }                    
            }    
        }

        // The right operand's code begins at step.
        PushLabel(step,"branch");
        instruction = Branch(op2,2);
        if(instruction!=null){
            switch(type){
                
                case "jb": {
                    System.out.println("I(jb:and:2)[" + index + "]\n"+instruction+"\n"+n);
                    if(n.parent.eq("value", "||")){
                        // As the left side of a parent ||, a true right operand is enough, so its
                        // test is inverted back into a jump to start.
                        if(index<=1){
                            instruction.S("op",Complement(instruction.G("op")));
                            instruction.S("label",n.G("start"));
                        }else if(index == 2)
                            instruction.S("label",n.G("next"));
                        
                    }
                    break;
                }
                case "jtb": {
                    if(n.parent.eq("value", "||")){
                        if(index==1){
                            instruction.S("op",Complement(instruction.G("op")));
                            instruction.S("label",n.G("end"));
                        }else if(index == 2){
                            instruction.S("label",n.G("next"));
                        }

                    }else
                        if(index==1){
                            instruction.S("op",Complement(instruction.G("op")));
                            instruction.S("label",n.G("end"));
                        }

                }                  
            }
        }    
    }
    
    /**
     * Trata do teste de verificacao que envolve um no do tipo '||'
     * 
     * @param n
     * @param index
     * @throws Exception 
     */
    protected void BranchOr(Node n,int index)throws Exception{
        // Short-circuit a || b with the same step/skip.test scheme as BranchAnd; Branch returns
        // null for a nested && or ||, so patches apply only to plain comparisons.
        OrTestAndOccurrence++;
        Instruction instruction = null;
        ArrayList<Node> x   = n.childrens();
        Node op1            = x.get(0);
        Node op2            = x.get(1);
        String type = n.G("test.type");
        String step  = gerarLabel();
        String attrs = "next,start,end,inc,test.type,skip.test";
        n.S("skip.test",step);
        op1.copy(attrs, n);
        op2.copy(attrs, n);

        instruction = Branch(op1,1);
        if(instruction!=null){
            switch(type){
                
                // Under jb the left test is inverted back so a true left side jumps into the body.
                // For "if a<b || c<d": if a < b goto start, step:, if c >= d goto next, start:.
                case "jb": {
                    if(n.parent.eq("value", "||")){
                        instruction.S("op",Complement(instruction.G("op")));
                        instruction.S("label",n.G("start"));
                    }else if(n.parent.eq("value", "&&")){
                        if(index<=1){
                            instruction.S("op",Complement(instruction.G("op")));
                            instruction.S("label",n.parent.G("skip.test"));
                        }else if(index == 2){
                            instruction.S("op",Complement(instruction.G("op")));
                            instruction.S("label",n.parent.G("start"));                                
                        }
                        
                    }else{
                        instruction.S("op",Complement(instruction.G("op")));
                        if(index<=1){
                            instruction.S("label",n.G("start"));
                        }
                    }                            
                    break;
                }
                // Under jtb both leaves already jump to next when true; only as the left side of a
                // parent && does the left test target skip.test instead.
                case "jtb": {
                    if(n.parent.eq("value", "&&")){
                        if(index == 1){
                            instruction.S("label",n.parent.G("skip.test"));
                        }
                    }
                    break;                            
                }                    
            }
        }

        PushLabel(step,"branch");
        
        // The right operand's code begins at step.
        instruction = Branch(op2,2);
        if(instruction!=null){
            switch(type){
                
                case "jb": {
                    // As the left side of a parent ||, a true right operand is enough to jump into
                    // the body; as its right side it keeps the jump to next.
                    if(n.parent.eq("value", "||")){
                        if(index<=1){
                            instruction.S("op",Complement(instruction.G("op")));
                            instruction.S("label",n.G("start"));
                        }else if(index == 2)
                            instruction.S("label",n.G("next"));                                

                    }else if(n.parent.eq("value", "&&")){
                        if(index!=1){
                            if(index==2)
                                ;
                        }
                    }
                    break;
                }
                // As the left side of a parent && in a loop test, a false right operand leaves
                // through the parent's end.
                case "jtb": {
                    if(n.parent.eq("value", "&&")){
                        if(index == 1){
                            instruction.S("op",Complement(instruction.G("op")));
                            instruction.S("label",n.parent.G("end"));
                        }

                    }                            
                    break;                            
                }                    
            }
        }    
    }

    /**
     * jb inverts the comparison so the branch is taken when the condition fails; jtb keeps it so
     * the branch is taken when it holds. Any other test.type, including a missing one, ends in an
     * exception. index is not read here.
     */
    protected Instruction BranchTest(Node n,int index)throws Exception{
        ArrayList<Node> x   = n.childrens();
        String type = n.G("test.type");
        boolean invert = false;
        switch(type){
            case "jb": {
                invert =  true;
                break;                        
            } 
            case "jtb": break;
            default: throw new Exception("test.type '".concat(type).concat("' not suported. Values {jtb,jb}"));
        }
        
        // Visiting the test emits its operands, so the later visits of its children only return
        // the already-visited nodes with their _return.
        visit(n);
        String op,p0,p1;
        // A test that is not a comparison (a variable, a call) is compared with 1.
        if(!n.eq("class","expr")){
            op = "==";
            p0 = n.G("_return");
            p1 = "1";
        }else{
            op = n.getText();
            p0 = visit(x.get(0)).G("_return");
            p1 = visit(x.get(1)).G("_return");        
        }
        // E.g. a<b under jb with aliases _V1 and _V2 gives "if _V1 >= _V2 goto next".
        if(invert)
            op = Complement(op);
        
        // The target is the node's next label; BranchAnd and BranchOr retarget it afterwards when
        // needed.
        Instruction r1 = new Instruction();
        r1.S("format","branch").S("type","branch").S("op",op).S("p1",p0).S("p2",p1)
          .S("p1value",Api.IsValue(p0)+"").S("p2value",Api.IsValue(p1)+"").S("label",n.G("next"));
        code.Add(r1);
        return r1;
    }

    protected Instruction Branch(Node n,int index)throws Exception{
        Instruction instruction = null;
        switch(n.getText()){
            case "&&": {
                BranchAnd(n,index);
                break;
            }
            case "||": {
                BranchOr(n,index);
                break;
            }
            default: {
                instruction = BranchTest(n,index);
            }
        }
        return instruction;
    }

    protected String Complement(String op){
        // Returns null for an operator outside the table.
        return Complements.get(op);
    }

    /**
     * Gera um salto incondicional para o label informado
     * 
     * @param label
     * @throws Exception 
     */
    protected void _goto(String label)throws Exception{
        Instruction r = new Instruction();
        // Stamped with the enclosing loop id from the master stack.
        r.S("label",label).S("type","jump").S("format","jump").set("locker",getIdMaster());
        code.Add(r);
    }
    
    
    /**
     * Gera as instruções para o "return"
     * 
     * @param n
     * @throws Exception 
     */
    protected void genReturn(Node n) throws Exception{
        Instruction nreg;
        // Pushes each returned value in order and then emits return with the count, e.g. "return
        // a, 1" gives push_return _V1, push_return 1, return 2; the values were emitted earlier by
        // visitChildrensFirst.
        ArrayList<Node> returns = n.find("exprs").childrens();
       
        for(Node ret:returns){
            // p1value is judged from the expression text, while p1 is the name that holds its
            // result.
            nreg = new Instruction().S("type","push_return").S("format","push_return").S("p1value",Api.IsValue(ret.getText())+"").S("p1",ret.G("_return"));
            nreg.set("locker",getIdMaster());
            code.Add(nreg); 
        }            
        code.Add(new Instruction().S("type","return").S("format","return").set("p1",returns.size()).S("p1value","true").set("locker",getIdMaster())); 
    }
    
    /** 
     * Gera todo o for
     * 
     * @param n
     * @throws Exception 
     */
    protected void genFor(Node n) throws Exception{

        // Layout: initialization, goto test, next: body, inc: increment, test: condition jumping
        // to next while true, end:. continue jumps to inc and break to end through ctrlStmt.
        String attrs = "next,end,inc,test";
        Node test = n.find("test").first();
        // Pushed so instructions inside the loop carry its id and popped by setNullMaster at the
        // end; the two calls must stay paired.
        setMaster(n);
        String next = gerarLabel();
        String end = gerarLabel();
        String inc = gerarLabel();
        String testLabel = gerarLabel();
        n.S("next",next).S("end",end).S("inc",inc).S("test",testLabel);

        Node stmt = n.find("stmts");
        stmt.copy(attrs,n);
        // jtb makes the condition jump back to the body when true and fall through to end
        // otherwise.
        test.copy(attrs,n).S("test.type","jtb");
        
        visit(n.find("initialization"));
        _goto(testLabel);
        PushLabel(next,"branch");
        visit(stmt);
        PushLabel(inc,"branch");
        visit(n.find("increment"));
        PushLabel(testLabel,"branch");
        Branch(test,0);
        PushLabel(end,"branch");
        setNullMaster();
    }
    
    /**
     * Gera todo o codigo relacionado que implementa a logica para as expresoes aritmeticas
     * 
     * @param n
     * @throws Exception 
     */
    protected void genExpArith(Node n) throws Exception{
        // Both operands were already emitted by _visitExpr, so only their _return values are read.
        Node op1 = n.childrens().get(0);
        Node op2 = n.childrens().get(1);

        String _op = n.getText();
        // Coloca o operando numerico na segunda posicao, so nos operadores comutativos
        if(op1.isNumber("value")&&!op2.isNumber("value")&&_op.matches("[+*&^|]")){
            Node aux = op1;
            op1 = op2;
            op2 = aux;
        }
            
        String _p1 = op1.G("_return");
        String _p2 = op2.G("_return");
        String _return  = gerarVariavel("T");
        n.S("_return",_return);
        // When both operands are literals __exp folds them into a copy, e.g. 2+3 gives _T5 := 5.
        Instruction instruction = __exp(_op, _p1, _p2, _return);
        // The folded value is also stored as the node's value, so a parent sees the expression as
        // a literal through isNumber("value").
        if(instruction.eq("type","copy")){
            n.S("_p1",instruction.G("p1"));
            n.S("value",instruction.G("p1"));            
        }else{
            n.S("_op",_op);
            n.S("_p1",_p1);
            n.S("_p2",_p2);
        }
    }
    
    
    
    /**
     * Flattens an array literal in depth-first order: a root node (raiz "t") starts a new list
     * under its id, terminals append their text, and any other node only recurses, so nested
     * {{1,2},{3}} yields 1, 2, 3.
     */
    protected void genArray(Node n){
        if(n.eq("raiz", "t")){
            currentMatrixvalues =  new ArrayList<> ();
            matrixValues.put(n.G("id"), currentMatrixvalues);
            for(Node c : n.childrens()){
                genArray(c);
            }
        }else if(n.eq("terminal", "t")){
            currentMatrixvalues.add(n.getText());
        }else{
            for(Node c : n.childrens()){
                genArray(c);
            }            
        }
    }
    
    /**
     * An _array node returns the list stored by genArray for its id, null if none was stored; any
     * other node returns its single _return.
     */
    protected ArrayList<String> initValues(Node n){
        ArrayList<String> values = new ArrayList<>();
        switch(n.G("class")){
                case "_array":{
                    values = matrixValues.get(n.G("id"));
                    break;
                }
                default:{
                    String _return = n.G("_return");
                    // A result that is a generated name (starting with "_", such as _T3) is
                    // replaced by "0".
                    if (_return.matches("^_.*"))
                        _return = "0";
                    values.add(_return);
                    break;                                  
                }
            }    
        return values;
        
    }
    
    protected void genDelete(Node n)throws Exception{

        // Each address is evaluated, pushed as the single parameter and passed to a call of
        // Functions.FREE.
        for(Node address : n.childrens()){
            visit(address);
            __genParam(address.G("_return"));
            __gerarCall(Functions.FREE,"1", getIdMaster());        
        }
    }
    
    protected void switchStmt(Node n) throws Exception{
        // Every case with a value test compares the switch value, evaluated once into dst, with
        // its case values, then jumps to the next case's test on failure; a break inside jumps to
        // end.
        String end = gerarLabel();
        String dst=null;
        String next=null;
        Node test = n.find("test");
        n.S("next", end).S("end", end);
        
       // Without a test expression dst stays null, and genCase uses the case expressions as
       // conditions on their own.
       if (test.childrens().size()>0){
           test = test.first();
           visit(test);
           dst = test.G("_return");
        }

        // Cases are handled in the order findAll returns them; count is the index of the last one.
        ArrayList<Node> cases = n.findAll("def.case", "class", 1);
        int id=0,count=cases.size()-1;
        for(Node _case : cases){
            // Only a case ending in fallthrough stores a next label; it becomes the following
            // case's start, so the previous body's goto lands after this case's test.
            if(next!=null){
                _case.S("start", next);
            }
            _case.S("_input",dst);
            _case.S("end",end);
            genCase(_case,id==count);
            next = _case.G("next");
            id++;
        }
        PushLabel(end,"branch");
        
    }
    
    /**
     * The operator becomes the node text, which is what BranchTest reads as the comparison.
     */
    protected Node NodeBoolExpr(String op,Node e1,Node e2){
        return new Node(op).S("type","bool").S("class","expr").S("subclass","bool").addFilho(e1).addFilho(e2);
    }

    /**
     * A list of case values gives one input == value comparison per value, e.g. "case 1, 2" yields
     * input == 1 and input == 2; a single value yields one.
     */
    protected ArrayList<Node> ExprsEq(Node n,Node input)throws Exception{
        ArrayList<Node> list = new ArrayList<>();
        switch(n.Class()){
            case "exprs":{
                for(Node e : n.childrens()){
                    list.add(NodeBoolExpr("==",input,e));
                }
                break;
            }
            default: {
                list.add(NodeBoolExpr("==",input,n));
                break;
            }                
        }
        return list;        
    }
    
    
    protected void genCase(Node n,boolean last) throws Exception{
        // The start may have been set by switchStmt when the previous case falls through.
        String start = n.Has("start")?n.G("start"):gerarLabel();
        String end;
        String next = gerarLabel();
        ArrayList<Node> itens = n.childrens();
        

        Node stmts = n.find("stmts");
        
        // Fewer than two children means the case has only a body, as a default does, and no test
        // is emitted.
        if (itens.size()>=2){
            String input = n.G("_input");
            Node test = n.first();
            ArrayList<Node> exprs;
            if(input!=null){
                exprs = ExprsEq(test,new Node(input).S("_return",input));
            }else{
                exprs = test.childrens();
            }
                
            // A body ending in fallthrough jumps to a fresh label stored as next, which switchStmt
            // uses as the following case's start.
            if(stmts.last().eq("value", "fallthrough")){
                end = gerarLabel();
                n.S("next", end);
            }else
                end = n.G("end");
            for(Node expr : exprs)
                expr.S("true", last?end:next);
            
            // All comparisons are joined with ||, so any match jumps into the body and failure
            // goes to next, or to end for the last case.
            Branch(OR(exprs).S("next",last?end:next).S("start",start).S("test.type","jb"), 0);
            PushLabel(start, "branch");
            visit(stmts);
            // The last case places no jump to end and no next label after its body.
            if (!last){
                
                _goto(end);
                PushLabel(next,"branch");

            }
            
        }else{
            visit(stmts);
        }
    }
    
    protected Node OR(ArrayList<Node> n)throws Exception{
        // Builds a right-nested chain, e.g. [e1,e2,e3] gives e1 || (e2 || e3); the list is
        // consumed, and an empty list returns null.
        switch(n.size()){
            case 0: return null;
            case 1: return n.get(0);
            default:{
                Node x = n.get(0);
                n.remove(x);
                // The true and false attributes of the first element are copied onto the combined
                // node.
                return NodeBoolExpr("||", x, OR(n)).copy("true,false", x);
            }
        }
    }
    
    protected int qtdByIndex(Node n) throws Exception{
        // Sums the integer _return of every index; without an indexes child it returns 1.
        Node indexes = n.find("indexes");
        if(indexes==null)
            return 1;
        int sum =0;
        for(Node index:indexes.childrens()){
            sum += index.getInt("_return");
        }
        return sum;
    }
    
    /**
     * Gera os assignments para expressoes
     * 
     * @param n
     * @throws Exception 
     */
    protected  void genAssign(Node n) throws Exception{
        // Two passes: right-hand values are collected into localAttribs with matching address
        // flags in copyaddress, then each destination consumes values in order.
        ArrayList<String> localAttribs = new ArrayList<>();
        ArrayList<Boolean> copyaddress= new ArrayList<>();
        ArrayList<String> line ;
        // Holds the string "true" only for short declarations and is written on every destination.
        String declare = n.getText().equals("dec.var.short")+"";
        
        
        Node dsts = n.childrens().get(0);
        if (n.in("value", new String[]{"dec.var.short","def.assign"})){
            for(Node attrib:n.last().childrens()){
                //Possibilidades para as atribuicoes
                visit(attrib);
                // A call contributes one value per return temporary, so "a, b := f()" with two
                // returns copies the first into a and the second into b.
                if(attrib.eq("class","call")){
                    line = attrib.getList("returns");
                    if(line!=null){
                        for(String _return:line){
                            localAttribs.add(_return);
                            copyaddress.add(attrib.eq("subclass", "address"));
                        }
                    }
                    continue;
                }    
                // An index expression contributes no value.
                if(attrib.eq("class", "index")){
                }else if(attrib.eq("class", "literal")){ 
                    switch(attrib.G("subclass")){
                        // An array literal contributes each element as a separate value.
                        case "array":{
                            for(Node element:attrib.find("exprs").childrens()){
                                visit(element);
                                copyaddress.add(element.eq("subclass", "address"));
                                localAttribs.add(element.G("_return"));
                            }
                            break;
                        }
                    } 
                }else{
                    copyaddress.add(attrib.eq("subclass", "address"));
                    localAttribs.add(attrib.G("_return"));    
                }                
            }
        }  
        int dstPosition =0;
        
       // The loop is driven by the number of values: a destination past the last value is never
       // visited, and more values than destinations fail when the missing destination is read.
       for(int i=0;i<localAttribs.size();){
            Node d = dsts.childrens().get(dstPosition);
            d.S("declare",declare);
            visit(d);
            // A write through a pointer becomes pointer_assignment into the operand's _return,
            // since unaryStmt only marked the node with dst.pointer.
            if (d.eq("class", "unary")&&d.eq("dst.pointer", "*")){
                String p1 = localAttribs.get(i);
                code.Add(new Instruction().S("format", "pointer_assignment").S("type", "pointer_assignment").S("dst", d.childrens().get(1).G("_return")).S("p1", p1).S("p1value", Api.IsValue(p1)+"").S("dst.pointer", "*").set("locker",getIdMaster()));
                i++;
            }else if(d.eq("array","true")){
                for(int j=0;j<d.getInt("array_size");j++){
                    Copy(d.G("_return")+"["+j+"]", localAttribs.get(i), copyaddress.get(i));
                    i++;
                }
            }else if(n.Has("modify")){
                ModifyExp(n.G("modify"), d.G("_return"), localAttribs.get(i));
                i++;
            }else{
                Copy(d.G("_return"),localAttribs.get(i), copyaddress.get(i));
                i++;
            }
            dstPosition++;
        }
        
    }
     
    /**
     * dst := dst op value; an indexed dst such as _V1[_T7] is first copied into a temporary, since
     * an operation takes no indexed operand, and the result is copied back.
     */
    protected void ModifyExp(String op, String dst, String value) throws Exception{
        if(!dst.contains("[")){
            __exp(op, dst, value, dst);
            return;
        }
        String t = gerarVariavel("T");
        Copy(t, dst, false);
        __exp(op, t, value, t);
        Copy(dst, t, false);
    }

    protected void __genParam(String param) throws Exception{
        Instruction r = new Instruction();
        // p1value tells later stages whether the parameter is a literal.
        r.S("format","push_param").S("type","push_param").S("p1",param).S("p1value",Api.IsValue(param)+"");
        
        r.set("locker",getIdMaster());
        code.Add(r);
    }
    
    protected void genFunction(String id,Node func)throws Exception{
        // The id is marked before its body is emitted, so each function is generated once whatever
        // the number of calls.
        if(!funcGenMap.containsKey(id)){
            funcGenMap.put(id, "true");
            Node block = func.find("stmts");
            // Opened whatever OpenBlock returns, unlike main.
            code.OpenBlock(id);
            PushLabel(id,"block");
            // Parameters are popped before the body so they hold their values when the body runs.
            genPopParams(func);
            visit(block);
            PushLabel(id+"-end","block");
            code.CloseBlock();

        }    
    }
    
    protected void genCall(Node n) throws Exception{
        int argsNum=0;
        // A non-empty ctx is a receiver: its alias is pushed first and counts as one extra
        // argument, matching genPopParams, which pops the receiver first.
        if(!n.eq("ctx","")){
            Node var = Variaveis.Get(n.G("ctx"));
            __genParam(gerarVariavel(var));
            argsNum++;
        }
        Node args = n.find("arguments").find("exprs");
        if(args!=null){
            // Arguments are emitted and pushed left to right.
            for(Node param : args.childrens()){         
                visit(param);
                __genParam(param.G("_return"));
            }    
            argsNum+=args.getChildrenCount();        
        }

        Node def = Functions.Get(n.getText());
        
        // The callee's body is generated on its first call, between this call's pushes and the
        // call instruction.
        genFunction(n.getText(),def);

        Instruction r = __gerarCall(n.getText(),""+argsNum, getIdMaster(),def.find("dec.return"));
        
        // The temporaries holding the results are exposed as "returns" for genAssign, and the
        // first as "_return" for an expression.
        n.addList("returns", r.getList("returns"));
        if(!n.getList("returns").isEmpty())
            n.S("_return", n.getList("returns").get(0));
    }
    
    /**
     * Função para adequar as funções unary para não interferirem sobre a resolução de otimizações
     * nas expressoes aritmeticas
     * 
     * @param op
     * @param value atribuicao a ser tratada
     * @return
     * @throws Exception 
     */
    protected String UnaryResolve(String op,String value)throws Exception{
        // Folds a unary operator on a literal: "-" prefixes a minus sign to the text; "!" gives
        // "1" for "false" or "0" and "0" for anything else; other operators throw.
        switch(op){
            case "-" : {//Sinal menos
                return "-"+value;
            }
            case "!" : {//Logical not
                return (!value.equalsIgnoreCase("false") && !value.equals("0")?"0":"1");
            }
            default: throw new Exception(String.format("Invalid [%s]%s ",op,value));
        } 
    }
    
    /**
     * Resolve o codigo de tres enderecos para os operadores unarios
     * 
     * @param n
     * @throws Exception 
     */
    protected void unaryStmt(Node n)throws Exception{
        String op = n.childrens().get(0).getText().trim();
        Node value = n.childrens().get(1);
        String _return="";
        visit(value);
        String _val = value.G("_return");
        
        // A literal operand is folded without emitting code.
        if(Api.IsValue(_val)){
            _return = UnaryResolve(op, _val);
        }else if(n.eq("access","write")){
            _return="ERR";
            n.S("dst.pointer",op);
        }else{
            // Otherwise the result goes into a fresh temporary, e.g. -x gives _T4 := - _V1, with &
            // and * emitted as pointer_assignment.
            _return = gerarVariavel("T");
            String type;
            if(AddressOperator.matcher(op).matches()){
                type = "pointer_assignment";
            }
            else
                type = "unary";
            Instruction r = new Instruction().S("type",type).S("format",type).S("dst",_return).S("p1",_val).S("op",op)
                    .S("copymode","unary").S("p1value",""+Api.IsValue(_val)).set("locker",getIdMaster());
            code.Add(r);            
            
        }
        n.S("_return",_return);
    }
    
    protected Integer _ExprResolve(String op,String p1,String p2)throws Exception{
        // Both operands must parse as int or parseInt throws; division or remainder by zero throws
        // as well.
        int p1v = Integer.parseInt(p1);
        int p2v = Integer.parseInt(p2);
        // Only the first character selects the operation, so any operator starting with none of
        // these, such as "<<", gives null.
        switch(op.substring(0,1)){
            case "+": return p1v + p2v;
            case "-": return p1v - p2v;
            case "*": return p1v * p2v;
            case "/": return p1v / p2v;
            case "%": return p1v % p2v;
        } 
        return null;
    }
    
    protected Instruction __exp(String op,String p1,String p2,String ret) throws Exception{
        // Operands are classified before the "u" marker is stripped from the operator.
        boolean p1value = Api.IsValue(p1);
        boolean p2value = Api.IsValue(p2);
        String unsigned = "false";
        // A "u" anywhere in the operator marks an unsigned operation and is removed, so "+u"
        // becomes "+" with op.unsigned "true".
        if(op.contains("u")){
            op = op.replace("u","");
            unsigned = "true";
        }
        Instruction r = new Instruction();
        // Two literals fold into a copy of the computed value instead of an arithmetic
        // instruction.
        if(p1value&&p2value){
            r.S("type","copy").S("format","copy").S("p1value","true").S("p1",""+_ExprResolve(op, p1, p2));
        }else{
            r.S("type","assign").S("format","assign").S("cat","exp").S("p1",p1).S("p2",p2).S("copymode","assign").S("p1value",p1value+"").S("p2value",p2value+"");
        }
        r.S("dst",ret).S("op",op).S("op.unsigned", unsigned).set("locker",getIdMaster());
        return code.Add(r);
    }    
    
    /**
     * Trata os controle de fluxo:
     * "continue": Emite os gotos que afetam uma estrutura de repeticao for
     * "break": Emite os gotos que afetam uma estrutura for ou switch
     * 
     * @param n
     * @throws Exception 
     */
    protected void ctrlStmt(Node n) throws Exception{
        // Targets come from the nearest enclosing for or switch: continue goes to the nearest
        // loop's inc label, or a switch's end outside any loop, break to its end, and goto to the
        // label stored on the node.
        Node container = n.closest("for.stmt,switch.stmt", "class");
        String go;        
        
        switch(n.getText()){
            case "continue":{ 
                // A continue inside a switch still goes to the enclosing loop's inc label.
                Node laco = n.closest("for.stmt", "class");
                if(laco != null)
                    container = laco;
                if(container.eq("class", "for.stmt"))
                    go = container.G("inc");
                else
                    go = container.G("end");
                _goto(go);

                break;
            }
            case "break":    {
                                _goto(container.G("end"));   
                                break;
                            }
            case "goto":    { 
                                _goto(n.G("label"));
                                break;
                            }
        }
      
    }

    public Code getCodigoDeTresEnderecos() throws Exception {
        // Same as run: generates on the first call, then returns the same Code.
        return run();
    }

    public void setOtimizacao(boolean lc) {
        // Needs code, so Ast must have been called.
        code.setOtimizacao(lc);
    }

    protected void setMaster(Node n){
        master.push(n);
    }
    
    protected Node getMaster(){
        // Throws on an empty stack, outside any for.
        return master.peek();
    }
    
    protected void setNullMaster(){
        // Must follow the matching setMaster.
        master.pop();
    }

    protected int getIdMaster()throws Exception{
        // Returns 0 outside any loop.
        if(master.empty())
            return 0;
        return master.peek().getInt("id");
    }
    
    protected void genPopParams(Node func)throws Exception{
        
        // Pops the receiver first, then every declared parameter in order, each into a temporary
        // copied into the parameter's alias, e.g. f(a, b int) gives pop_param _T1, a := _T1,
        // pop_param _T2, b := _T2; this mirrors genCall's push order.
        Node receive = func.find("receive.type");
        if(receive!=null){
              String destino = gerarVariavel(receive.childrens().get(0));
              Copy(Api.clearID(destino), __popParam().G("_return"),false);              
        }
        for(Node argument : func.find("arguments").childrens()){   
            for(Node arg:argument.find("ids").childrens()){
                Copy(Api.clearID(gerarVariavel(arg)), __popParam().G("_return"),false);
            }
        }
     
    }
  
    protected Instruction __popParam()throws Exception{
        // The popped value goes into a fresh temporary returned through _return.
        String varname = gerarVariavel("T");
        Instruction r = new Instruction().S("type","pop_param").S("format","pop_param")
                .S("p1",varname).S("p1value",false+"").S("_return",varname);
        r.set("locker",getIdMaster());
        code.Add(r);        
        return r;        
    }

    protected Instruction Copy(String dst,String src,boolean address)throws Exception{
        String arrayPattern = ".*\\[.*\\]";
        Instruction r = new Instruction();
        String type,format;
        // Brackets on either side make the instruction an indexed_assign, still printed with the
        // copy format, e.g. Copy("_V2[8]", "_T3", false).
        if (dst.matches(arrayPattern) || src.matches(arrayPattern)){
            type = "indexed_assign";
            format = "copy";
            // Indices are recorded only for names Variaveis reports as arrays; dst_indexed is set
            // to "false" otherwise.
            if(Variaveis.isArray(src)){
                r.S("src_indexed","true");
                r.S("p1.indice",Api.getIndice(src));
            }
            if(Variaveis.isArray(dst)){
                r.S("dst_indexed","true");
                r.S("dst.indice",Api.getIndice(dst));
            }else{
                r.S("dst_indexed","false");
            }
            if(Variaveis.isArray(src))
                r.S("indice",Api.getIndice(src));
        }else{
            format = "copy";
            type = "copy";
        }           
        // Marks a copy of an address rather than a value.
        if(address)
            r.S("src.address","true");
        r.S("format",format).S("type",type).S("dst",dst).S("p1",src).S("p1value", Api.IsValue(src)+"").set("locker",getIdMaster());
        code.Add(r);
        return r;
    }    
    
    protected String gerarLabel(Node n){
        // Ignores its argument; the label is the current block name plus "+_i" and the counter,
        // e.g. "main+_i3".
        return code.getCurrentBlockName()+"+_i".concat(""+incLabel++);
    }
    
    protected String gerarLabel(){
        // Labels carry the block name, so the same counter value never meets a second block name.
        return code.getCurrentBlockName()+"+_i".concat(""+incLabel++);
    }

    /**
     * Aplica a marcacao de label no codigo de tres enderecos
     * 
     * @param label nome do label a ser apresentado
     * @param type tipo do label
     * @throws Exception 
     */
    protected Instruction PushLabel(String label,String type)throws Exception{
        // label_type tells block, branch and user labels apart.
        Instruction r = new Instruction().S("label",label).S("type","label").S("label_type",type).S("format","label").set("locker",getIdMaster());
        return code.Add(r);
    }
    
    /**
     * Gera um variavel temporaria {T} carregando o contexto
     * 
     * @param pre contexo a ser coleta
     * @return Nova variavel temporaria
     */
    protected String gerarVariavel(String pre){
        // E.g. "T" with the counter at 7 gives "_T7"; the counter always advances.
        return "_"+pre+(tmpVarCount++);
    }    

    /**
     * Gera variaveis referentes as  coletadas na tabela de simbolos {@link Variaveis}.
     * 
     * @param n Node com referencia a variavel para coleta a identificacao de um nome
     * @return 
     */
    protected String gerarVariavel(Node n) throws Exception{
        // Cached by the node text, so the symbol table is consulted once per spelling.
        String id = n.getText();
        if(!varGenMap.containsKey(id)){
            varGenMap.put(id,gerarVariavelSet(id,n));
        }
        return varGenMap.get(id);
    }
    
    /**
     * Realiza a checagem de conflitos de escopo entre as variaveis
     * 
     * @param n Node com referencia a variavel para coleta a identificacao de um nome
     * @return Apelido para a variavel contextualizada
     */
    protected String gerarVariavelSet(String id,Node n) throws Exception{
        // Constants are keyed by their id and other variables by the symbol-table entry's text, so
        // different references to one entry share an alias.
        Node var = Variaveis.Get(id);
        //Verifica por variaveis de get.setados de outros escopos antes de permitir que elas sejam 
        //amigavelmente gravadas
        String varname =var.eq("constant", "true")?id:var.getText();
        String alias;
        if(varGenMap.containsKey(varname)){
            alias = varGenMap.get(varname);
        }else{
            // The prefix is C for declared constants, G for globals and V for anything else.
            String prefix  = (var.eq("class", "dec.const") ?"C":
                              (var.eq("global", "true") ? "G" :  "V"));
            alias = gerarVariavel(prefix);
            n.S("alias",alias);
            n.copy("pointer",var);
            varGenMap.put(varname, alias);
            // A non-constant array multiplies the type size by every dimension, so m[3][4] stores
            // 12 times the element size as "size".
            int size = Tipos.Size(var.G("type"));
            // Multiplica pelo numero de elementos de cada dimensao
            int elements = 1;
            if(!var.eq("constant", "true") && var.childrens().size()>0){
                for(Node dimension : var.childrens())
                    elements *= dimension.getInt("value");
            }
            size *= elements;
            var.set("size", size);
            (prefix.equals("G")?code.GData():code.Block().Data()).Add(alias,var);
            if(var.eq("constant", "true"))
                Copy(alias, var.G("value"), false);
        }
        return alias;
    }    

    @Override
    public String toString(){
        return printVarMap()+code.toString();
    }
    public String printVarMap(){
        StringBuilder s = new StringBuilder();
        for(Map.Entry<String,String> e : varGenMap.entrySet())
            s.append(e.getKey()+" : "+e.getValue()+"\n");
        // Prints the map one entry per line but returns the HashMap's own toString form.
        System.out.println("Var Map:\n"+s.toString());
        return varGenMap.toString();
    }
    
    public void extrair()throws Exception{
        if(!inicializado){
              // Unlike run, main() sits outside the if and runs on every call; the if only sets
              // the flag.
              this.inicializado = true;
        }   main();
    }
    
    protected Instruction __gerarCall(String funcname,String numparam,int idMaster,Node returns)throws Exception{
        // After the call, one pop_return per declared return takes the results into fresh
        // temporaries, listed on the call as "returns".
        Instruction call = __gerarCall(funcname, numparam, idMaster);
        if(returns!=null){
            ArrayList<String> rts = new ArrayList<>();
            for(Node r : returns.childrens()){
                String t = gerarVariavel("T");
                rts.add(t);
                code.Add(new Instruction().S("type", "pop_return").S("format", "pop_return").S("p1value", false+"").S("p1", t));
            }
            call.addList("returns",rts);
        }
        return call;
    }
    
    protected Instruction __gerarCall(String funcname,String numparam,int idMaster)throws Exception{
        Instruction r = new Instruction();
        // nump is the number of parameters pushed before the call.
        r.S("format","call").S("type","call").S("funcname",funcname).S("nump",numparam).set("locker",idMaster);
        code.Add(r);
        return r;
    }
   
}
