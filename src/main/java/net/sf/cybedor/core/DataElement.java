package net.sf.cybedor.core;

import java.util.ArrayList;
import java.util.List;

/*
 * Denotes a DataElement. The content of a DataElement is its encoded text.
 * 
 * <key>DataSomething</key>
 * <data>
 * SGVsbG8gV29ybGQhIFRoaXMgaXMgbG9uZyBCYXNlNjQgRW5jb2RlZCBjaGFyIHNlcXVl bmNlLg==
 * </data>
 * 
 */
public class DataElement implements IElement{

	/**
	 * Always holds at most one String, the encoded text, because addContent clears it first.
	 */
	private  List data = new ArrayList( );
	
	public Object getContent() {
		return data;
	}

	/*
	 * Replaces any existing content with the given String.
	 */
	public void addContent(Object obj) throws JPListException {
		if( !( obj instanceof String ))  {
			throw new JPListException("DataElement.addContent(String)");
		}
		
		// Clearing first keeps a single value, so a second call replaces the text rather than
		// appending to it.
		data.clear();
		data.add( obj );
	}
	
	public void setContent(Object obj) throws JPListException {
		addContent( obj );
	}
	
	public int typeOf() {
		return IElement.DATA;
	}

}
