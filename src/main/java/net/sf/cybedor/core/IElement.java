package net.sf.cybedor.core;

/**
 * This denotes the element in its most basic form. Everything in the file will be
 * serialized as an array of elements, the file itself defining the root element.
 * This serves as the contract that should be satisfied by derivations of this class
 * 
 * An element can have a key and some content.
 * The content of an element can be of type String, Byte
 *  
 */         
public interface IElement {

	/**
	 * These codes are what typeOf returns, and callers can switch on them to learn which content
	 * type getContent holds.
	 */
	public static final int DOCUMENT = 0;
	public static final int STRING   = 1;
	public static final int DATA     = 2;
	public static final int ARRAY    = 3;
	public static final int DICTIONARY = 4;
	/**
	 * Returns the contents of this element...
	 * 
	 * @return The content of this element
	 */
	public Object getContent();
	
	/**
	 * Each implementation checks the argument type and throws JPListException when it is wrong,
	 * instead of a ClassCastException.
	 */
	public void addContent( Object obj ) throws JPListException;
	
	public void setContent(Object obj) throws JPListException;
	
	public int typeOf();
}
