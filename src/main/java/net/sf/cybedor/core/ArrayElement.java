package net.sf.cybedor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The ArrayElement will be used when there are more than 1 value for key
 * e.g. <key><array><string>Value1</string><string>Value2</string></array></key>
 *
 */
public class ArrayElement implements IElement{
	
	/**
	 * Holds only IElement children when filled through addContent; setContent installs the
	 * caller's list as is, so its contents are not checked.
	 */
	protected List elements = new ArrayList( );
	
	public Object getContent() {
		// Returns the live list, so changes made by the caller show up in this element.
		return elements;
	}

	/*
	 * @param obj a IElement
	 */
	public void addContent(Object obj) throws JPListException {
		if( !( obj instanceof IElement )){ 
			throw new JPListException( "ArrayElement.addContent(IElement)");
		}
		elements.add( obj );
	}
	
	public void setContent(Object obj) throws JPListException {
		if( !( obj instanceof List ))  {
			throw new JPListException("ArrayElement.setContent(List)");
		}
		elements = (List)obj;
	}
	
	public int typeOf() {
		return IElement.ARRAY;
	}

}
