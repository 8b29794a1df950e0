/*
 * Renders a Document or a single element as bracketed text: strings in double quotes, data in
 * angle brackets, arrays in parentheses with commas, dictionaries in braces as key = value;
 * entries, and a whole document as a parenthesised, comma-separated list. Each public output
 * method first builds the complete string through the recursive outputString overloads, then
 * writes it to a Writer and flushes. Layout comes from four settings read on every call: an indent
 * repeated once per nesting level, a line separator written only while new lines are on, and
 * single spaces that trimAllWhite removes.
 */
package net.sf.cybedor.output;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import net.sf.cybedor.core.ArrayElement;
import net.sf.cybedor.core.DataElement;
import net.sf.cybedor.core.DictionaryElement;
import net.sf.cybedor.core.Document;
import net.sf.cybedor.core.IElement;
import net.sf.cybedor.core.NameValuePair;
import net.sf.cybedor.core.StringElement;

public class AsciiOutputter {

    /**
     * Appended once per nesting level by tab(); the empty default gives no indentation even deep
     * in the tree.
     */
    private String indent = "";
    /**
     * Written only while newline is true; the default comes from the line.separator system
     * property.
     */
    private String lineSeparator = System.getProperty("line.separator");
    /**
     * When false, nl() returns an empty string, so everything lands on one line although indent is
     * still applied.
     */
    private boolean newline = false;
    /**
     * When true, space() returns an empty string, removing the spaces around = and after array
     * commas.
     */
    private boolean trimAllWhite = false;

    public void setIndent(String indent) {
        this.indent = indent;
    }

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public void setNewLines(boolean newline) {
        this.newline = newline;
    }

    public void setTrimAllWhite(boolean trimAllWhite) {
        this.trimAllWhite = trimAllWhite;
    }

    /**
     * Each call wraps the stream in a new writer; the flush pushes the bytes through, and the
     * stream is left open.
     */
    public void output(Document doc, OutputStream ostream) throws IOException { output(doc, makeWriter(ostream)); }
    public void output(StringElement stringElement, OutputStream ostream) throws IOException { output(stringElement, makeWriter(ostream)); }
    public void output(DataElement dataElement, OutputStream ostream) throws IOException { output(dataElement, makeWriter(ostream)); }
    public void output(ArrayElement arrayElement, OutputStream ostream) throws IOException { output(arrayElement, makeWriter(ostream)); }
    public void output(DictionaryElement dictionaryElement, OutputStream ostream) throws IOException { output(dictionaryElement, makeWriter(ostream)); }

    /**
     * The whole text is built before anything is written, so an exception while rendering leaves
     * the writer untouched; the writer is flushed but not closed.
     */
    public void output(Document doc, Writer writer) throws IOException {
        writer.write(outputString(doc).toCharArray());
        writer.flush();
    }

    public void output(StringElement stringElement, Writer writer) throws IOException {
        writer.write(outputString(stringElement).toCharArray());
        writer.flush();
    }

    public void output(DataElement dataElement, Writer writer) throws IOException {
        writer.write(outputString(dataElement).toCharArray());
        writer.flush();
    }

    public void output(ArrayElement arrayElement, Writer writer) throws IOException {
        writer.write(outputString(arrayElement).toCharArray());
        writer.flush();
    }

    public void output(DictionaryElement dictionaryElement, Writer writer) throws IOException {
        writer.write(outputString(dictionaryElement).toCharArray());
        writer.flush();
    }

    public String outputString(Document doc) {
        StringBuilder buf = new StringBuilder();
        // Children start at level 1, so with indent "  " each top-level element gets two spaces
        // even though the document's own parentheses are not indented.
        buf.append("(").append(nl());
        int level = 0;
        int i=0;
        for (Iterator it = ((List)doc.getContent()).iterator(); it.hasNext(); ) {
            IElement element = (IElement) it.next();
            // The counter puts a comma before every element except the first; unlike arrays, no
            // space() follows it. Empty content yields "(" and ")" with two line separators
            // between them.
            if (i>0) {
                buf.append(",").append(nl());
            }
            i++;
            buf.append(outputString(element, level+1));
        }
        buf.append(nl()).append(")").append(nl());
        return buf.toString();
    }

    /**
     * Single elements start at level 0, so their outermost bracket carries no indentation.
     */
    public String outputString(IElement element) { return outputString(element, 0); }
    public String outputString(StringElement stringElement) { return outputString(stringElement, 0); }
    public String outputString(DataElement dataElement) { return outputString(dataElement, 0); }
    public String outputString(ArrayElement arrayElement) { return outputString(arrayElement, 0); }
    public String outputString(DictionaryElement dictionaryElement) { return outputString(dictionaryElement, 0); }

    /**
     * Lists the four settings one per line, ending each with \n rather than the configured
     * separator.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("indent = '").append(indent).append("'\n");
        buf.append("lineSeparator = '").append(lineSeparator).append("'\n");
        buf.append("newLine = '").append(newline).append("'\n");
        buf.append("trimAllWhite = '").append(trimAllWhite).append("'\n");
        return buf.toString();
    }

    protected Writer makeWriter(OutputStream ostream) {
        // Uses the platform default charset and, unlike a PrintWriter, lets a failed write or flush
        // reach the caller as an IOException.
        return new OutputStreamWriter(ostream);
    }

    /**
     * Dispatches on the element's type code to the typed overloads; when the result is null,
     * appending it to a StringBuilder yields the text null.
     */
    private String outputString(IElement element, int level) {
        // A Document, or any other type code, leaves s as null, and null is returned.
        String s = null;
        switch (element.typeOf()) {
            case IElement.STRING: s = outputString((StringElement)element, level); break;
            case IElement.DATA: s = outputString((DataElement)element, level); break;
            case IElement.ARRAY: s = outputString((ArrayElement)element, level); break;
            case IElement.DICTIONARY: s = outputString((DictionaryElement)element, level); break;
        }
        return s;
    }

    private String outputString(StringElement stringElement, int level) {
        StringBuilder buf = new StringBuilder();
        // Only the first entry of the content list is written between quotes, with backslash and
        // double quote escaped by a backslash. An empty list makes get(0) throw.
        buf.append(tab(level)).append("\"").append(((List<String>)stringElement.getContent()).get(0).replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
        return buf.toString();
    }

    private String outputString(DataElement dataElement, int level) {
        StringBuilder buf = new StringBuilder();
        // Only the first content entry is written, without escaping; an empty list makes get(0)
        // throw.
        buf.append(tab(level)).append("<").append(((List<String>)dataElement.getContent()).get(0)).append(">");
        return buf.toString();
    }

    private String outputString(ArrayElement arrayElement, int level) {
        StringBuilder buf = new StringBuilder();
        // Example with default settings and strings a and b: ("a", "b"); with trimAllWhite set,
        // ("a","b"). With new lines on, the space after each comma lands before the line
        // separator.
        buf.append(tab(level)).append("(").append(nl());
        int i=0;
        for (final IElement element : (List<IElement>)arrayElement.getContent()) {
            if (i>0) {
                buf.append(",").append(space()).append(nl());
            }
            i++;
            buf.append(outputString(element, level+1));
        }
        // The closing parenthesis is indented to the array's own level; an empty array gives the
        // two parentheses with two line separators between them.
        buf.append(nl()).append(tab(level)).append(")");
        return buf.toString();
    }

    private String outputString(DictionaryElement dictionaryElement, int level) {
        StringBuilder buf = new StringBuilder();
        buf.append(tab(level)).append("{").append(nl());
        List<NameValuePair> content = (List<NameValuePair>)dictionaryElement.getContent();
        for (final NameValuePair nvp : content) {
            String key = nvp.getKey();
            IElement value = nvp.getValue();
            // The key is written as is, one level inside the braces. Example with indent "  " at
            // level 0, key a and string x: `  a = "x";`.
            buf.append(tab(level+1)).append(key).append(space()).append("=").append(space());
            // Strings and data follow the key on the same line without indentation
            switch (value.typeOf()) {
                case IElement.STRING:
                case IElement.DATA:
                    buf.append(outputString(value, 0)).append(";").append(nl());
                    break;
                default:
                    // Arrays and dictionaries lay out their content at level+1, and because the
                    // nested call prepends tab(level+1) itself, their opening bracket is indented
                    // again after the "= ".
                    buf.append(outputString(value, level+1)).append(";").append(nl());
            }
        }
        // Every entry, the last included, ends with ";" and nl(), so the closing brace follows
        // directly; an empty dictionary gives "{", one separator and "}".
        buf.append(tab(level)).append("}");
        return buf.toString();
    }

    private String nl() {
        return newline ? lineSeparator : "";
    }

    /**
     * Repeats indent level times; level 0 or an empty indent gives an empty string.
     */
    private String tab(int level) {
        StringBuilder tbuf = new StringBuilder();
        for (int i=0; i<level; i++) {
            tbuf.append(indent);
        }
        return tbuf.toString();
    }

    private String space() {
        return trimAllWhite ? "" : " ";
    }
}
