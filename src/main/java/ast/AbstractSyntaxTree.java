/*
 * Holds a tree of Node objects along with a cursor (current) that parser actions use to insert
 * children and attributes. Current pushes the previous cursor onto ctxs and Back pops it, so these
 * two calls must be paired. setNode and setParentToCurrent move the cursor without using the
 * stack. The lookup methods resolve names against the finished tree: type definitions under
 * program or library types, functions under funcoes, and variable declarations. A variable lookup
 * walks outward through the enclosing function parameters, for initializers and block
 * declarations, then reaches program and library globals. getAbstractSyntaxTree lazily keeps one
 * shared instance, although the constructor is also public.
 */
package ast;

import API.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public final class AbstractSyntaxTree{

    protected int count;

    /**
     * Posicao corrente da Arvore
     */
    protected Node current;
    
    /**
     * Raiz da arvore de compilacao
     */
    protected Node root;
    
    protected Node compileParams;
    
    protected HashMap<String, ArrayList<Node>> ganchos;
    
    protected Stack<Node> ctxs = new Stack();
    
    protected static AbstractSyntaxTree instance;
    
    
    public AbstractSyntaxTree(){
        this.root = new Node("init");
        // The cursor is still null at this point, so the first entry pushed onto ctxs is null. A
        // Back after only this call leaves current null, and one more Back empties the stack and
        // throws.
        Current(this.root);
        this.compileParams = new Node("");
    }
    
    public Node getCompileParams(){
        return this.compileParams;
    }
    
    public void setCompileParams(Node n){
        this.compileParams = n;
    }

    public static AbstractSyntaxTree getAbstractSyntaxTree(){
        if(instance==null){
            instance= new AbstractSyntaxTree();
        }
        
        return instance;
    }
    
    /**
     * Cria um novo no como o ultimo filho da arvore atual independente do grau do no atual.
     * @param n Novo no
     * @return retorna o proprio no que foi criado
     */
    public Node setNode(Node n){
        
        // The node is attached under the old cursor and then becomes the cursor itself. Nothing is
        // pushed onto ctxs, so returning to the parent needs setParentToCurrent, not Back.
        this.addChildren(n);
        this.current = n;
        
        return this.current;
    }
    
    /**
     * Modifica a posicao corrente da arvore para o no passado por parametro.
     * @param n
     * @return 
     */
    public Node Current(Node n){
        
        ctxs.push(current);
        
        this.current = n;
        
        return this.current;
    }
    
    public Node Back(){
        this.current = ctxs.pop();
        
        return this.current;
    }
    
    
    public Node getTipoDefinicao(String tipo){
        // The search looks in program's types first. The library and class children of the root
        // are searched when program has no types node or its types node lacks the type. The
        // result is null when no match is found.
        Node types=root.find("program").find("types");
           
           Node t=null;
           if(types!=null){
                t=types.find(tipo);
           }
            if(t!=null){
                return t;
            
           }else{
               ArrayList<Node> librarys = root.encontrePrimeiroGrau("library","class");
               
               for(Node library:librarys){
                   types=library.find("types");
                   if(types==null)continue;
                    t=types.find(tipo);
                    if(t!=null){
                        return t;
                    }
               }
           }

        return t;
    }
    
    public Node addChildren(Node n){        
        return this.current.addFilho(n);
    }

    /**
     * Modifica o apontamento do no corrente para seu pai imediato.
     * @return 
     */
    public Node setParentToCurrent(){
        // At the root, where there is no parent, the cursor stays where it is.
        if(this.current.parent!=null){
            this.current = this.current.parent;
        }

        return this.current;
    }

    /**
     * Recria o codigo a partir da arvore de compilacao
     * @return String
     */
    public String visit(){
        return this.root.visit();
    }

    public String stringfy(){

        return this.root.stringfy();
    }

    /**
     * Cria um atributo no no atual da arvore de compilacao.
     * @param atrib
     * @param valor
     */
    public void setAtributo(String atrib, String valor){
        this.current.S(atrib, valor);
    }

    public String getAtributo(String atrib){

        return this.current.G(atrib);
    }

    public Node getCurrent(){
        return this.current;
    }
    
    protected Node encontreFuncao(String nome){
        Node ret=null;
                    
            // Every top-level child's funcoes list is scanned without stopping at the first match,
            // so the last function in tree order with that name is the one returned.
            for(Node node:root.childrens()){
                
                Node funcoes = node.find("funcoes");
                if(funcoes==null)continue;
                
                for(Node func : funcoes.childrens()){
                    if(!func.getText().equals(nome)) continue;

                ret = func;
                }
            }
            
            return ret;
    }
    
    public Node getMain(){
        return root.find("main").find("main");
    }
    
    protected Node encontrarDeclaracaoNaFuncao(Node var, Node parent){
        // The nearest enclosing node with class dec::function supplies the parametros. A parameter
        // matches when its text equals the cleaned variable name.
        Node funcao = parent.closest("dec::function","class");
        Node parametros = funcao.find("parametros");
        
        String nome = Utils.clearName(var.getText());
                    
        if(parametros!=null){
            for(Node p:parametros.childrens()){
                if(p.getText().equals(nome)){
                    return p;
                }
            }
        }
        
        return null;
        
    }
    
    protected Node encontrarDeclaracaoNoFor(Node var,Node parent){
         Node _for = parent.closest("for","class");
         
         String nome = Utils.clearName(var.getText());
         
         if(_for!=null){
             // Only initializers that are themselves dec::var declarations count. When none
             // matches, the search continues outward from the parent of the for node.
             for(Node ini:_for.find("inicializacoes").childrens()){
                if(ini.getText().equals(nome)){
                    if(ini.eq("class", "dec::var"))
                        return ini;
                }
             }
         }
                
         return encontreDeclaracao(var,parent.parent);
    }
    
    /**
     * Pega uma Variavel no escopo adequado
     * @param n
     * @param parent
     * @return Node
     */
    public Node encontreDeclaracao(Node n,Node parent){
        String nodeClass=n.Class();
        if (nodeClass.equals("dec::var")) 
            return n;

        // Only nodes of class var, assign::op, op::unaria or atributo are resolved; any other
        // class yields null. A dec::var node is already its own declaration.
        if(!n.in( "class", new String[]{"var","assign::op","op::unaria","atributo"}))
            return null;

        String nome = Utils.clearName(n.getText());

        // Only the part before the first dot is looked up. For example, "p.x" resolves the
        // declaration of "p".
        if(nome.contains(".")){
             String[] partes = nome.split("\\.");
             nome = partes[0];
        }
        
        String local = "declaracao";
        
        // When the declaracao attribute is "library", the scope path is read from the escopo
        // attribute instead.
        if(n.eq(local, "library"))
            local = "escopo";
        
        String escopo[] = n.G(local).split("\\.");
        
        Node decNode = null;
        
            // The parent's class decides which local scope is searched. Function parameters are
            // checked only when the scope path begins with "function"; for loops and blocks are
            // always checked.
            if(parent.eq("class", "dec::function") && escopo[0].equals("function")){
                if(decNode==null)decNode = encontrarDeclaracaoNaFuncao(n, parent);
            }else if(parent.eq("class", "for")){
                decNode = encontrarDeclaracaoNoFor(n, parent);
            }else if(parent.eq("class", "bloco")){
                ArrayList<Node> declaracoes = parent.filtrarFilhosPorClass("dec::var");
                for(Node node:declaracoes){
                    if(Utils.clearName(node.getText()).equals(nome)){
                        decNode=node;
                        break;
                    }
                }
            }
            //Declaracao encontrada no escopo local
            if(decNode!=null) return decNode;
        
        // Escopo global: variaveis do programa e das bibliotecas
        if(parent.parent==null || parent.parent.eq("value", "init")){
            // At the root itself the program and libraries are its own children.
            Node topo = parent.parent==null ? parent : parent.parent;
            Node programa = topo.find("program");
            
            Node var = _buscar(programa, nome, "variaveis");
            if(var==null){
                
                ArrayList<Node> librarys = topo.filtrarFilhosPorClass("library");
                
                for(Node library:librarys){
                    var = _buscar(library, nome, "variaveis");
                    if(var!=null)break;
                }
            }
            return var;
        }
        
        // When nothing was found locally and this is not yet the top level, the same lookup
        // repeats one level up the tree.
        return encontreDeclaracao(n, parent.parent);
    }
    
    protected Node _buscar(Node root, String nome, String quem){
        // Only the direct children of the child named quem are compared. Names are compared after
        // Utils.clearName, on both sides for the stored nodes.
        Node n = root.find(quem);
        
        if(n!=null){
            ArrayList<Node> variaveis = n.childrens();
        
            for(Node node: variaveis){
                if(Utils.clearName(node.getText()).equals(nome)){
                        return node;
                 }
            }
        
        }
        
        return null;
    }

    public Node getVariaveis(){
        return root.find("program").find("variaveis");
    }

    public Node getRoot(){
        return root;
    }
    
    public ArrayList<Node> getVariaveisGlobais(){
        // All dec::globais nodes found by searching with findAll for the class attribute are
        // returned, not only those directly under program.
        return getRoot().findAll("dec::globais", "class");
    }

    public Node getPackage(String packageName) {
        return getRoot().find(packageName);
    }
    
    public Node BuildParams(){
        
        
        return compileParams;
    }
}
