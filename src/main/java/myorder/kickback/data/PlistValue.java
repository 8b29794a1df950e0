/*
 * Holds one key and its text value from a parsed property list dictionary.
 */
package myorder.kickback.data;

public class PlistValue {
	public String mKey = "";
	public String mValue = "";
	
	public PlistValue( String key, String value )
	{
		mKey = key;
		mValue = value;
	}
	
	public String toString() {
		return mKey + " <> " + mValue;
	}
}
