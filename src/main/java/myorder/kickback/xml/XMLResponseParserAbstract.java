/*
 * Base for handlers fed SAX events by XMLResponseParser, which forwards local names and text
 * chunks to these five callbacks.
 */
package myorder.kickback.xml;

import org.xml.sax.Attributes;

public abstract class XMLResponseParserAbstract {
	/**
	 * False until a subclass sets it; the subclasses shown do so in EndDocument.
	 */
	protected boolean	mSuccessResponse	= false;

	public boolean IsSuccessResponse() {
		return mSuccessResponse;
	}

	public XMLResponseParserAbstract() {
		super();
	}

	abstract public void Characters(String value);

	abstract public void EndDocument();

	abstract public void EndElement(String localName);

	abstract public void StartDocument();

	abstract public void StartElement(String localName, Attributes atts);

}
