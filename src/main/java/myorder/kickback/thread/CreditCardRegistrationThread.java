/*
 * Registers a payment card in three dependent network steps on this thread. getHash fetches a
 * hash, key id and time from the order backend. registeringToBraintree sends the card with those
 * values to the payment gateway to add a vault customer. askCCRegistration reports the vault id
 * and last four digits back to the backend. Each step leaves its output in fields the next step
 * reads, so the calls must stay in this order. The listener then gets the outcome, a message, the
 * mask, the card type and the vault id, which is empty when the gateway returned none.
 */
package myorder.kickback.thread;

import android.util.Log;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.PlistValue;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class CreditCardRegistrationThread extends Thread {
	private final String TAG = "GetCommunityThread";
	 
	private CreditCardRegistrationThreadInterface mCreditCardRegistrationThreadInterface;
	private int mCustomerId;
	private String mCardType;
	private String mCardNumber;
	private String mExpire;
	private String mZipCode;

	public interface CreditCardRegistrationThreadInterface{
		public void onCreditCardRegistrationThreadReturn(boolean res, String message, String mCCMask, String mCardType, String mVaultId);
	}
	
	/**
	 * The card number must have at least four characters because its last four become mCCMask; a
	 * shorter or null number throws here, on the caller's thread.
	 */
	public CreditCardRegistrationThread(CreditCardRegistrationThreadInterface n, int customerId, String ccType, String ccNumber, String ccExpire, String ccZipCode){
		mCreditCardRegistrationThreadInterface = n;
		mCustomerId = customerId;
		mCardType = ccType;
		mCardNumber = ccNumber;
		mExpire = ccExpire;
		mZipCode = ccZipCode;
		mCCMask = mCardNumber.substring(mCardNumber.length() - 4);
	}
	
	public void run(){ 
		super.run();
		
		Log.d(TAG, "card=" + mCardType + ", ccmask=" + mCCMask + ", expire=" + mExpire + ", zipcode=" + mZipCode);

		//get hash value to do registration at braintree
		getHash();
		Log.d(TAG, "hash=" + hash + ", key_id=" + key_id + ", utc_time=" + utc_time);
		
		boolean res = false;
		
		// All three values must be non-empty, otherwise nothing reaches the gateway and the
		// listener gets res false with the fallback message.
		if (hash.length() > 0 && key_id.length() > 0 && utc_time.length() > 0){
			registeringToBraintree();
			//get response from braintree for registering credit card
			if (customer_vault_id.length() > 0){ 
				res = askCCRegistration();
				// On success any error_message stored by askCCRegistration is replaced by the
				// fixed success text.
				if (res){
					mMessage = "Your credit card has been securely saved";
				}
			} else {
				mMessage = responseText;
			}
		}

		// Covers every path that left mMessage empty, such as a failed getHash or a rejected
		// acknowledgement with no error_message.
		if (mMessage.length() <= 0)
			mMessage = "Failed to register credit card";

		mCreditCardRegistrationThreadInterface.onCreditCardRegistrationThreadReturn(res, mMessage, mCCMask, mCardType, customer_vault_id);
	}

	/**
	 * Sends every detail as a query parameter of a POST with no body; res is true only for a
	 * case-insensitive success status, and an error_message in the first package entry is stored
	 * in mMessage whatever the status.
	 */
	private boolean askCCRegistration(){
		boolean res = false;

		String url = "https://api.orders.example/customer/ack_cc_registration";
		
		url += "?customer_id=" + mCustomerId;
		url += "&vault_id=" + customer_vault_id;
		url += "&cc_mask=" + mCCMask;
		url += "&cc_type=" + mCardType;
		url += "&cc_zip=" + mZipCode;
		url += "&cc_exp=" + mExpire;
		
		Log.d(TAG, "askCCRegistration " + url);


		try {
			InputSource is = HttpFunctions.getPOSTResponseInputSource(url, null);

			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);

			xmlParser.Parse(is);

			if (!xmlDataParser.IsSuccessResponse())
				throw new Exception("Failed to load data");

			PlistElement result = xmlDataParser.getResult();

			PlistValue val = result.getObjectFromDict("status");
			if (val != null && val.mValue.equalsIgnoreCase("success")){
				res = true;
			}
			
			PlistElement pck = result.getObjectFromArray("package");
			if (pck != null && pck.mArray.size() > 0){
				PlistElement pckDict = pck.mArray.elementAt(0);
				val = pckDict.getObjectFromDict("error_message");
				if (val != null)
					mMessage = val.mValue;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return res;
	}
	
	/**
	 * The request leaves order_id and amount empty and asks for customer_vault=add_customer, with
	 * the card type and mask as merchant-defined fields 1 and 2. responseText and
	 * customer_vault_id stay empty if the reply is empty or the call throws.
	 */
	private void registeringToBraintree(){
		String url = "https://secure.braintreepaymentgateway.com/api/transact.php";
		
		url += "?ccnumber=" + mCardNumber; 
		url += "&ccexp=" + mExpire;
		url += "&key_id=" + key_id;
		url += "&order_id="; 
		url += "&amount=";
		url += "&time=" + utc_time;
		url += "&hash=" + hash;
		url += "&customer_vault=add_customer";
		url += "&merchant_defined_field_1="+ mCardType; 
		url += "&zip=" + mZipCode;
		url += "&merchant_defined_field_2="+ mCCMask;
		
		String res;
		try {
			res = HttpFunctions.getPOSTResponseString(url, null);
			
			if (res != null && res.length() > 0){
				responseText = getValueFromResponse(res, "responsetext");
				customer_vault_id = getValueFromResponse(res, "customer_vault_id");

			} 
			Log.d(TAG, "registeringToBraintree " + new String(res));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Searches for key anywhere in a query-string style reply, then takes the text from the next =
	 * up to the next & or the end. For response=1&responsetext=OK&customer_vault_id=77 and key
	 * customer_vault_id, startVal lands just past that key's =, no & follows, so the result is 77.
	 * A missing key gives an empty string.
	 */
	private String getValueFromResponse(String response, String key){
		int startIndex, endIndex;
		String val = "";
		
		startIndex = response.indexOf(key);
		
		if (startIndex >= 0){
			int startVal = response.indexOf("=", startIndex) + 1;
			endIndex = response.indexOf("&", startIndex);
			if (endIndex < 0)
				endIndex = response.length();
			
			val = response.substring(startVal, endIndex);
		}
		
		Log.d(TAG, "getValueFromResponse key=" + key + ", val=" + val);
		
		return val;
	}
	
	/**
	 * Shared between the steps of run; all start empty, so the checks in run treat a failed step
	 * as missing data.
	 */
	String hash = "";
	String key_id = "";
	String utc_time = "";	
	String responseText = "";
	String customer_vault_id = "";
	String mMessage = "";
	private String mCCMask;
	
	/**
	 * Expects the result's first array element to hold a dictionary as its own first element and
	 * copies hash, key_id and utc_time from it. Other keys are ignored and missing ones stay
	 * empty, as do all three on an unsuccessful or failed reply.
	 */
	private void getHash(){
		
		try {
			InputSource is = HttpFunctions.getPOSTResponseInputSource("https://api.orders.example/customer/init_cc_registration", null);

			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);

			xmlParser.Parse(is);

			if (xmlDataParser.IsSuccessResponse()){
				
				PlistElement result = xmlDataParser.getResult();
				Log.d(TAG, result.toString());

				PlistElement pack = result.mArray.elementAt(0);
				PlistElement dict = pack.mArray.elementAt(0);
				
				for (int i = 0; i < dict.mListValues.size(); i++){
					PlistValue curr = dict.mListValues.elementAt(i);
					
					if (curr.mKey.equals("hash")){
						hash = curr.mValue;
					} else if (curr.mKey.equals("key_id")) {
						key_id = curr.mValue;
					} else if (curr.mKey.equals("utc_time")) {
						utc_time = curr.mValue;
					}
				}
			} 			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
