/*
 * Turns ASCII property-list text from a file, stream, reader, URL or string into a Document by
 * handing a Reader to AsciiPListParser.parse. The URL form delegates to the stream form and the
 * String form to the reader form, so every path ends in that one parse call. Parser and I/O
 * failures are wrapped in JPListException, and each method closes the source it read from, even a
 * reader or stream passed in by the caller.
 */
package net.sf.cybedor.input;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import net.sf.cybedor.core.Document;
import net.sf.cybedor.core.JPListException;
import net.sf.cybedor.input.ascii.AsciiPListParser;
import net.sf.cybedor.input.ascii.ParseException;

public class AsciiBuilder {

    public Document build(File propertyList) throws JPListException {
        Document doc = null;
        FileReader fr = null;
        try {
            // FileReader decodes the file with the platform default charset.
            fr = new FileReader(propertyList);
            doc = AsciiPListParser.parse(fr);
        } catch (FileNotFoundException fileNotFound) {
            throw new JPListException("File not found:", fileNotFound);
        } catch (ParseException parseException) {
            throw new JPListException("Unrecognized format", parseException);
        } finally {
            if (fr != null) {
                try {
                    // Close errors are ignored so they never replace the parse result or an
                    // exception already on its way out.
                    fr.close();
                } catch (Exception e) {
                }
            }
        }
        return doc;
    }

    public Document build(InputStream propertyListData) throws JPListException {
        Document doc = null;
        BufferedReader br = null;
        try {
            // Without a charset argument, InputStreamReader also uses the platform default
            // encoding.
            br = new BufferedReader(new InputStreamReader(propertyListData));
            doc = AsciiPListParser.parse(br);
        } catch (ParseException parseException) {
            throw new JPListException("Unrecognized format", parseException);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
        return doc;
    }

    public Document build(Reader reader) throws JPListException {
        Document doc = null;
        try {
            doc = AsciiPListParser.parse(reader);
        } catch (ParseException parseException) {
            throw new JPListException("Unrecognized format", parseException);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return doc;
    }

    public Document build(URL propertyListURL) throws JPListException {
        Document doc = null;
        InputStream is = null;
        try {
            URLConnection urlConn = propertyListURL.openConnection();
            is = urlConn.getInputStream();
            // The stream overload closes the stream through its reader; the finally block here
            // closes it a second time, and any error from that is ignored.
            doc = build(is);
        } catch (IOException ioe) {
            // Only failures opening the connection or its stream arrive here, since parse errors
            // already come back from build(is) as JPListException.
            throw new JPListException("IO Exception", ioe);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return doc;
    }

    public Document build(String propertyListText) throws JPListException {
        // A null text makes the StringReader constructor throw NullPointerException before any
        // parsing starts.
        StringReader sr = new StringReader(propertyListText);
        return build(sr);
    }
}
