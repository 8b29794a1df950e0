/*
 * Checked exception used by the element classes and builders, carrying a message, a cause, or
 * both.
 */
package net.sf.cybedor.core;

public class JPListException extends Exception {

    public JPListException() {
        super();
    }

    public JPListException(String string) {
        super(string);
    }

    public JPListException(Throwable throwable) {
        super(throwable);
    }

    public JPListException(String string, Throwable throwable) {
        super(string, throwable);
    }
}
