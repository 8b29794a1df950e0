/*
 * Holds one payment method's id and name, filled from a parsed dictionary.
 */
package myorder.kickback.data;

public class PaymentMethodData {
	public int payment_method_id;
	public String payment_method_name = "";
	
	/**
	 * Reads only the two known keys and ignores the rest. An empty or non-numeric
	 * payment_method_id throws NumberFormatException.
	 */
	public void parseDataFromPlist(PlistElement plist)
	{
		for( int i=0; i<plist.mListValues.size(); i++ )
		{
			PlistValue curr = plist.mListValues.elementAt(i);
			if( curr.mKey.equals("payment_method_name") )
				payment_method_name = curr.mValue;
			else
			if( curr.mKey.equals("payment_method_id") )
				payment_method_id = Integer.parseInt(curr.mValue);			
		}
	}		

	public String toString()
	{		
		String res = "";
		res += "payment_method_id=" + payment_method_id;
		res += ", payment_method_name=" + payment_method_name;	
		return res;
	}
}
