/*
 * Asks the service to remove a customer's stored credit card registration and reports true or
 * false to a listener. run() posts to a URL carrying the customer id with no body and parses the
 * plist-style reply. The call counts as successful only when the parsed dict has a status value
 * equal to "success", ignoring case.
 */
package myorder.kickback.thread;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.PlistValue;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class RemoveCreditCardRegistrationThread extends Thread
{
	public static interface RemoveCreditCardRegistrationThreadInterface
	{
		public void onRemoveCreditCardRegistrationThreadReturn(boolean isSuccess);
	}

	private final String TAG = "RemoveCreditCardRegistrationThread";
	
	private RemoveCreditCardRegistrationThreadInterface mRemoveCreditCardRegistrationThreadInterface;
	private int mCustomerId;
	
	public RemoveCreditCardRegistrationThread(
			RemoveCreditCardRegistrationThreadInterface listener,
			int CustomerId)
	{
		mRemoveCreditCardRegistrationThreadInterface = listener;
		mCustomerId = CustomerId;
	}
	
	@Override
	public void run()
	{
		super.run();
		
		// Starts false so that an exception, a missing status or any other status value reports
		// failure. The listener is called once, after the try block, on every path.
		boolean res = false;
		
		try
		{
			String url = "https://service.example/customer/remove_cc_registration?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid="+SharedData.msDeviceId + "&customer_id=" + mCustomerId;

			InputSource is = HttpFunctions.getPOSTResponseInputSource(url, null);
			
			XMLPlistParser xmlDataParser = new XMLPlistParser();			
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(xmlDataParser.IsSuccessResponse() == false)
				throw new Exception("Failed to load data");
			
			//check status
			PlistValue val = xmlDataParser.getResult().getObjectFromDict("status");
			if(val != null)
			{
				if(val.mValue.equalsIgnoreCase("success"))
				{
					res = true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		mRemoveCreditCardRegistrationThreadInterface.onRemoveCreditCardRegistrationThreadReturn(res);
	}
}
