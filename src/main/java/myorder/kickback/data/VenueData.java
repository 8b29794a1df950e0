/*
 * Holds one venue's settings and display text, filled from a parsed plist element by matching each
 * entry's key to a field name. The constructor gives most string fields "" first, so rows can show
 * a venue before or without a parse. parseDataFromPlist only sets scalar fields. The child venue,
 * banner and payment lists and the two bitmaps must be filled by other code. List adapters read
 * name, street_address_line_1 and mIcon directly to draw rows.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

import java.util.Vector;

public class VenueData 
{	
	public String city;
	/**
	 * Every int field stays 0 until parseDataFromPlist meets its key. It is then read with
	 * Integer.parseInt, so only plain decimal whole numbers are accepted.
	 */
	public int default_gratuity_flat;
	public int default_gratuity_rate;
	/**
	 * The constructor gives description no default, so it stays null until a "description" entry
	 * is parsed, unlike the other string fields.
	 */
	public String description;
	public int discount_flat;
	public int discount_rate;
	public String floor_layout_type;
	/**
	 * Every boolean field stays false unless its key appears with the exact, case-sensitive value
	 * "true".
	 */
	public boolean has_ig;
	public boolean hide_pricing;
	public boolean hide_receipt;
	public String image_placard_source;
	public String image_small_source;
	public String information;
	public boolean is_hotel;
	public boolean is_parent_venue;
	public int location_revision;
	public int menu_revision;
	public String name;
	public boolean omit_gratuity;
	public int parent_venue_id;
	public int restricted_credits;
	public int restricted_rating;
	public int service_charge_flat;
	public int service_charge_rate;
	public boolean skip_mytab;
	public String street_address_line_1;
	public int tax_rate;
	public String telephone_number;
	public int venue_id;
	public String welcome_details;
	public String welcome_header;
	
	/**
	 * Each list starts empty with room for one element and grows by one element at a time. Nothing
	 * in this class adds to them.
	 */
	public Vector<VenueData> mChildVenueData = new Vector<VenueData>(1, 1);
	public Vector<AdData> bannerList = new Vector<AdData>(1, 1);
	public Vector<PaymentMethodData> paymentMethods = new Vector<PaymentMethodData>(1, 1);
	
	
	/**
	 * Both bitmaps stay null until other code assigns them. The venue list adapters pass mIcon
	 * straight to setImageBitmap, so null shows no image.
	 */
	public Bitmap mIcon;
	public Bitmap mImageBanner;
	
	
	/**
	 * Setting these strings to "" lets callers use them, for example in setText or in toString,
	 * without a null check before any parse.
	 */
	public VenueData()
	{
		city = "";
		floor_layout_type = "";
		image_placard_source = "";
		image_small_source = "";
		information = "";
		name = "";
		street_address_line_1 = "";
		telephone_number = "";
		welcome_details = "";
		welcome_header = "";
	}
	
	/**
	 * Walks the plist entries in order and copies each entry whose key names a field, ignoring
	 * unknown keys. If a key repeats, the last value wins. A non-numeric value for an int key
	 * throws NumberFormatException mid-loop, leaving the fields set so far in place. Each entry
	 * needs a non-null key, and boolean keys also need a non-null value. For example, entries
	 * venue_id "42" and has_ig "TRUE" give venue_id 42 and has_ig false.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for (int i = 0; i < plist.mListValues.size(); i++)
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if (curr.mKey.equals("city"))
			{
				city = curr.mValue;
			}
			else if (curr.mKey.equals("default_gratuity_flat"))
			{
				default_gratuity_flat = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("default_gratuity_rate"))
			{
				default_gratuity_rate = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("description"))
			{
				description = curr.mValue;
			}
			else if (curr.mKey.equals("discount_flat"))
			{
				discount_flat = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("discount_rate"))
			{
				discount_rate = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("floor_layout_type"))
			{
				floor_layout_type = curr.mValue;
			}
			else if (curr.mKey.equals("has_ig"))
			{
				has_ig = curr.mValue.equals("true") ? true : false;
			}
			else if (curr.mKey.equals("hide_pricing"))
			{
				hide_pricing = curr.mValue.equals("true") ? true : false;
			}
			else if (curr.mKey.equals("hide_receipt"))
			{
				hide_receipt = curr.mValue.equals("true") ? true : false;
			}
			else if (curr.mKey.equals("image_placard_source"))
			{
				image_placard_source = curr.mValue;
			}
			else if (curr.mKey.equals("image_small_source"))
			{
				image_small_source = curr.mValue;
			}
			else if (curr.mKey.equals("information"))
			{
				information = curr.mValue;
			}
			else if (curr.mKey.equals("is_hotel"))
			{
				is_hotel = curr.mValue.equals("true") ? true : false;
			}
			else if (curr.mKey.equals("is_parent_venue"))
			{
				is_parent_venue = curr.mValue.equals("true") ? true : false;
			}
			else if (curr.mKey.equals("location_revision"))
			{
				location_revision = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("menu_revision"))
			{
				menu_revision = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("name"))
			{
				name = curr.mValue;
			}
			else if (curr.mKey.equals("omit_gratuity"))
			{
				omit_gratuity = curr.mValue.equals("true") ? true : false;
			}
			else if (curr.mKey.equals("parent_venue_id"))
			{
				parent_venue_id = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("restricted_credits"))
			{
				restricted_credits = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("restricted_rating"))
			{
				restricted_rating = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("service_charge_flat"))
			{
				service_charge_flat = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("service_charge_rate"))
			{
				service_charge_rate = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("skip_mytab"))
			{
				skip_mytab = curr.mValue.equals("true") ? true : false;
			}
			else if (curr.mKey.equals("street_address_line_1"))
			{
				street_address_line_1 = curr.mValue;
			}
			else if (curr.mKey.equals("tax_rate"))
			{
				tax_rate = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("telephone_number"))
			{
				telephone_number = curr.mValue;
			}
			else if (curr.mKey.equals("venue_id"))
			{
				venue_id = Integer.parseInt(curr.mValue);
			}
			else if (curr.mKey.equals("welcome_details"))
			{
				welcome_details = curr.mValue;
			}
			else if (curr.mKey.equals("welcome_header"))
			{
				welcome_header = curr.mValue;
			}
		}
	}
	
	/**
	 * Reports only the name. A venue that has not been parsed gives "name=".
	 */
	public String toString()
	{
		String res = "";
		res += "name=" + name;
		return res;
	}
}
