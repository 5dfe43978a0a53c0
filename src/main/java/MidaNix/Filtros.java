/*
 * Holder for a filter pass: filtrar stores the code and then runs exec. Both exec and tratarBloco
 * have empty bodies here.
 */
package MidaNix;

import API.Instruction;

import java.util.ArrayList;

class Filtros {
    protected Code code;

    void filtrar(Code code) throws Exception{
        this.code=code;
        exec();
    }

    protected void exec() throws Exception {
        
    }
    
    protected void tratarBloco(ArrayList<Instruction> bloco){
        
    }
    
}
