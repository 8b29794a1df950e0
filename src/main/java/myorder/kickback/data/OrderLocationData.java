/*
 * Holds a venue's seating choices as four string lists, each built by Utils.splitPipe from one
 * dictionary value.
 */
package myorder.kickback.data;

import java.util.Vector;

import myorder.kickback.Utils;

public class OrderLocationData {
	public Vector<String> tables;
	public Vector<String> rows;
	public Vector<String> seats;
	public Vector<String> sections;
	
	/**
	 * A list whose key is missing stays null rather than empty, so readers must check for null
	 * before use.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("tables") )
				tables = Utils.splitPipe(curr.mValue);
			else
			if( curr.mKey.equals("rows") )
				rows = Utils.splitPipe(curr.mValue);
			else
			if( curr.mKey.equals("seats") )
				seats = Utils.splitPipe(curr.mValue);
			else
			if( curr.mKey.equals("sections") )
				sections = Utils.splitPipe(curr.mValue);
		}
	}
}
