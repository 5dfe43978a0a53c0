/*
 * Gramatica da linguagem Ivannosys: um arquivo com tags de build opcionais (@target mips), o nome
 * do pacote, os imports e as declaracoes de tipos, constantes, variaveis, interfaces e funcoes.
 * Os nomes das regras e os rotulos (op, name) sao os lidos por IvannosysListener.
 */
grammar IvannosysGrammar;

init                : build_stmt* R_PACKAGE ID R_PT_VIRG? imports* (declaration R_PT_VIRG?)* EOF ;

build_stmt          : R_AT buildtag ID (R_COMMA ID)* ;
buildtag            : ID ;

imports             : R_IMPORT ( import_part | R_PAR_E import_part* R_PAR_D ) R_PT_VIRG? ;
import_part         : ID? T_STRING R_PT_VIRG? ;

declaration         : def_function | dec_var | dec_const | def_type | def_interface ;

dec_var             : R_VAR ( dec_var_part | R_PAR_E (dec_var_part R_PT_VIRG?)* R_PAR_D ) ;
dec_var_part        : id_list type? (R_EQ expression_list)? ;

dec_const           : R_CONST ( dec_const_part | R_PAR_E (dec_const_part R_PT_VIRG?)* R_PAR_D ) ;
dec_const_part      : ID R_EQ expression ;

dec_var_short       : id_list R_SHORT_VAR expression_list ;

id_list             : ID (R_COMMA ID)* ;
expression_list     : expression (R_COMMA expression)* ;
expression_list_typed : id_list? type ;

def_type            : R_TYPE ID (structType | type) ;
def_interface       : R_TYPE ID R_INTERFACE R_COL_E (func_spec R_PT_VIRG?)* R_COL_D ;
func_spec           : ID arguments return_dec? ;

type returns [String ltype]
                    : indexedType* typename { $ltype = $typename.id; }
                    ;
indexedType         : index | R_COL_ABRE R_COL_FECHA ;
typename returns [String id]
                    : R_OP_AST? ID (R_PONTO ID)? { $id = $text.replace("*", ""); } ;
structType          : R_STRUCT R_COL_E (fieldDecl R_PT_VIRG?)* R_COL_D ;
fieldDecl           : id_list type ;

def_function        : R_FUNC receive_type? name=ID? arguments return_dec? def_block ;
receive_type        : R_PAR_E ID type R_PAR_D ;
arguments           : R_PAR_E ( expression_list | expression_list_typed (R_COMMA expression_list_typed)* )? R_PAR_D ;
return_dec          : type | R_PAR_E type (R_COMMA type)* R_PAR_D ;

def_block           : R_COL_E statement* R_COL_D ;
statement_list      : statement* ;

statement           : ( dec_var
                      | dec_const
                      | label_stmt
                      | return_stmt
                      | flux_control
                      | fallthroughStmt
                      | delete
                      | def_if
                      | def_for
                      | def_switch
                      | def_block
                      | dec_var_short
                      | def_assign_op
                      | inc_dec
                      | expression
                      ) R_PT_VIRG? ;

label_stmt          : ID R_DOIS_PONTOS ;
return_stmt         : R_RETURN expression_list? ;
flux_control returns [String control]
                    : c=(R_BREAK | R_CONTINUE | R_GOTO) ID? { $control = $c.text; } ;
fallthroughStmt     : R_FALLTHROUGH ;
delete              : R_DELETE expression ;

def_if              : def_if_block (R_ELSE def_if_block)* (R_ELSE def_block)? ;
def_if_block        : R_IF test def_block ;

def_for             : R_FOR (for_clause | for_each | test)? def_block ;
for_clause          : initialization? R_PT_VIRG test? R_PT_VIRG increment? ;
initialization      : dec_var_short | def_assign_op ;
test                : expression ;
increment           : inc_dec | def_assign_op ;
for_each            : expression_list (R_SHORT_VAR | R_EQ) range ;
range               : R_RANGE expression ;

def_switch          : R_SWITCH test? R_COL_E def_case* R_COL_D ;
def_case            : (R_CASE expression_list | R_DEFAULT) R_DOIS_PONTOS statement_list ;

def_assign_op       : expression_list assign_modify? R_EQ expression_list ;
assign_modify       : R_OP_ADD | R_OP_SUB | R_OP_AST | R_OP_DIV | R_OP_MOD
                    | R_OP_AND | R_OP_OR | R_OP_XOR | R_SHIFT_LEFT | R_SHIFT_RIGHT ;
inc_dec             : expression op=(R_INC | R_DEC) ;

expression          : unary_expr
                    | expression op=(R_OP_AST | R_OP_DIV | R_OP_MOD | R_SHIFT_LEFT | R_SHIFT_RIGHT | R_OP_AND) expression
                    | expression op=(R_OP_ADD | R_OP_SUB | R_OP_OR | R_OP_XOR) expression
                    | expression op=(R_EQ_EQ | R_NOT_EQ | R_LT | R_LE | R_GT | R_GE) expression
                    | expression op=R_AND expression
                    | expression op=R_OR expression
                    ;

unary_expr          : primary_expr
                    | op=(R_OP_AND | R_NOT | R_OP_ADD | R_OP_SUB | R_OP_AST) unary_expr
                    | R_PAR_E expression R_PAR_D
                    | newstmt
                    ;

newstmt             : R_NEW R_PAR_E type (R_COMMA T_INTEIRO)? R_PAR_D ;

primary_expr returns [String id]
                    : operand { $id = $operand.text; }
                    | p=primary_expr expression_seletor { $id = $p.id; }
                    | p=primary_expr index { $id = $p.id; }
                    | p=primary_expr arguments { $id = $p.id; }
                    ;
expression_seletor  : R_PONTO ID ;
index               : R_COL_ABRE expression R_COL_FECHA ;

operand returns [String Value = ""]
                    : primitive_value { $Value = $primitive_value.text; }
                    | ID { $Value = $ID.text; }
                    | composite { $Value = $composite.text; }
                    ;
composite           : arrayType R_COL_E expression_list? R_COL_D ;
arrayType           : indexedType+ typename ;

primitive_value     : T_INTEIRO | T_CHAR | T_BOOL_TRUE | T_BOOL_FALSE ;

R_PACKAGE       : 'package' ;
R_IMPORT        : 'import' ;
R_FUNC          : 'func' ;
R_VAR           : 'var' ;
R_CONST         : 'const' ;
R_TYPE          : 'type' ;
R_STRUCT        : 'struct' ;
R_INTERFACE     : 'interface' ;
R_RETURN        : 'return' ;
R_IF            : 'if' ;
R_ELSE          : 'else' ;
R_FOR           : 'for' ;
R_RANGE         : 'range' ;
R_SWITCH        : 'switch' ;
R_CASE          : 'case' ;
R_DEFAULT       : 'default' ;
R_BREAK         : 'break' ;
R_CONTINUE      : 'continue' ;
R_GOTO          : 'goto' ;
R_FALLTHROUGH   : 'fallthrough' ;
R_NEW           : 'new' ;
R_DELETE        : 'delete' ;
T_BOOL_TRUE     : 'true' ;
T_BOOL_FALSE    : 'false' ;

R_SHORT_VAR     : ':=' ;
R_INC           : '++' ;
R_DEC           : '--' ;
R_AND           : '&&' ;
R_OR            : '||' ;
R_EQ_EQ         : '==' ;
R_NOT_EQ        : '!=' ;
R_LE            : '<=' ;
R_GE            : '>=' ;
R_SHIFT_LEFT    : '<<' ;
R_SHIFT_RIGHT   : '>>' ;
R_LT            : '<' ;
R_GT            : '>' ;
R_EQ            : '=' ;
R_NOT           : '!' ;
R_OP_ADD        : '+' ;
R_OP_SUB        : '-' ;
R_OP_AST        : '*' ;
R_OP_DIV        : '/' ;
R_OP_MOD        : '%' ;
R_OP_AND        : '&' ;
R_OP_OR         : '|' ;
R_OP_XOR        : '^' ;
R_PAR_E         : '(' ;
R_PAR_D         : ')' ;
R_COL_E         : '{' ;
R_COL_D         : '}' ;
R_COL_ABRE      : '[' ;
R_COL_FECHA     : ']' ;
R_COMMA         : ',' ;
R_PONTO         : '.' ;
R_PT_VIRG       : ';' ;
R_DOIS_PONTOS   : ':' ;
R_AT            : '@' ;

T_INTEIRO       : [0-9]+ ;
T_CHAR          : '\'' (~['\\] | '\\' .) '\'' ;
T_STRING        : '"' (~["\\] | '\\' .)* '"' ;
ID              : [a-zA-Z_] [a-zA-Z0-9_]* ;

COMMENT         : '/*' .*? '*/' -> skip ;
LINE_COMMENT    : '//' ~[\r\n]* -> skip ;
WS              : [ \t\r\n]+ -> skip ;
