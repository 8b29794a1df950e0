/*
 * Holds one community entry, filled from a parsed dictionary by parseDataFromPlist, with an
 * mBitmap slot that the parser never sets.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

public class CommunityData {
	public int c_id;
	public String image_community_path = "";
	public String image_other_source = "";
	public String name = "";
	public String status = "";
	public String status_type = "";
	public String updated_at = "";
	public Bitmap mBitmap;
	
	/**
	 * Walks the dictionary's key/value pairs and copies each recognised key into its field. A
	 * field whose key is absent keeps its default of empty string or 0, and a non-numeric c_id
	 * throws NumberFormatException.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("c_id") )
				c_id = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("image_community_path") )
				image_community_path = curr.mValue;
			else
			if( curr.mKey.equals("image_other_source") )
				image_other_source = curr.mValue;
			else
			if( curr.mKey.equals("name") )
				name = curr.mValue;
			else
			if( curr.mKey.equals("status") )
				status = curr.mValue;
			else
			if( curr.mKey.equals("status_type") )
				status_type = curr.mValue;
			else
			if( curr.mKey.equals("updated_at") )
				updated_at = curr.mValue;		
		}
	}
	
	public String toString()
	{
		String res = "";
		res += "name=" + name;
		res += ", status=" + status;
		return res;
	}
}
