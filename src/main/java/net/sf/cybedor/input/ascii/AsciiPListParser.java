package net.sf.cybedor.input.ascii;

import java.io.IOException;
import java.io.Reader;

import net.sf.cybedor.core.ArrayElement;
import net.sf.cybedor.core.DataElement;
import net.sf.cybedor.core.DictionaryElement;
import net.sf.cybedor.core.Document;
import net.sf.cybedor.core.IElement;
import net.sf.cybedor.core.JPListException;
import net.sf.cybedor.core.NameValuePair;
import net.sf.cybedor.core.StringElement;

/**
 * Recursive-descent parser for the text AsciiOutputter writes:
 *
 * <pre>
 * document   ::= "(" [ element ( "," element )* ] ")" EOF
 * element    ::= "\"" QCHAR* "\"" | "&lt;" QCHAR* "&gt;" | array | dictionary
 * array      ::= "(" [ element ( "," element )* ] ")"
 * dictionary ::= "{" ( key "=" element ";" )* "}"
 * key        ::= ( CHAR | DIGIT )+
 * </pre>
 *
 * White space between tokens is skipped. In a string, \\ and \" stand for a backslash and a
 * double quote, as AsciiOutputter writes them; other text between quotes or angle brackets is
 * taken as is, so data cannot hold "&gt;".
 */
public class AsciiPListParser implements AsciiPListParserConstants {

    private final String text;
    private int pos;

    private AsciiPListParser(String text) {
        this.text = text;
    }

    /**
     * The whole reader is read into memory before parsing. A read failure or a JPListException is
     * turned into a ParseException.
     */
    public static Document parse(Reader reader) throws ParseException {
        StringBuilder buf = new StringBuilder();
        char[] cbuf = new char[4096];
        try {
            for (int n; (n = reader.read(cbuf)) != -1; ) {
                buf.append(cbuf, 0, n);
            }
        } catch (IOException ioe) {
            throw new ParseException("Read failed: " + ioe);
        }
        AsciiPListParser parser = new AsciiPListParser(buf.toString());
        Document doc = new Document();
        try {
            parser.list(doc);
        } catch (JPListException e) {
            throw new ParseException(e.getMessage());
        }
        // After the top list only white space may remain; any other trailing text fails.
        parser.expect(EOF);
        return doc;
    }

    // Reads "(" [ element ( "," element )* ] ")" into a Document or an ArrayElement.
    private void list(IElement list) throws ParseException, JPListException {
        expect(LPAREN);
        // An empty "()" is allowed. A trailing comma, as in ("a",), fails because an element must
        // follow each comma.
        if (peek() != RPAREN) {
            do {
                list.addContent(element());
            } while (accept(COMMA));
        }
        expect(RPAREN);
    }

    private IElement element() throws ParseException, JPListException {
        IElement element;
        switch (peek()) {
            case OPENQ:
                element = new StringElement();
                element.addContent(unparsed(CLOSEQ));
                break;
            case LANGLE:
                element = new DataElement();
                element.addContent(unparsed(RANGLE));
                break;
            case LPAREN:
                element = new ArrayElement();
                list(element);
                break;
            case LBRACE:
                element = new DictionaryElement();
                // element() only peeked, so the "{" is consumed here.
                pos++;
                // "{}" is allowed. Every entry ends with ";", including the last one.
                while (!accept(RBRACE)) {
                    String key = key();
                    expect(ASSIGN);
                    IElement value = element();
                    expect(SEMICOL);
                    element.addContent(new NameValuePair(key, value));
                }
                break;
            default:
                throw error("an element");
        }
        return element;
    }

    // The text after the opening quote or "<" up to the closing token (CLOSEQ or RANGLE).
    private String unparsed(int close) throws ParseException {
        StringBuilder buf = new StringBuilder();
        // pos++ first skips the opening quote or "<". For example, "a\"b" yields a"b, while \n
        // stays as its two characters.
        for (pos++; pos < text.length() && text.charAt(pos) != (close == CLOSEQ ? '"' : '>'); pos++) {
            // in a string, \\ and \" give the character after the backslash
            if (close == CLOSEQ && text.charAt(pos) == '\\' && pos + 1 < text.length()
                    && "\\\"".indexOf(text.charAt(pos + 1)) >= 0) {
                pos++;
            }
            buf.append(text.charAt(pos));
        }
        // Running out of text before the closing token is an error naming that token.
        if (pos >= text.length()) {
            throw error(tokenImage[close]);
        }
        pos++;
        return buf.toString();
    }

    private String key() throws ParseException {
        // Skips white space before the key.
        peek();
        int start = pos;
        // A key is the run of characters whose kind lies from DIGIT to CHAR. An empty run is an
        // error.
        while (pos < text.length() && kind(text.charAt(pos)) >= DIGIT && kind(text.charAt(pos)) <= CHAR) {
            pos++;
        }
        if (pos == start) {
            throw error("a key");
        }
        return text.substring(start, pos);
    }

    private boolean accept(int kind) {
        if (peek() != kind) {
            return false;
        }
        pos++;
        return true;
    }

    private void expect(int kind) throws ParseException {
        if (!accept(kind)) {
            throw error(tokenImage[kind]);
        }
    }

    // Skips white space and gives the kind of the next token without consuming it.
    private int peek() {
        while (pos < text.length() && kind(text.charAt(pos)) == WS) {
            pos++;
        }
        return pos < text.length() ? kind(text.charAt(pos)) : EOF;
    }

    // Token kind of a character in the DEFAULT state; "{}()<=;,\"" are kinds 1 to 9 in order.
    private static int kind(char c) {
        // indexOf gives -1 for other characters, so k is 0 and the checks go on. For example, "("
        // is at index 2, giving kind 3.
        int k = "{}()<=;,\"".indexOf(c) + 1;
        if (k > 0) {
            return k;
        }
        if (c == '>') {
            return RANGLE;
        }
        if (Character.isWhitespace(c)) {
            return WS;
        }
        return Character.isDigit(c) ? DIGIT : CHAR;
    }

    private ParseException error(String expected) {
        // peek skips white space, so the character reported is the next token.
        String found = peek() == EOF ? tokenImage[EOF] : "\"" + text.charAt(pos) + "\"";
        int line = text.substring(0, pos).split("\n", -1).length;
        return new ParseException("Encountered " + found + " at line " + line + ", expected " + expected);
    }
}
