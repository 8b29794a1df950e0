/*
 * Posts a reply to an existing message and tells a listener whether the service accepted it. run()
 * wraps the escaped text and the id of the message being answered in an XML body, then parses the
 * plist reply. It sets success only when the reply's status reads "success" in any letter case.
 */
package myorder.kickback.thread;

import android.text.TextUtils;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.PlistValue;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class ReplyMessageThread extends Thread
{
	public static interface ReplyMessageThreadInterface
	{
		public void onReplyMessageThreadReturn(boolean isSuccess);
	}

	private final String TAG = "ReplyMessageThread";
	private ReplyMessageThreadInterface mReplyMessageThreadInterface;
	private String mMessage;
	private int mMessageId;

	public ReplyMessageThread(ReplyMessageThreadInterface listener, String message, int messageId)
	{
		mReplyMessageThreadInterface = listener;
		mMessage = message;
		mMessageId = messageId;
	}
	
	@Override
	public void run()
	{
		super.run();
		boolean success = false;
		try
		{	
			String url = "https://service.example/message/reply_to_message?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid="+SharedData.msDeviceId;
			// A null message is sent as the text "null". The id is an int, so it is concatenated
			// without escaping.
			String data = "<xml><msg_text>"+TextUtils.htmlEncode(String.valueOf(mMessage))+"</msg_text><reply_to_msg_id>"+mMessageId+"</reply_to_msg_id></xml>";
			InputSource is = HttpFunctions.DoHttpPostResponse(url, data);
			XMLPlistParser xmlDataParser = new XMLPlistParser();			
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			if(xmlDataParser.IsSuccessResponse() == false)
				throw new Exception("Failed to load data");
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
		
		// Reached on every path, including after a caught exception, so the listener gets false
		// unless the status check passed.
		mReplyMessageThreadInterface.onReplyMessageThreadReturn(success);
	}

}
