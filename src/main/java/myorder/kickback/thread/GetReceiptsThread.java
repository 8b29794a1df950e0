/*
 * Downloads this device's receipt list on a worker thread and passes it to a listener. run() posts
 * one request and parses the plist reply. Each dictionary in its "rows" array becomes a
 * ReceiptData, in server order, and the list is handed over. Any failure, including an
 * unsuccessful response, gives the listener null instead. An empty rows array yields an empty
 * list, not null.
 */
package myorder.kickback.thread;

import android.content.Context;

import java.util.Vector;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.ReceiptData;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class GetReceiptsThread extends Thread
{
	final private String TAG = "GetReceiptsThread";
	private GetReceiptsThreadInterface mGetReceiptsThreadInterface;
	private Context mContext;
	
	
	public GetReceiptsThread(GetReceiptsThreadInterface listener, Context context)
	{
		mGetReceiptsThreadInterface = listener;
		mContext = context;
	}
	
	@Override
	public void run()
	{
		super.run();
		try {
			String url = "https://orders.example/order/plist2?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId;
			
			InputSource is = HttpFunctions.getPOSTResponseInputSource(url, null);
			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			// An unsuccessful reply is turned into an exception so that it follows the same
			// null-callback path as network or parse errors.
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	
			
			PlistElement dic = xmlDataParser.getResult();
			
			Vector<ReceiptData> receiptResult = new Vector<ReceiptData>(1, 1);
			
			// A missing "rows" entry or a bad element throws, and the catch then reports null.
			PlistElement root = dic.getObjectFromArray("rows");
			for(int i = 0; i < root.mArray.size(); i++)
			{
				PlistElement currDict = root.mArray.elementAt(i);
				
				ReceiptData item = new ReceiptData();
				item.parseDataFromPlist(currDict);
				receiptResult.add(item);
			}
			
			// The listener is called on this worker thread.
			mGetReceiptsThreadInterface.onGetReceiptsThreadReturns(receiptResult);
		}
		catch (Exception e) {
			e.printStackTrace();
			mGetReceiptsThreadInterface.onGetReceiptsThreadReturns(null);
		}
		
	}
	
	public interface GetReceiptsThreadInterface
	{
		public void onGetReceiptsThreadReturns(Vector<ReceiptData> receiptList);
	}
}
