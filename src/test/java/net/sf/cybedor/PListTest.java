/*
 * Tests the plist library from end to end. AsciiBuilder parses the text form from a string, a file
 * or a reader; PojoBuilder turns a bean graph into a tree; and AsciiOutputter and XmlOutputter
 * write trees back out. Trees are read only through list, text and get, which cast content to
 * lists, name-value pairs and strings, so a change in how IElement holds its content breaks those
 * helpers first. The round-trip checks compare trees by their compact ASCII text instead of
 * walking them.
 */
package net.sf.cybedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.cybedor.core.Document;
import net.sf.cybedor.core.IElement;
import net.sf.cybedor.core.JPListException;
import net.sf.cybedor.core.NameValuePair;
import net.sf.cybedor.input.AsciiBuilder;
import net.sf.cybedor.input.PojoBuilder;
import net.sf.cybedor.output.AsciiOutputter;
import net.sf.cybedor.output.XmlOutputter;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class PListTest {

    /**
     * The sample holds every kind of element. It has a string with escaped quotes and a backslash
     * plus the & and < that XML must escape, a data block with a space inside, nested arrays
     * including an empty one, and a dictionary that holds a dictionary and an array ending in an
     * empty dictionary. Parsed, the string reads a "b" \ & <c>.
     */
    private static final String TEXT = "( \"a \\\"b\\\" \\\\ & <c>\" ,<0fbd77 1c2735ae>,\n(\"x\", (\"y\"), ()),\n\t{ k = \"v\"; d = { n = <00>; }; a = (\"1\", {}); } )";

    private static List<?> list(Object element) {
        // This throws ClassCastException for an element whose content is not a List.
        return (List<?>) ((IElement) element).getContent();
    }

    private static Object text(Object element) {
        // The first content item: the text of a string or data element, the first element of an
        // array, or the first NameValuePair of a dictionary.
        return list(element).get(0);
    }

    // The value of a dictionary's entry with this key, or null.
    private static IElement get(Object dictionary, String key) {
        // This is a linear scan in which the first matching key wins, so when keys repeat the
        // earlier entry is returned.
        for (Object entry : list(dictionary)) {
            if (((NameValuePair) entry).getKey().equals(key)) {
                return ((NameValuePair) entry).getValue();
            }
        }
        return null;
    }

    // Compact output is one text per tree, so equal texts mean equal trees.
    private static String compact(Document doc) {
        AsciiOutputter outputter = new AsciiOutputter();
        // Trimming all white space is what lets outputs from differently formatted outputters come
        // out as the same text here.
        outputter.setTrimAllWhite(true);
        return outputter.outputString(doc);
    }

    @Test
    public void parsesEveryKindOfElementFromAString() throws Exception {
        List<?> top = list(new AsciiBuilder().build(TEXT));
        assertEquals(4, top.size());
        assertEquals("a \"b\" \\ & <c>", text(top.get(0)));
        assertEquals("0fbd77 1c2735ae", text(top.get(1)));
        assertEquals(IElement.DATA, ((IElement) top.get(1)).typeOf());
        // Worked trace: top.get(2) is ("x", ("y"), ()); its element 1 is ("y"); text of that array
        // is the string element, and text of the string is "y".
        assertEquals("y", text(text(list(top.get(2)).get(1))));
        assertEquals(0, list(list(top.get(2)).get(2)).size());
        // The text of a dictionary is its first pair, so this checks that k, which is written
        // first, also comes first after parsing.
        assertEquals("k", ((NameValuePair) text(top.get(3))).getKey());
        // The text of a data element keeps the hex digits without the angle brackets.
        assertEquals("00", text(get(get(top.get(3), "d"), "n")));
        assertEquals(IElement.DICTIONARY, ((IElement) list(get(top.get(3), "a")).get(1)).typeOf());
    }

    @Test
    public void parsesAFile() throws Exception {
        // The path is relative, so this test needs the project folder as its working directory.
        Document doc = new AsciiBuilder().build(new File("test/data/DictionariesOfDictionaries.plist"));
        assertEquals("120 Conch Street", text(get(get(get(text(doc), "patrick"), "home"), "street")));
    }

    @Test
    public void refusesMalformedText() {
        // In order: empty input, a string with no list, an unclosed list, a trailing comma, an
        // unquoted word, text after the list, an unclosed string, unclosed data, a missing =, a
        // missing ;, a missing key, and a stray >.
        String[] bad = { "", "\"a\"", "(\"a\"", "(\"a\",)", "(a)", "(\"a\") x", "(\"a)", "(<00)",
                         "({k \"v\";})", "({k = \"v\"})", "({= \"v\";})", "(>)" };
        for (String text : bad) {
            try {
                new AsciiBuilder().build(new StringReader(text));
                // fail throws AssertionError, which the catch below does not take, so an accepted
                // text ends the test.
                fail("accepted " + text);
            } catch (JPListException e) {
                // Every kind of malformed input must give this exact message.
                assertEquals("Unrecognized format", e.getMessage());
            }
        }
    }

    // A Creature with a getter of its own and a Map property.
    public static class Pet extends Creature {
        public String getOwner() {
            return "amy";
        }

        public Map<String, String> getTags() {
            return new HashMap<String, String>();
        }
    }

    @Test
    public void buildsACreatureWithFriends() throws Exception {
        Creature bob = new Creature();
        bob.setName("bob");
        Creature pat = new Creature();
        pat.setName("pat");
        Set<Creature> friends = new HashSet<Creature>();
        friends.add(pat);
        bob.setFriends(friends);
        bob.setBestFriend(pat);
        // The built document's list holds a dictionary naming the class, followed by the property
        // tree.
        List<?> top = list(new PojoBuilder().build(bob));
        assertEquals("net.sf.cybedor.Creature", text(get(top.get(0), "classname")));
        IElement tree = (IElement) top.get(1);
        // Numbers come out as text, so the int Id reads "0".
        assertEquals("0", text(get(tree, "Id")));
        assertEquals("bob", text(get(tree, "Name")));
        // Family is never set on bob, and the tree has no entry for it at all.
        assertEquals(null, get(tree, "Family"));
        // The Friends set holds only pat, so its first element is pat's dictionary, while
        // BestFriend holds that dictionary directly.
        assertEquals("pat", text(get(text(get(tree, "Friends")), "Name")));
        assertEquals("pat", text(get(get(tree, "BestFriend"), "Name")));

        // inherited getters count, and a Map's get(Object) is no getter
        Pet rex = new Pet();
        rex.setName("rex");
        IElement pet = (IElement) list(new PojoBuilder().build(rex)).get(1);
        assertEquals("rex", text(get(pet, "Name")));
        assertEquals("amy", text(get(pet, "Owner")));
        // The empty Map becomes an element with no content.
        assertEquals(0, list(get(pet, "Tags")).size());
    }

    @Test
    public void asciiOutputParsesBackToTheSameTree() throws Exception {
        Document doc = new AsciiBuilder().build(TEXT);
        String expected = compact(doc);
        AsciiOutputter formatted = new AsciiOutputter();
        formatted.setNewLines(true);
        formatted.setIndent("\t");
        formatted.setLineSeparator("\r\n");
        // The default outputter and the formatted one (new lines, tab indent, CRLF) must both
        // parse back to the same tree.
        for (AsciiOutputter outputter : new AsciiOutputter[] { new AsciiOutputter(), formatted }) {
            assertEquals(expected, compact(new AsciiBuilder().build(outputter.outputString(doc))));
        }
        // Compact output parsed and written compactly again gives the same text.
        assertEquals(expected, compact(new AsciiBuilder().build(expected)));
    }

    @Test
    public void xmlOutputIsWellFormedAndHoldsTheValues() throws Exception {
        XmlOutputter outputter = new XmlOutputter();
        outputter.setNewLines(true);
        outputter.setIndent("  ");
        String xml = outputter.outputString(new AsciiBuilder().build(TEXT));
        // SAXBuilder throws on XML that is not well formed, so reaching the asserts proves the
        // output is well formed.
        Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        assertEquals("plist", root.getName());
        assertEquals(4, root.getChildren().size());
        // getChildText takes the first string child, so & and < must come back unescaped from the
        // XML.
        assertEquals("a \"b\" \\ & <c>", root.getChildText("string"));
        assertEquals("0fbd77 1c2735ae", root.getChildText("data"));
        assertEquals("y", root.getChild("array").getChild("array").getChildText("string"));
        Element dict = root.getChild("dictionary");
        assertEquals("k", dict.getChildText("key"));
        // Both values are the dictionary's own direct children; the data under d sits one level
        // deeper, inside the nested dictionary element.
        assertEquals("v", dict.getChildText("string"));
        assertEquals("00", dict.getChild("dictionary").getChildText("data"));
    }

    @Test
    public void outputToAStreamThatFailsThrows() throws Exception {
        Document doc = new AsciiBuilder().build(TEXT);
        // Every write throws, so any attempt to write output fails.
        OutputStream full = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        try {
            new AsciiOutputter().output(doc, full);
            fail("ASCII output reported written");
        } catch (IOException e) {
        }
        try {
            new XmlOutputter().output(doc, full);
            fail("XML output reported written");
        } catch (IOException e) {
        }
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        new XmlOutputter().output(doc, written);
        // When the stream works, streamed output must match outputString exactly.
        assertEquals(new XmlOutputter().outputString(doc), written.toString());
    }
}
