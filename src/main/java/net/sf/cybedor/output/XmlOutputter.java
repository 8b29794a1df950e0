/*
 * Renders a Document or a single element as XML-style markup: the document inside plist tags,
 * strings in string tags with &, < and > escaped, data in data tags as written, arrays in array
 * tags, and dictionaries as a key line followed by its value. No XML declaration is emitted. Each
 * public output method builds the complete text through the recursive outputString overloads, then
 * writes it to a Writer and flushes. Indentation, line separators and the space between array
 * items come from four settings read on every call.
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

public class XmlOutputter {

    /**
     * Repeated once per nesting level by tab(), whether or not new lines are on.
     */
    private String indent = "";
    /**
     * Emitted by nl() only when newline is true; defaults to the line.separator system property.
     */
    private String lineSeparator = System.getProperty("line.separator");
    /**
     * When false, nl() adds nothing, so the markup runs on one line.
     */
    private boolean newline = false;
    /**
     * When true, the space written between array items is dropped.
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
     * Each call wraps the stream in a new writer using the platform default charset; the stream is
     * flushed through but not closed.
     */
    public void output(Document doc, OutputStream ostream) throws IOException { output(doc, makeWriter(ostream)); }
    public void output(StringElement stringElement, OutputStream ostream) throws IOException { output(stringElement, makeWriter(ostream)); }
    public void output(DataElement dataElement, OutputStream ostream) throws IOException { output(dataElement, makeWriter(ostream)); }
    public void output(ArrayElement arrayElement, OutputStream ostream) throws IOException { output(arrayElement, makeWriter(ostream)); }
    public void output(DictionaryElement dictionaryElement, OutputStream ostream) throws IOException { output(dictionaryElement, makeWriter(ostream)); }

    /**
     * The full text is built before anything is written, so an exception while rendering leaves
     * the writer untouched; the writer is flushed, not closed.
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
        // Children are written at level 1, so with a non-empty indent each top-level element is
        // indented once inside the plist tags.
        buf.append("<plist>").append(nl());
        int level = 0;
        int i=0;
        for (Iterator it = ((List)doc.getContent()).iterator(); it.hasNext(); ) {
            IElement element = (IElement) it.next();
            // Top-level elements are separated only by nl(), so with new lines off they run
            // together with nothing between them.
            if (i>0) {
                buf.append(nl());
            }
            i++;
            buf.append(outputString(element, level+1));
        }
        buf.append(nl()).append("</plist>").append(nl());
        return buf.toString();
    }

    /**
     * Single elements are rendered from level 0, without leading indentation.
     */
    public String outputString(IElement element) { return outputString(element, 0); }
    public String outputString(StringElement stringElement) { return outputString(stringElement, 0); }
    public String outputString(DataElement dataElement) { return outputString(dataElement, 0); }
    public String outputString(ArrayElement arrayElement) { return outputString(arrayElement, 0); }
    public String outputString(DictionaryElement dictionaryElement) { return outputString(dictionaryElement, 0); }

    /**
     * Prints the settings one per line with \n, whatever separator is configured.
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
        // Encodes with the platform default charset and, unlike a PrintWriter, lets a failed write
        // or flush reach the caller as an IOException.
        return new OutputStreamWriter(ostream);
    }

    /**
     * Maps the type code to the typed overload; when the result is null, appending it to a
     * StringBuilder yields the text null.
     */
    private String outputString(IElement element, int level) {
        // For a Document, or any other type code, null is returned.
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
        // Only the first content entry is written, with &, < and > escaped. An empty list makes
        // get(0) throw.
        buf.append(tab(level)).append("<string>").append(escape(((List<String>)stringElement.getContent()).get(0))).append("</string>");
        return buf.toString();
    }

    private String outputString(DataElement dataElement, int level) {
        StringBuilder buf = new StringBuilder();
        // Only the first content entry is written, unescaped; an empty list makes get(0) throw.
        buf.append(tab(level)).append("<data>").append(((List<String>)dataElement.getContent()).get(0)).append("</data>");
        return buf.toString();
    }

    private String outputString(ArrayElement arrayElement, int level) {
        StringBuilder buf = new StringBuilder();
        buf.append(tab(level)).append("<array>").append(nl());
        int i=0;
        for (Iterator it = ((List)arrayElement.getContent()).iterator(); it.hasNext(); ) {
            IElement element = (IElement) it.next();
            // Items after the first are preceded by space() and nl(). Example with default
            // settings and strings x and y: <array><string>x</string> <string>y</string></array>.
            if (i>0) {
                buf.append(space()).append(nl());
            }
            i++;
            buf.append(outputString(element, level+1));
        }
        // An empty array gives the opening tag, two line separators, then the closing tag.
        buf.append(nl()).append(tab(level)).append("</array>");
        return buf.toString();
    }

    private String outputString(DictionaryElement dictionaryElement, int level) {
        StringBuilder buf = new StringBuilder();
        buf.append(tab(level)).append("<dictionary>").append(nl());
        List<NameValuePair> content = (List<NameValuePair>)dictionaryElement.getContent();
        for (final Iterator it = content.iterator(); it.hasNext(); ) {
            final NameValuePair nvp = (NameValuePair)it.next();
            String key = nvp.getKey();
            IElement value = nvp.getValue();
            // The key is escaped like string text and put on its own line one level in; the value
            // follows on the next line at that same level, indented by its own tab() call.
            buf.append(tab(level+1)).append("<key>").append(escape(key)).append("</key>").append(nl());
            // Every value, the last included, is followed by nl(), so with new lines on the
            // closing tag starts on a fresh line.
            buf.append(outputString(value, level+1)).append(nl());
        }
        buf.append(tab(level)).append("</dictionary>");
        return buf.toString();
    }

    private String escape(String text) {
        // & is replaced first; done later, it would turn the &lt; and &gt; just produced into
        // &amp;lt; and &amp;gt;. Example: a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String nl() {
        return newline ? lineSeparator : "";
    }

    /**
     * Repeats indent level times; level 0 or an empty indent returns an empty string.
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
