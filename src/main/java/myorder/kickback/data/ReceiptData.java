/*
 * Holds one order receipt. parseDataFromPlist copies the dictionary's pairs into the fields, then
 * builds a ReceiptItemData for each child of the "items" node. The money and count fields are
 * ints, and an empty value is read as 0.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

import java.util.Vector;

public class ReceiptData {

	public String confirmation_code = "";
	public String fulfilled_at = "";
	/**
	 * gratuity, tax, total and the monetary_ fields keep the int taken straight from the
	 * dictionary, with no scaling here.
	 */
	public int gratuity;
	public String location = "";
	public String location1 = "";
	public String location2 = "";
	public String name = "";
	public String order_date = "";
	public String phone_number = "";
	public String status = "";
	public int tax;
	public int total;
	public int venue_id;
	public String venue_image_source = "";
	public String venue_name = "";
	public int monetary_restricted_credits;
	public int monetary_open_credits;
	public int monetary_service_charge;
    public int monetary_discount;
	public Bitmap mVenueBitmap;
	
	/**
	 * Only parseDataFromPlist fills this, and it only appends, so parsing the same object twice
	 * adds the items twice.
	 */
	public Vector<ReceiptItemData> mOrderItemData = new Vector<ReceiptItemData>(1,1);
	
	/**
	 * Each numeric key is checked for length first, so an empty string gives 0 instead of a
	 * NumberFormatException, while text such as "12.50" still throws. For example, tax "" gives 0
	 * and total "1500" gives 1500. String fields keep the raw text, and unknown keys are skipped.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("confirmation_code") )
				confirmation_code = curr.mValue;
			else
			if( curr.mKey.equals("fulfilled_at") )
				fulfilled_at = curr.mValue;
			else
			if( curr.mKey.equals("gratuity") )
				gratuity = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else
			if( curr.mKey.equals("location") )
				location = curr.mValue;
			else
			if( curr.mKey.equals("location1") )
				location1 = curr.mValue;
			else
			if( curr.mKey.equals("location2") )
				location2 = curr.mValue;
			else
			if( curr.mKey.equals("monetary_discount") )
                monetary_discount = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else
			if( curr.mKey.equals("monetary_open_credits") )				
				monetary_open_credits = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else
			if( curr.mKey.equals("monetary_restricted_credits") )
				monetary_restricted_credits = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else
			if( curr.mKey.equals("monetary_service_charge") )
				monetary_service_charge = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else						
			if( curr.mKey.equals("name") )
				name = curr.mValue;
			else
			if( curr.mKey.equals("order_date") )
				order_date = curr.mValue;
			else
			if( curr.mKey.equals("phone_number") )
				phone_number = curr.mValue;
			else
			if( curr.mKey.equals("status") )
				status = curr.mValue;
			else
			if( curr.mKey.equals("tax") )
				tax = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else
			if( curr.mKey.equals("total") )
				total = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else
			if( curr.mKey.equals("venue_id") )
				venue_id = curr.mValue.length() > 0 ? Integer.parseInt(curr.mValue) : 0;
			else
			if( curr.mKey.equals("venue_image_source") )
				venue_image_source = curr.mValue;
			else
			if( curr.mKey.equals("venue_name") )
				venue_name = curr.mValue;				
		}
		
		// If the plist has no "items" child this is null and the receipt has no items.
		PlistElement rootOrderItem = plist.getObjectFromArray("items");
		// The null test sits in the loop condition, so a missing items node skips the loop. Each
		// child is parsed on its own and appended in the node's order.
		for( int j=0; rootOrderItem != null && j<rootOrderItem.mArray.size(); j++ )
		{
			PlistElement currItems = rootOrderItem.mArray.elementAt(j);
			ReceiptItemData item = new ReceiptItemData();
			item.parseDataFromPlist(currItems);
			mOrderItemData.add(item);					
		}
	}
}
