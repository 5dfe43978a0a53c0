/*
 * Walks a parse tree as soon as it is constructed and reacts only to import declarations,
 * registering each distinct quoted path with `Imports` under its optional alias. Paths already
 * seen are skipped through `importSequence`. Any failure while registering is recorded in the
 * `errors` log rather than thrown. Afterwards, `Error()` exposes that log.
 */
package grammar.visitorAndWalkers;

import API.Imports;
import API.Instruction;

import common.Log;

import compiler.IvannosysCompiler;

import grammar.IvannosysGrammarBaseVisitor;
import grammar.IvannosysGrammarParser;

import java.util.LinkedList;

import org.antlr.v4.runtime.tree.ParseTree;

public class IvannosysVisitor extends IvannosysGrammarBaseVisitor<String> {

    
    protected IvannosysCompiler compiler;
    
    protected Log errors;
    
    protected String extensionLibrary = "ivan";
    
    /**
     * Import paths in the order they were first registered, checked before each registration so a
     * path repeated in the source is passed to `Imports.add` once.
     */
    protected LinkedList<String> importSequence = new LinkedList();
    
    public IvannosysVisitor(ParseTree tree, String[] tokens, IvannosysCompiler comp)throws Exception {
        
        this.errors = new Log();
        this.compiler = comp;
        // The whole tree is visited inside the constructor, so imports are registered and errors
        // logged before the caller gets the object.
        this.visit(tree);
        
    }
    
    @Override
    public String visitImport_part(IvannosysGrammarParser.Import_partContext ctx) {
        
        // Stays empty when the declaration has no identifier before the path.
        String alias = "";
        
        if(ctx.ID() != null)
            alias = ctx.ID().getText();
        
        try{
            // Removes every double quote from the string literal, so `"a/b"` written in source
            // becomes `a/b`.
            String path = ctx.T_STRING().getText().replace("\"", "");
            
            // each path is imported only once
            if(this.importSequence.contains(path))
                return super.visitImport_part(ctx);
            
            this.importSequence.add(path);
            
            Imports.add(path, alias);
            
        }catch(Exception ex){
            
            // Records the message with the start token's line and column; the `finally` return
            // discards the exception, so the walk goes on.
            this.errors.AddError(
                    new Instruction()
                    .S("class", "Import")
                    .S("msg", ex.getMessage())
                    .set("line", ctx.getStart().getLine())
                    .set("col", ctx.getStart().getCharPositionInLine())
                );
        }finally{
            return super.visitImport_part(ctx);
        }
        
    }
    
    public Log Error(){
        
        return this.errors;
    }
    
}
