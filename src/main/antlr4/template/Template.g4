/*
 * Template language: text in quotes is copied, {...} holds parts tried in turn ({[a]|[b]}), each
 * part is [value] with optional quoted text before and after, and a value is a name (a.b, or _a
 * for the global context), a number or a call such as HEX(position,8,0).
 */
grammar Template;

options { contextSuperClass = TemplateRuleContext; }

@lexer::members {
    /** Verdadeiro entre duas aspas, onde todo texto é copiado como está. */
    boolean texto = false;
}

init        : (literal | expression)* EOF ;

expression  : LB part (PIPE part)* RB ;

part        : pre=literal? LBK stmt RBK pos=literal? ;

stmt        : call | arg ;

call        : ID args ;

args        : LP (arg (COMMA arg)*)? RP ;

arg         : call | seletor | literal | number ;

seletor     : ID (DOT ID)* ;

number      : NUMBER ;

literal     : QUOTE any QUOTE ;

any         : TEXT? ;

TEXT    : {texto}? ~'\''+ ;
LB      : '{' ;
RB      : '}' ;
LBK     : '[' ;
RBK     : ']' ;
LP      : '(' ;
RP      : ')' ;
PIPE    : '|' ;
COMMA   : ',' ;
DOT     : '.' ;
NUMBER  : '-'? [0-9]+ ;
ID      : [a-zA-Z_] [a-zA-Z0-9_]* ;
QUOTE   : '\'' {texto = !texto;} ;
WS      : [ \t\r\n]+ -> skip ;
