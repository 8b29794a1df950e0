/*
 * Compares the plist library's ASCII format with JDOM's XML handling on eight sample files in
 * test/data, each present as .plist and .xml. Three JUnit tests print one colon-separated line per
 * file. The lines give the character count of both forms, the time to build a document from each,
 * and the time to write a built document back out. Nothing is asserted. Paths are relative, so the
 * tests must run from the directory that holds test/data.
 */
package net.sf.cybedor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import net.sf.cybedor.core.Document;
import net.sf.cybedor.input.AsciiBuilder;
import net.sf.cybedor.output.AsciiOutputter;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * A simple performance experiment for jplist.
 */
public class BenchmarkTest extends TestCase {
    /**
     * Base names only: each test adds the test/data/ prefix and the .plist or .xml suffix. For
     * example, "Arrays" becomes test/data/Arrays.plist and test/data/Arrays.xml.
     */
    private static final String[] TESTFILES = new String[] { "Scalars",
                                                             "Data",
                                                             "Arrays",
                                                             "Dictionaries",
                                                             "ArraysOfArrays",
                                                             "ArraysOfDictionaries",
                                                             "DictionariesOfArrays",
                                                             "DictionariesOfDictionaries" };

    public static void main(String[] args) {
        // Lets the benchmark run from the command line with the JUnit text runner.
        TestRunner.run(suite());
    }
    
    public static Test suite() {
        // The suite holds one instance for each public method whose name starts with test.
        return new TestSuite(BenchmarkTest.class);
    }

    /**
     * {@inheritDoc}
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * {@inheritDoc}
     * @see TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Constructor for BenchmarkTest.
     * @param arg0
     */
    public BenchmarkTest(String arg0) {
        // JUnit 3 names each instance after the test method it will run.
        super(arg0);
    }

    public void testFileSize() throws Exception {
        for (int i = 0; i < TESTFILES.length; i++) {
            // determine the number of characters in each of them
            int numberOfCharsInAscii = countNumberOfChars("test/data/" + TESTFILES[i] + ".plist");
            int numberOfCharsInXml = countNumberOfChars("test/data/" + TESTFILES[i] + ".xml");

            // Prints name:plistChars:xmlChars, so the two formats of one sample sit on one line.
            System.out.println(TESTFILES[i] + ":" + numberOfCharsInAscii + ":" + numberOfCharsInXml);
        }
    }

    public void testBuilding() throws Exception {
        for (int i = 0; i < TESTFILES.length; i++) {
            // determine the time it takes to build a jplist document
            long startAscii = System.currentTimeMillis();
            AsciiBuilder pb = new AsciiBuilder();
            pb.build(new File("test/data/" + TESTFILES[i] + ".plist"));
            long endAscii = System.currentTimeMillis();
            long asciiBuildTime = endAscii - startAscii;

            // determine the time it takes to build a jdom document
            long startXml = System.currentTimeMillis();
            SAXBuilder xb = new SAXBuilder();
            xb.build(new File("test/data/" + TESTFILES[i] + ".xml"));
            long endXml = System.currentTimeMillis();
            long xmlBuildTime = endXml - startXml;

            System.out.println(TESTFILES[i] + ":" + asciiBuildTime + ":" + xmlBuildTime);
        }
    }

    public void testOutputting() throws Exception {
        for (int i = 0; i < TESTFILES.length; i++) {
            // get a jplist document
            AsciiBuilder pb = new AsciiBuilder();
            // Built before the timer starts so that only output is measured.
            Document pdoc = pb.build(new File("test/data/" + TESTFILES[i] + ".plist"));

            // time how long it takes to output to a scratch file
            long startAscii = System.currentTimeMillis();
            AsciiOutputter po = new AsciiOutputter();
            // A fresh writer per format; see makeNullWriter for where the output goes.
            Writer asciiWriter = makeNullWriter();
            po.output(pdoc, asciiWriter);
            long endAscii = System.currentTimeMillis();
            // Closing after the end time is taken leaves the final flush of buffered text out of
            // the measured span.
            asciiWriter.close();
            long asciiBuildTime = endAscii - startAscii;

            // get a jdom document
            SAXBuilder xb = new SAXBuilder();
            // The XML document is also built before its timer starts, matching the plist side.
            org.jdom.Document xdoc = xb.build(new File("test/data/" + TESTFILES[i] + ".xml"));

            // time how long it takes to output to a scratch file
            long startXml = System.currentTimeMillis();
            XMLOutputter xo = new XMLOutputter();
            Writer xmlWriter = makeNullWriter();
            xo.output(xdoc, xmlWriter);
            long endXml = System.currentTimeMillis();
            xmlWriter.close();
            long xmlBuildTime = endXml - startXml;

            System.out.println(TESTFILES[i] + ":" + asciiBuildTime + ":" + xmlBuildTime);
        }
    }
    
    /**
     * Counts characters line by line and adds one per line for the stripped terminator. Lines "ab"
     * and "c" give (2+1)+(1+1) = 5. A CRLF ending also counts as one, and a last line with no
     * terminator still gets one added.
     */
    private int countNumberOfChars(String fileName) throws Exception {
        // Decodes with the platform default charset, so counts for non-ASCII text depend on that
        // setting.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
        int chars = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            chars += line.length() + 1;
        }
        reader.close();
        return chars;
    }
    
    /**
     * Opens /tmp/bench for writing and truncates it on each call, so every timed output replaces
     * the previous one.
     */
    private Writer makeNullWriter() throws Exception {
        PrintWriter writer = new PrintWriter(new FileOutputStream("/tmp/bench"));
        return writer;
    }
}
