/*
 * Contract for generating a Code from a syntax tree using string options.
 */
package MidaNix;

import ast.AbstractSyntaxTree;

import java.util.HashMap;

public interface TacGenInterface{
    public Code Create(AbstractSyntaxTree ast,HashMap<String,String> options)throws Exception;
}
