/*
 * Holds the root of a property list as an ordered list of child elements, which addContent extends
 * one IElement at a time and setContent replaces whole.
 */
package net.sf.cybedor.core;

import java.util.ArrayList;
import java.util.List;

public class Document implements IElement {

	protected List elements = new ArrayList();
	
	public Object getContent() {
		return elements;
	}

	public void addContent(Object obj) throws JPListException {
		if( !( obj instanceof IElement )) {
			throw new JPListException("Document.addContnet(IElement)");
		}
		elements.add(obj);
	}
	
	public void setContent( Object obj ) throws JPListException {
		if( !( obj instanceof List ) ) {
			throw new JPListException("Document.setContent(List)");
		}
		// Stores the caller's list itself, so later changes to that list show through getContent.
		elements = (List)obj;
	}
	
	public int typeOf() {
		return IElement.DOCUMENT;
	}

}
