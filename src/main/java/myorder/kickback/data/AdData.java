/*
 * Holds one banner ad: parseDataFromPlist copies the keys it recognises from a parsed dictionary
 * into the public fields, and it never sets mBitmap.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

public class AdData {
	public int banner_ad_id;
	public String body_text = "";
	public String header_text = "";
	public String image_source = "";
	
	public Bitmap mBitmap;

	/**
	 * Unknown keys are skipped, and a repeated key overwrites the earlier value. A non-numeric
	 * banner_ad_id makes Integer.parseInt throw NumberFormatException.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("banner_ad_id") )
				banner_ad_id = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("body_text") )
				body_text = curr.mValue;
			else
			if( curr.mKey.equals("header_text") )
				header_text = curr.mValue;
			else
			if( curr.mKey.equals("image_source") )
				image_source = curr.mValue;
		}
	}

	public String toString()
	{		
		String res = "";
		res += "banner_ad_id=" + banner_ad_id;
		res += ", body_text=" + body_text;
		res += ", header_text=" + header_text;
		res += ", image_source=" + image_source;
		return res;
	}
}
