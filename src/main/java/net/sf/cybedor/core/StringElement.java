package net.sf.cybedor.core;

import java.util.ArrayList;
import java.util.List;

/*
 * This class represents a String Element.  
 * <key>SomeKey</key>
 * <string>SomeString</string>
 */
public class StringElement implements IElement {

	/**
	 * At most one String, because addContent replaces the earlier value.
	 */
	private List string = new ArrayList( );
	
	public Object getContent() {
		return string;
	}

	/*
	 * Replaces any existing content with the given String.
	 */
	public void addContent(Object obj) throws JPListException {

		if( !( obj instanceof String ))  {
			throw new JPListException("StringElement.addContent(String)");
		}
		// Clearing before adding means a later call overwrites the string and never keeps two.
		string.clear();
		string.add( obj );
	}
	
	public void setContent(Object obj) throws JPListException {
		addContent( obj );
	}
	
	public int typeOf() {
		return IElement.STRING;
	}
}
