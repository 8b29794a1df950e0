/*
 * Sends gift credits from the current customer to another customer and reports success, the new
 * balance and any error text to a listener. run() builds an XML body from the message, the
 * sender's open credit balance, the receiver's id and the amount, posts it, and parses the plist
 * reply. Success comes from the top-level status value. The balance and error message come from
 * the first dict of the "package" array.
 */
package myorder.kickback.thread;

import android.text.TextUtils;
import android.util.Log;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.PlistValue;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class SendGiftCreditsThread extends Thread
{
	public static interface SendGiftCreditsThreadInterface
	{
		public void onSendGiftCreditsThreadReturn(boolean isSuccess, int newBalance, String errMessage);
	}

	private final String TAG = "UpdateStatusThread";
	private SendGiftCreditsThreadInterface mSendGiftCreditsThreadInterface;
	private String mMessage;
	private int mOpenCreditBalance;
	private int mReceivingCustomerId;
	private int mGiftAmount;
	
	public SendGiftCreditsThread(SendGiftCreditsThreadInterface listener,
			String message, int OpenCreditBalance, int reveivingCustomerId, int giftAmount)
	{
		mSendGiftCreditsThreadInterface = listener;
		mMessage = message;
		mOpenCreditBalance = OpenCreditBalance;
		mReceivingCustomerId = reveivingCustomerId;
		mGiftAmount = giftAmount;
	}
	
	@Override
	public void run()
	{
		super.run();
		boolean success = false;
		// Defaults reported when the reply lacks these fields or a step throws: a balance of 0 and
		// no error message.
		int newbalance = 0;
		String errMessage = null;
		
		try
		{
			String url = "https://service.example/customer/gift_credits_via_mobile?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid="+SharedData.msDeviceId;
			
			String data = "<xml>";
							data += "<msg_text>"+TextUtils.htmlEncode(String.valueOf(mMessage))+"</msg_text>";
							data += "<open_credit_balance>"+mOpenCreditBalance+"</open_credit_balance>";
							data += " <receiving_customer_id>"+mReceivingCustomerId+"</receiving_customer_id>";
							data += "<gift_amount>"+mGiftAmount+"</gift_amount>";
			data += "</xml>";
			
			Log.d(TAG, data);
			
			
			InputSource is = HttpFunctions.DoHttpPostResponse(url, data);
			XMLPlistParser xmlDataParser = new XMLPlistParser();			
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(xmlDataParser.IsSuccessResponse() == false)
				throw new Exception("Failed to load data");
			
			PlistElement result = xmlDataParser.getResult();
			PlistValue val = result.getObjectFromDict("status");
			
			if(val != null)
			{
				if(val.mValue.equalsIgnoreCase("success")){
					success = true;
				}
			}
			// Read independently of status, so a reply whose status is not success can still
			// supply a balance and an error message.
			PlistElement pck = result.getObjectFromArray("package");
			if(pck != null){
				Log.d(TAG, "pck not null");
				if(pck.mArray.size()>0){
					PlistElement e = pck.mArray.elementAt(0);
					val = e.getObjectFromDict("open_credit_balance");
					if(val != null){
						// A non-numeric balance throws NumberFormatException into the catch. In
						// that case success keeps whatever the status check set, the balance stays
						// 0, and errMessage stays null because it is read afterwards.
						newbalance = Integer.parseInt(val.mValue);
						Log.d(TAG, "got new balance "+newbalance);
					}
					val = e.getObjectFromDict("error_message");
					if(val != null){
						errMessage = val.mValue;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		mSendGiftCreditsThreadInterface.onSendGiftCreditsThreadReturn(success, newbalance, errMessage);
	}

}
