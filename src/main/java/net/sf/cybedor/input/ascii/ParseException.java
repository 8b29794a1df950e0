package net.sf.cybedor.input.ascii;

/**
 * Thrown by AsciiPListParser when the text is not an ASCII property list.
 */
public class ParseException extends Exception {

    /**
     * Carries only a message; a read failure is folded into its text.
     */
    public ParseException(String message) {
        super(message);
    }
}
