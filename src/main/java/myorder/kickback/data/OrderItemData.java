/*
 * Holds one menu product, filled from a parsed dictionary by parseDataFromPlist. editable and
 * taxable stay raw strings, while includes_alcohol becomes a boolean.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

public class OrderItemData {
	public String category_image_source = "";
	public String brand_source_image = "";
	public String category_name = "";
	public String editable = "";
	public String image_source = "";
	public boolean includes_alcohol; // ( @"true", @"false" )
	public int monetary_value;
	public String name = ""; 
	public String product_description = ""; 
	public int product_id;
	public String taxable = "";
	public int venue_id;
	/**
	 * The parser never sets this; other code has to fill it.
	 */
	public Bitmap mBrandBitmap;
	
	/**
	 * Copies recognised keys into fields, and a later duplicate overwrites an earlier one.
	 * includes_alcohol is true only for the exact text "true". monetary_value, product_id and
	 * venue_id throw NumberFormatException on empty or non-numeric text. name is trimmed, so "
	 * Pizza " is stored as "Pizza".
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("category_image_source") )
				category_image_source = curr.mValue;
			else
			if( curr.mKey.equals("brand_source_image") )
				brand_source_image = curr.mValue;
			else
			if( curr.mKey.equals("category_name") )
				category_name = curr.mValue;
			else
			if( curr.mKey.equals("editable") )
				editable = curr.mValue;
			else
			if( curr.mKey.equals("image_source") )
				image_source = curr.mValue;
			else
			if( curr.mKey.equals("includes_alcohol") )
				includes_alcohol = curr.mValue.equals("true");
			else
			if( curr.mKey.equals("monetary_value") )
				monetary_value = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("name") )
				name = curr.mValue.trim();
			else
			if( curr.mKey.equals("product_description") )
				product_description = curr.mValue;
			else
			if( curr.mKey.equals("product_id") )
				product_id = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("venue_id") )
				venue_id = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("taxable") )
				taxable = curr.mValue;
		}
	}	
	
	public String toString()
	{
		String res = "";
		res += "name=" + name;
		res += ", product_description=" + product_description;
		return res;
	}
}
