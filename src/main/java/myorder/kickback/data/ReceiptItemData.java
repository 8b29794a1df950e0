/*
 * Holds one line of a receipt; ReceiptData builds one for each child of its items node.
 */
package myorder.kickback.data;

public class ReceiptItemData {

	public String item_name = "";
	public String monetary_value = "";
	public String quantity = "";
	public String special_instructions = "";
	
	/**
	 * Keeps every value, including monetary_value and quantity, as raw text, so no parsing can
	 * fail here.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("item_name") )
				item_name = curr.mValue;
			else
			if( curr.mKey.equals("monetary_value") )
				monetary_value = curr.mValue;
			else
			if( curr.mKey.equals("quantity") )
				quantity = curr.mValue;
			else
			if( curr.mKey.equals("special_instructions") )
				special_instructions = curr.mValue;
		}
	}
}
