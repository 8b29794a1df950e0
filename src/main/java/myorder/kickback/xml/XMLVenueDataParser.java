/*
 * Fills a RegistrationResultData from a flat plist-style response of alternating key and string or
 * integer elements. StartElement records the open element and clears the key or value buffer.
 * Characters appends text to that buffer, and EndElement stores the value in the field whose name
 * matches the last key. Unknown keys are ignored, and EndDocument marks the response successful.
 */
package myorder.kickback.xml;

import myorder.kickback.data.RegistrationResultData;

import org.xml.sax.Attributes;

public class XMLVenueDataParser extends XMLResponseParserAbstract {

	private String					mCurrElement	= "";
	private String					mKeyArray		= "";
	private String					mKey			= "";
	private String					mString			= "";
	/**
	 * One instance per parser, filled in place and handed out as is by getRegistrationResultData.
	 */
	private RegistrationResultData	mURLCacheData	= new RegistrationResultData();

	public XMLVenueDataParser() {

	}

	@Override
	public void Characters(String value) {
		// Text may come in several chunks for one element, so it is concatenated; StartElement
		// empties the buffer.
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
		// Checks the element opened last. Since every EndElement resets it to "", only a value
		// whose start is followed directly by its own end tag is saved. For example,
		// <key>vault_id</key><integer>7</integer> sets vault_id to "7", and a later duplicate key
		// overwrites it.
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
		// Clearing it keeps whitespace between elements out of the key and value buffers.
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
