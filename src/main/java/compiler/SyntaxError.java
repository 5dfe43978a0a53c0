/*
 * Collects ANTLR lexer and parser errors as a list of SyntaxErrorItem and reports them through
 * ErrorReport. Each item rewrites ANTLR's English message into Portuguese and renders as
 * "[line:column|file\t] SyntaxError: message". HasError is true once any error has arrived;
 * toString joins all items, one per line, or returns "0 errors".
 */
package compiler;

import common.ErrorReport;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

public class SyntaxError extends BaseErrorListener implements ErrorReport {

    protected List<SyntaxErrorItem> items = new ArrayList<>();

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
        items.add(
                new SyntaxErrorItem(
                        line,
                        charPositionInLine,
                        msg,
                        offendingSymbol,
                        e
                )
        );
    }

    @Override
    public String toString() {
        if (!HasError()) {
            return "0 errors";
        }

        StringBuilder builder = new StringBuilder();

        for (SyntaxErrorItem s : items) {
            builder.append(
                    String.format("%s\n", s)
            );
        }

        return builder.toString();
    }

    @Override
    public void PrintErros() {
        System.out.println(toString());
    }

    @Override
    public boolean HasError() {
        return !items.isEmpty();
    }

    protected class SyntaxErrorItem {

        /**
         * line of syntax error in source
         */
        private int line;

        /**
         * symbol with error
         */
        private Object offendingSymbol;
        /**
         * column of syntax error in source
         */
        private int column;

        /**
         * descriptive message about the error in source
         */
        private String msg;
        /**
         * if the error was originated by recognition error, there is the
         * reference
         */
        private RecognitionException oops;

        /**
         * Set only when a RecognitionException is present; otherwise it stays null and prints as
         * "null".
         */
        protected String file;

        SyntaxErrorItem(int line, int column, String msg, Object symbol, RecognitionException oops) {
            this.line = line;
            this.column = column;
            this.offendingSymbol = symbol;
            this.oops = oops;
            if (oops != null) {
                // Keeps the part after the last backslash, so the source name
                // "src\samples\program.go" gives "program.go". A name without backslashes stays
                // whole.
                String[] path = oops.getInputStream().getSourceName().split("\\\\");
                this.file = path[path.length - 1];
            }

            // Only the first matching keyword in this chain is rewritten. For example, "mismatched
            // input 'x' expecting ';'" becomes "Entrada incompativel 'x' esperando ';'". Messages
            // that match no keyword pass through unchanged.
            if (msg.contains("extraneous input")) {
                msg = msg.replace("extraneous input", "Entrada invalida");
                msg = msg.replace("expecting", "esperando");
            } else {
                if (msg.contains("recognition")) {
                    msg = msg.replace("token recognition", "Erro de reconhecimento do simbólo");
                } else {
                    if (msg.contains("no viable")) {
                        msg = msg.replace("no viable alternative at input", "Não encontrou alternativa para a entrada");
                    } else {
                        if (msg.contains("missing")) {
                            msg = msg.replace("missing", "Está faltando");
                            msg = msg.replace(" at ", " antes ");
                        } else {
                            if (msg.contains("mismatched")) {
                                msg = msg.replace("mismatched input", "Entrada incompativel");
                                msg = msg.replace("expecting", "esperando");
                            }
                        }
                    }
                }
            }
            this.msg = msg;
        }

        @Override
        public String toString() {
            String format = "[%d:%d|%s\t] SyntaxError: %s";
            
            return String.format(format, this.line ,this.column, file, msg);
        }
    }
}
