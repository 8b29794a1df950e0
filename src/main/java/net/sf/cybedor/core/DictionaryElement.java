package net.sf.cybedor.core;

import java.util.ArrayList;
import java.util.List;

/**
 * When the key contains other elements and will be represented in the form
 * of a dictionary. Each instance of such an element would contain a collection
 * of NameValuePair(s)
 * 
 */
public class DictionaryElement implements IElement{

	
	/*
	 * holds the collection of NameValuePair(s)
	 */
	private  List dictionary = new ArrayList( );
	
	public Object getContent() {
		return dictionary;
	}

	
	public void addContent(Object obj) throws JPListException {
		// Only NameValuePair entries are accepted here; duplicate keys are kept, in insertion
		// order.
		if( !( obj instanceof NameValuePair ))  {
			throw new JPListException( "DictionaryElement.addContent(NameValuePair)");
		}
		
		NameValuePair nvp = (NameValuePair)obj;
		
		dictionary.add( nvp );
	}
	
	public void setContent(Object obj) throws JPListException{
		if( !( obj instanceof List ))  {
			throw new JPListException("DictionaryElement.setContent(Map)");
		}

		// The given list replaces the dictionary without any check that its items are
		// NameValuePair objects.
		dictionary = (List)obj;
	}
	
	public int typeOf() {
		return IElement.DICTIONARY;
	}

}
