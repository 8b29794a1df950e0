/*
 * Builds a tree of PlistElement nodes from plist XML events passed in by XMLResponseParser.
 * StartElement opens dict and array nodes and makes the newest one current. Characters gathers
 * text for the open key or value. EndElement turns each finished string, integer, true or false
 * into a PlistValue on the current node, and steps back to previousElement on a closing dict or
 * array. The first dict seen becomes the root that getResult returns.
 */
package myorder.kickback.xml;

import myorder.kickback.data.PlistElement;
import myorder.kickback.data.PlistValue;

import org.xml.sax.Attributes;

public class XMLPlistParser extends XMLResponseParserAbstract {
	private final String	TAG					= "XMLPlistParser";
	private String			mCurrElement		= "";
	private String			mKey				= "";
	private String			mValue				= "";
	private PlistElement	mRoot;
	private PlistElement	mCurrPlistElement;

	public XMLPlistParser() {

	}

	@Override
	public void Characters(String value) {
		if (mCurrElement.equals("key"))
			mKey += value;
		else if (mCurrElement.equals("string") || mCurrElement.equals("integer"))
			mValue += value;
		else if (mCurrElement.equals("true") || mCurrElement.equals("false"))
			mValue = mCurrElement;
	}

	@Override
	public void EndDocument() {
		mSuccessResponse = true;
	}

	@Override
	public void EndElement(String localName) {
		if (localName.equals("dict") || localName.equals("array"))
			mCurrPlistElement = mCurrPlistElement.previousElement;
		else if (localName.equals("string") || localName.equals("integer") || localName.equals("true") || localName.equals("false")) {
			// save data to current element
			if (localName.equals("true") || localName.equals("false"))
				mValue = localName;
			// Empty true and false elements may bring no text, so the tag name itself is stored.
			// For example, <true/> records "true" under the last key read.
			PlistValue newData = new PlistValue(mKey, mValue);
			mCurrPlistElement.addListValues(newData);
		}
		// Clearing the element name makes text between tags, such as indentation whitespace, fall
		// through every branch of Characters.
		mCurrElement = "";
	}

	@Override
	public void StartDocument() {
	}

	@Override
	public void StartElement(String localName, Attributes atts) {
		mCurrElement = localName;
		if (localName.equals("dict")) {
			PlistElement newData = PlistElement.createDict(mKey);
			if (mRoot == null)
				mRoot = newData;
			else
				mCurrPlistElement.addArrayValue(newData);
			mCurrPlistElement = newData;
		} else if (localName.equals("array")) {
			PlistElement newData = PlistElement.createArray(mKey);
			mCurrPlistElement.addArrayValue(newData);
			mCurrPlistElement = newData;
		} else if (localName.equals("key"))
			mKey = "";

		else if (localName.equals("string") || localName.equals("integer") || localName.equals("true") || localName.equals("false"))
			mValue = "";

	}

	public PlistElement getResult() {
		return mRoot;
	}

}
