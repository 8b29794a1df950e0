/*
 * Wraps a namespace-aware SAX reader and forwards each document, element and text event to the
 * XMLResponseParserAbstract given to the constructor, which builds the result. Element events pass
 * on only the local name, so prefixes and namespace URIs are dropped. Create one wrapper per
 * response object, call Parse, then read the result from the response object.
 */
package myorder.kickback.xml;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResponseParser extends DefaultHandler {

	XMLReader					mXMLReader;
	XMLResponseParserAbstract	mXMLResponseMethod;

	public XMLResponseParser(XMLResponseParserAbstract responseMethod) {
		super();
		mXMLResponseMethod = responseMethod;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is what makes SAX fill localName, the only name forwarded to the
			// handler.
			spf.setNamespaceAware(true);
			// keep external entities out; ignored where the parser lacks these features
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			SAXParser sp = spf.newSAXParser();

			mXMLReader = sp.getXMLReader();
			// Registers this object as content handler so the overridden callbacks below receive
			// the events.
			mXMLReader.setContentHandler(this);
		} catch (Exception e) {
		}

	}

	public void Parse(InputSource input) throws Exception {
		try {
			mXMLReader.parse(input);
		}

		catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		mXMLResponseMethod.StartDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		mXMLResponseMethod.EndDocument();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		mXMLResponseMethod.StartElement(localName, atts);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		mXMLResponseMethod.EndElement(localName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Copies just the given slice of the shared buffer; one text run may arrive over several
		// calls.
		String value = String.copyValueOf(ch, start, length);
		mXMLResponseMethod.Characters(value);
	}

}
