/*
 * Builds and queries a tree from a parsed property list. A node holds key/value pairs in
 * mListValues and child nodes in mArray, and the factory methods set mMode to DICT or ARRAY. A
 * child added through addArrayValue links back to its parent through previousElement. Data classes
 * such as ReceiptData find child nodes with getObjectFromArray and read their mListValues.
 */
package myorder.kickback.data;

import java.util.Vector;

public class PlistElement {

	@SuppressWarnings("unused")
	private final String TAG = "PlistElement";
	
	public static final int ARRAY = 1;
	public static final int DICT = 2;
	public String mKey = "";
	public int mMode;
	public Vector<PlistElement> mArray = new Vector<PlistElement>(1,1);
	public Vector<PlistValue> mListValues = new Vector<PlistValue>(1,1);
	
	public PlistElement previousElement;
	
	/**
	 * A node without a key takes its first child's key, so an unnamed container ends up named
	 * after what it holds.
	 */
	public void addArrayValue( PlistElement val )
	{
		if( mKey.length() <= 0 )
			mKey = val.mKey;
		mArray.add(val);
		val.previousElement = this;
	}
	
	public void addListValues( PlistValue val )
	{
		if( mKey.length() <= 0 )
			mKey = val.mKey;
		mListValues.add(val);
	}

	public static PlistElement createDict( String key )
	{
		PlistElement newData = new PlistElement();
		newData.mKey = key;
		newData.mMode = DICT;
		return newData;
	}
	
	public static PlistElement createArray( String key )
	{
		PlistElement newData = new PlistElement();
		newData.mKey = key;
		newData.mMode = ARRAY;
		return newData;
	}
	
	/**
	 * Returns a new list of every direct child with that key, empty when none match; the search
	 * does not go below direct children.
	 */
	public Vector<PlistElement> getListFromArray( String key )
	{
		Vector<PlistElement> list = new Vector<PlistElement>(1,1);
		for( int i=0; i<mArray.size(); i++ )
		{			
			PlistElement curr = mArray.elementAt(i);
			if( curr.mKey.equals(key) )
				list.add( curr );
		}
		return list;
	}
	
	/**
	 * Returns the first matching direct child, or null when none matches.
	 */
	public PlistElement getObjectFromArray( String key )
	{
		for( int i=0; i<mArray.size(); i++ )
		{
			if( mArray.elementAt(i).mKey.equals(key) )
				return mArray.elementAt(i);
		}
		return null;
	}
	
	public PlistValue getObjectFromDict( String key )
	{
		for( int i=0; i<mListValues.size(); i++ )
		{
			if( mListValues.elementAt(i).mKey.equals(key) )
				return mListValues.elementAt(i);
		}
		return null;
	}
	
	
	public String toString()
	{
		String res = "";
		for( int i=0; i<mListValues.size(); i++ )
		{
			PlistValue val = mListValues.elementAt(i);
			res += "\n" + val.mKey + " <> " + val.mValue + "\n"; 
		}
		
		if( mKey != null )
			res += mKey;
		res+=" { ";

		for( int i=0; i<mArray.size(); i++ )
		{			
			PlistElement curr = mArray.elementAt(i);
			res += curr.toString();
			res += "\n|||";
		}						
		
		res+=" } ";
		
		return res;
	}
}
