/*
 * Holds a customer's profile, filled from a parsed dictionary by parseDataFromPlist, plus a
 * receipts list and a bitmap slot that the parser leaves alone. OrderCalculationData reads
 * open_credit_balance from the copy kept in SharedData.msCustomerData.
 */
package myorder.kickback.data;

import android.graphics.Bitmap;

import java.util.Vector;

public class CustomerData {

	@SuppressWarnings("unused")
	private final String TAG = "CustomerData";
	
	public int customer_id;
	public String cc_mask = "";
	public String cc_type = "";
	public String customer_status = "";
	public String full_name = "";
	public boolean has_facebook; //^(@"true", @"false")
	public String image_profile_path = "";
	public String image_source = "";
	public int image_source_revision;
	/**
	 * OrderCalculationData.calculate divides this by 100 to get the open credit applied to an
	 * order, so 250 here becomes 2.5.
	 */
	public int open_credit_balance;
	public int open_rating;
	public int point_balance;
	public boolean see_all_auth_venues; //^(@"true", @"false")
	public String vault_id = "";
	public Bitmap mBitmap;
	
	/**
	 * Starts empty with capacity 1 and grows by 1; parseDataFromPlist never adds to it.
	 */
	public Vector<ReceiptData> mReceipts = new Vector<ReceiptData>(1,1);
	
	/**
	 * Copies each recognised key from the dictionary's pairs into its field, and the last
	 * occurrence of a key wins. The two flags become true only for the exact string "true", so
	 * "TRUE" or "1" give false. Numeric keys go through Integer.parseInt and throw
	 * NumberFormatException on empty or non-numeric text.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("cc_mask") )
				cc_mask = curr.mValue;
			else
			if( curr.mKey.equals("cc_type") )
				cc_type = curr.mValue;
			else
			if( curr.mKey.equals("customer_id") )
				customer_id = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("customer_status") )
				customer_status = curr.mValue;
			else
			if( curr.mKey.equals("full_name") )
				full_name = curr.mValue;
			else
			if( curr.mKey.equals("has_facebook") )
				has_facebook = curr.mValue.equals("true");
			else
			if( curr.mKey.equals("image_profile_path") )
				image_profile_path = curr.mValue;
			else
			if( curr.mKey.equals("image_source") )
				image_source = curr.mValue;
			else
			if( curr.mKey.equals("image_source_revision") )
				image_source_revision = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("open_credit_balance") )
				open_credit_balance = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("customer_id") )
				customer_id = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("open_rating") )
				open_rating = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("point_balance") )
				point_balance = Integer.parseInt(curr.mValue);
			else
			if( curr.mKey.equals("see_all_auth_venues") )				
				see_all_auth_venues = curr.mValue.equals("true");
			else
			if( curr.mKey.equals("vault_id") )
				vault_id = curr.mValue;
			
		}
	}	
}
