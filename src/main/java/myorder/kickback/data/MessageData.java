/*
 * Holds one message filled from a parsed dictionary; is_read and received stay raw strings and are
 * not converted.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

public class MessageData {
	public String from = "";
	public String image_path = "";
	public String image_source = "";
	public String is_read = "";
	public int message_id;
	public String message_text = "";
	public String received = "";
	public Bitmap mBitmap;
	
	/**
	 * Copies recognised keys into fields and ignores the rest. Only message_id is parsed as a
	 * number, so an empty or non-numeric value for it throws NumberFormatException.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("from") )
				from = curr.mValue;
			else
			if( curr.mKey.equals("image_path") )
				image_path = curr.mValue;
			else
			if( curr.mKey.equals("image_source") )
				image_source = curr.mValue;
			else
			if( curr.mKey.equals("is_read") )
				is_read = curr.mValue;
			else
			if( curr.mKey.equals("message_id") )
				message_id = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("message_text") )
				message_text = curr.mValue;
			else
			if( curr.mKey.equals("received") )
				received = curr.mValue;
		}
	}
	
	/**
	 * Shows only the id, sender and text, and leaves out the image and read-state fields.
	 */
	public String toString()
	{
		String res = "";
		res += "id=" + message_id;
		res += ", from=" + from;  
		res += ", message=" + message_text;
		return res;
	}
}
