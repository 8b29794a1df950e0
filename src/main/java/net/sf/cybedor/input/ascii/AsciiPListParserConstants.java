/*
 * Numbers the token kinds and lexer states for the ASCII property-list parser; each kind number
 * indexes tokenImage, so ASSIGN, 6, maps to the quoted "=" entry.
 */
package net.sf.cybedor.input.ascii;

public interface AsciiPListParserConstants {

    int EOF = 0;
    // Regular Expression Id:s

    int LBRACE = 1;
    int RBRACE = 2;
    int LPAREN = 3;
    int RPAREN = 4;
    int LANGLE = 5;
    int ASSIGN = 6;
    int SEMICOL = 7;
    int COMMA = 8;
    int OPENQ = 9;
    int DIGIT = 10;
    int CHAR = 11;
    int WS = 12;
    int CLOSEQ = 13;
    int RANGLE = 14;
    int QCHAR = 15;
    // lexical state:s
    int DEFAULT = 0;
    int UNPARSED = 1;


    /**
     * Entries must stay in kind order; OPENQ and CLOSEQ both display as a quoted double quote.
     */
    String[] tokenImage = {
        // (0) - (4)
        "<EOF>", "\"{\"", "\"}\"", "\"(\"", "\")\"",
        // (5) - (9)
        "\"<\"", "\"=\"", "\";\"", "\",\"",
        "\"\\\"\"",
        // (10) - (13)
        "<DIGIT>", "<CHAR>", "<WS>", "\"\\\"\"",
        // (14) - (15)
        "\">\"", "<QCHAR>"
    };

}
