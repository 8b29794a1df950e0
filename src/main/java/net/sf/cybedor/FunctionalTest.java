/*
 * Exercises the plist library end to end on eight ASCII plist files in test/data. The tests build
 * documents with AsciiBuilder and write them back with AsciiOutputter and XmlOutputter under
 * different formatting settings. They also build a document from a Java object graph with
 * PojoBuilder and walk a document's top-level elements by type. Every test prints its output
 * rather than asserting, so a run passes unless an exception is thrown and results must be checked
 * on the console.
 */
package net.sf.cybedor;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import net.sf.cybedor.core.ArrayElement;
import net.sf.cybedor.core.DataElement;
import net.sf.cybedor.core.DictionaryElement;
import net.sf.cybedor.core.Document;
import net.sf.cybedor.core.IElement;
import net.sf.cybedor.core.StringElement;
import net.sf.cybedor.input.AsciiBuilder;
import net.sf.cybedor.input.PojoBuilder;
import net.sf.cybedor.output.AsciiOutputter;
import net.sf.cybedor.output.XmlOutputter;

public class FunctionalTest extends TestCase {
    /**
     * Names carry the .plist suffix; each test prefixes test/data/, which is resolved against the
     * working directory.
     */
    private static final String[] TESTFILES = new String[]{"Scalars.plist",
                                                           "Data.plist",
                                                           "Arrays.plist",
                                                           "Dictionaries.plist",
                                                           "ArraysOfArrays.plist",
                                                           "ArraysOfDictionaries.plist",
                                                           "DictionariesOfArrays.plist",
                                                           "DictionariesOfDictionaries.plist"};
    
    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    
    public static Test suite() {
        return new TestSuite(FunctionalTest.class);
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
     * Constructor for FunctionalTest.
     * @param arg0
     */
    public FunctionalTest(String arg0) {
        super(arg0);
    }
    
    /**
     * Reads and parses files, then outputs them back with all whitespace trimmed and prints the result.
     * @throws Exception For any errors.
     */
    public void testRoundTrip() throws Exception {
        for (int i = 0; i < TESTFILES.length; i++) {
            // build the file
            File f = new File("test/data/" + TESTFILES[i]);
            AsciiBuilder builder = new AsciiBuilder();
            // Any parse failure propagates and fails the test for that file.
            Document doc = builder.build(f);
            
            AsciiOutputter outputter = new AsciiOutputter();
            // Trimming all white space gives the most compact text, to check that a document
            // survives being written back.
            outputter.setTrimAllWhite(true);
            String s = outputter.outputString(doc);
            
            System.out.println("++++file: " + f.getName() + ":" + s);
        }
    }
    
    public void testOutputterFormatting() throws Exception {
        for (int i = 0; i < TESTFILES.length; i++) {
            // build the file
            File f = new File("test/data/" + TESTFILES[i]);
            AsciiBuilder builder = new AsciiBuilder();
            Document doc = builder.build(f);
            
            AsciiOutputter outputter = new AsciiOutputter();
            // Newlines with a one-space indent and white space kept show the pretty-printed ASCII
            // form.
            outputter.setNewLines(true);
            outputter.setIndent(" ");
            outputter.setTrimAllWhite(false);
            String s = outputter.outputString(doc);
            
            System.out.println("++++file: " + f.getName() + ":" + s);
        }
    }
    
    public void testXmlOutputterFormatting() throws Exception {
        for (int i = 0; i < TESTFILES.length; i++) {
            // build the file
            File f = new File("test/data/" + TESTFILES[i]);
            AsciiBuilder builder = new AsciiBuilder();
            Document doc = builder.build(f);
            
            // Converts the same ASCII-built document to XML with a two-space indent.
            XmlOutputter outputter = new XmlOutputter();
            outputter.setNewLines(true);
            outputter.setIndent("  ");
            outputter.setTrimAllWhite(false);
            String s = outputter.outputString(doc);
            
            System.out.println("++++file: " + f.getName() + ":" + s);
        }
    }
    
    /**
     * Tests the POJO builder.
     * @throws Exception for any errors.
     */
    public void testPojoBuilder() throws Exception {
        // Graph under test: one root object with three friends in a set and a best friend who is
        // also one of those friends.
        Creature spongebob = new Creature();
        spongebob.setId(1);
        spongebob.setName("spongebob squarepants");
        spongebob.setFamily("sponge");
        
        // HashSet promises no iteration order, so the printed order of friends should not be
        // relied on.
        Set friends = new HashSet();
        Creature patrick = new Creature();
        patrick.setId(2);
        patrick.setName("patrick");
        patrick.setFamily("starfish");
        friends.add(patrick);
        Creature sandy = new Creature();
        sandy.setId(3);
        sandy.setName("sandy");
        sandy.setFamily("squirrel");
        friends.add(sandy);
        Creature squidward = new Creature();
        squidward.setId(4);
        squidward.setName("squidward");
        squidward.setFamily("squid");
        friends.add(squidward);
        spongebob.setFriends(friends);
        
        // patrick is now reachable both through friends and through bestFriend, so the graph holds
        // a shared object.
        spongebob.setBestFriend(patrick);
        
        PojoBuilder builder = new PojoBuilder();
        Document doc = builder.build(spongebob);
        
        AsciiOutputter outputter = new AsciiOutputter();
        outputter.setIndent(" ");
        outputter.setNewLines(true);
        // No trimming flag is set here; only indent and newlines are chosen.
        String output = outputter.outputString(doc);
        System.out.println(output);
    }
    
    public void testDocumentWalking() throws Exception {
        // One builder is reused to build every file in the loop.
        AsciiBuilder builder = new AsciiBuilder();
        
        for (int i = 0; i < TESTFILES.length; i++) {
            System.out.println("++++ file: " + TESTFILES[i]);
            Document doc = builder.build(new File("test/data/" + TESTFILES[i]));
            // getContent returns a plain Object, cast to a raw List; only the top-level elements
            // are walked, and nested content is not descended into.
            List elements = (List)doc.getContent();
            for (Iterator it = elements.iterator(); it.hasNext(); ) {
                IElement element = (IElement)it.next();
                switch (element.typeOf()) {
                case IElement.STRING:
                    StringElement string = (StringElement)element;
                    // Prints only the first content entry; an empty content list would throw
                    // IndexOutOfBoundsException and fail the test.
                    System.out.println("STRING: " + ((List)string.getContent()).get(0));
                    break;
                case IElement.DATA:
                    DataElement data = (DataElement)element;
                    System.out.println("DATA: " + ((List)data.getContent()).get(0));
                    break;
                case IElement.ARRAY:
                    ArrayElement array = (ArrayElement)element;
                    List contents = (List)array.getContent();
                    // Reports only the number of direct children, not their values.
                    System.out.println("ARRAY: size = " + contents.size());
                    break;
                case IElement.DICTIONARY:
                    DictionaryElement dictionary = (DictionaryElement)element;
                    List dcontents = (List)dictionary.getContent();
                    System.out.println("DICTIONARY: size = " + dcontents.size());
                    break;
                // Any typeOf value other than the four cases above lands here.
                default:
                    System.out.println("UNKNOWN DATA!");
                }
            }
        }
    }
}
