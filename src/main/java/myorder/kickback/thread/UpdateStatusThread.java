/*
 * Posts a status text tied to a venue and tells a listener whether the service accepted it. run()
 * sends the escaped status and the venue id as an XML body and parses the plist reply. It reports
 * true only when the reply's status reads "success" ignoring case, and reports false for
 * exceptions and unsuccessful responses.
 */
package myorder.kickback.thread;

import android.text.TextUtils;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.PlistValue;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class UpdateStatusThread extends Thread
{
	public static interface UpdateStatusThreadInterface
	{
		public void onUpdateStatusThreadReturn(boolean isSuccess);
	}

	private final String TAG = "UpdateStatusThread";
	private UpdateStatusThreadInterface mUpdateStatusThreadInterface;
	private String mStatus;
	private int mVenueId;

	public UpdateStatusThread(UpdateStatusThreadInterface listener, String status, int venueId)
	{
		mUpdateStatusThreadInterface = listener;
		mStatus = status;
		mVenueId = venueId;
	}
	
	@Override
	public void run()
	{
		super.run();
		boolean success = false;
		try
		{	
			String url = "https://service.example/customer/status_update?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid="+SharedData.msDeviceId;

			// A null status is sent as the text "null", and characters such as < and & are escaped
			// to entities inside the status element.
			String data = "<xml><status>"+TextUtils.htmlEncode(String.valueOf(mStatus))+"</status><venue_id>"+mVenueId+"</venue_id></xml>";
			InputSource is = HttpFunctions.DoHttpPostResponse(url, data);
			XMLPlistParser xmlDataParser = new XMLPlistParser();			
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(xmlDataParser.IsSuccessResponse() == false)
				throw new Exception("Failed to load data");
			
			// This "status" is the reply's result field, not the status text that was sent.
			PlistValue val = xmlDataParser.getResult().getObjectFromDict("status");
			if(val != null)
			{
				if(val.mValue.equalsIgnoreCase("success")){
					success = true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		mUpdateStatusThreadInterface.onUpdateStatusThreadReturn(success);
	}

}
