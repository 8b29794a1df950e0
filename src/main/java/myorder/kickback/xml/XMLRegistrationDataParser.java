/*
 * Fills one RegistrationResultData from a flat plist-style response, where each key element is
 * followed by a string or integer value. Characters appends text to the open key or value, and
 * StartElement clears the matching buffer first. EndElement copies the finished value into the
 * field named by the last key read. Keys with no matching field are dropped, and EndDocument marks
 * the response successful.
 */
package myorder.kickback.xml;

import myorder.kickback.data.RegistrationResultData;

import org.xml.sax.Attributes;

public class XMLRegistrationDataParser extends XMLResponseParserAbstract {

	private String					mCurrElement	= "";
	private String					mKey			= "";
	private String					mString			= "";
	/**
	 * Created once per parser and filled in place; getRegistrationResultData returns this same
	 * instance.
	 */
	private RegistrationResultData	mURLCacheData	= new RegistrationResultData();

	public XMLRegistrationDataParser() {

	}

	@Override
	public void Characters(String value) {

		// SAX may deliver one text node in several chunks, so text is appended rather than
		// assigned.
		if (mCurrElement.equals("key"))
			mKey += value;
		else if (mCurrElement.equals("string") || mCurrElement.equals("integer")) {
			mString += value;
		}

	}

	@Override
	public void EndDocument() {
		mSuccessResponse = true;

	}

	@Override
	public void EndElement(String localName) {
		// Tests the element opened last, not localName. Since every EndElement clears
		// mCurrElement, a value is stored only when its closing tag comes right after its own
		// start. For example, <key>full_name</key><string>abc</string> sets full_name to "abc".
		if (mCurrElement.equals("string") || mCurrElement.equals("integer")) {
			if (mKey.equals("cc_mask")) {
				mURLCacheData.cc_mask = mString;
			} else if (mKey.equals("cc_type"))
				mURLCacheData.cc_type = mString;
			else if (mKey.equals("customer_id"))
				mURLCacheData.customer_id = mString;
			else if (mKey.equals("customer_status"))
				mURLCacheData.customer_status = mString;
			else if (mKey.equals("full_name"))
				mURLCacheData.full_name = mString;
			else if (mKey.equals("has_facebook"))
				mURLCacheData.has_facebook = mString;
			else if (mKey.equals("image_profile_path"))
				mURLCacheData.image_profile_path = mString;
			else if (mKey.equals("image_source"))
				mURLCacheData.image_source = mString;
			else if (mKey.equals("image_source_revision"))
				mURLCacheData.image_source_revision = mString;
			else if (mKey.equals("open_credit_balance"))
				mURLCacheData.open_credit_balance = mString;
			else if (mKey.equals("open_rating"))
				mURLCacheData.open_rating = mString;
			else if (mKey.equals("point_balance"))
				mURLCacheData.point_balance = mString;
			else if (mKey.equals("see_all_auth_venues"))
				mURLCacheData.see_all_auth_venues = mString;
			else if (mKey.equals("url_about"))
				mURLCacheData.url_about = mString;
			else if (mKey.equals("url_support"))
				mURLCacheData.url_support = mString;
			else if (mKey.equals("url_venue_locations"))
				mURLCacheData.url_venue_locations = mString;
			else if (mKey.equals("vault_id"))
				mURLCacheData.vault_id = mString;
			else if (mKey.equals("venues_record"))
				mURLCacheData.venues_record = mString;
			else if (mKey.equals("status"))
				mURLCacheData.status = mString;
		}
		// Resetting here also stops whitespace between tags from being appended to mKey or
		// mString.
		mCurrElement = "";

	}

	@Override
	public void StartDocument() {

	}

	@Override
	public void StartElement(String localName, Attributes atts) {
		mCurrElement = localName;
		if (mCurrElement.equals("key"))
			mKey = "";
		else if (mCurrElement.equals("string") || mCurrElement.equals("integer")) {
			mString = "";
		}
	}

	public RegistrationResultData getRegistrationResultData() {
		return mURLCacheData;
	}
}
