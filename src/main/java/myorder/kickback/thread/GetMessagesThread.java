/*
 * Downloads the message list on a background thread, turns each entry of the reply's messages
 * array into a MessageData in reply order, and passes the list to the listener. Any network, parse
 * or shape failure, including a missing messages array, gives the listener null instead. So null
 * means failure, while an empty list means the reply held no messages.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.MessageData;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class GetMessagesThread extends Thread {
	private final String TAG = "GetMessagesThread";
	 
	private GetMessagesThreadInterface mGetMessagesThreadInterface;
	private Context mContext;

	public interface GetMessagesThreadInterface{
		public void onGetMessagesThreadReturn(Vector<MessageData> messages);
	}
	
	public GetMessagesThread(GetMessagesThreadInterface n, Context ctx){
		mGetMessagesThreadInterface = n;
		mContext = ctx;
	}
	
	public void run(){ 
		super.run();

		try {
			// No body is posted; the query string identifies the device through
			// SharedData.msDeviceId.
			InputSource is = HttpFunctions.getPOSTResponseInputSource("https://api.orders.example/message/list?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid=" + SharedData.msDeviceId, null);

			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);

			xmlParser.Parse(is);


			if (!xmlDataParser.IsSuccessResponse())
				throw new Exception("Failed to load data");

			PlistElement result = xmlDataParser.getResult();
			Log.d(TAG, result.toString());

			// The capacity starts at one and grows by one element at a time.
			Vector<MessageData> messageList = new Vector<MessageData>(1,1); 
			PlistElement venueList = result.getObjectFromArray("messages");
			for (int i = 0; i < venueList.mArray.size(); i++ ){
				PlistElement curr = null;
				curr = venueList.mArray.elementAt(i);
				
				MessageData venue = new MessageData(); 
				venue.parseDataFromPlist(curr);

				messageList.add(venue);
				
				Log.d(TAG, "#" +i + " : " + venue.toString());
			}


			mGetMessagesThreadInterface.onGetMessagesThreadReturn(messageList);
		} catch (Exception e) {
			e.printStackTrace();
			// null tells the listener the fetch failed, as distinct from an empty list.
			mGetMessagesThreadInterface.onGetMessagesThreadReturn(null);
		}
	}
}
