/*
 * Downloads the venue list on a worker thread and reports it to a listener. run() posts one
 * request and parses the plist reply. It then steps down three levels, taking the first element at
 * each, to reach the venue record, which Utils.getVenueFromBigArrayPList converts into VenueData
 * objects. The second callback argument is null in both the success and the failure call. On any
 * exception, including an unsuccessful reply, the first argument is null too.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import myorder.kickback.HttpFunctions;
import myorder.kickback.Utils;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class GetVenueThread extends Thread {
	
	final private String TAG = "GetVenueThread";
	private GetVenueThreadInterface mGetVenueThreadInterface;
	private Context mContext;
	
	public GetVenueThread(GetVenueThreadInterface listener, Context context) {
		mGetVenueThreadInterface = listener;
		mContext = context;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			String url = "https://orders.example/venue/plist3?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId;
			
			InputSource is = HttpFunctions.getPOSTResponseInputSource(url, null);
			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");		
			
			PlistElement dic = xmlDataParser.getResult();
			
			// Each level takes element 0. An empty array at any level throws, and the catch turns
			// that into the null callback.
			PlistElement pack = dic.mArray.elementAt(0);
			PlistElement venus_record_dict = pack.mArray.elementAt(0);
			PlistElement venus_record = venus_record_dict.mArray.elementAt(0);
			
			Log.d(TAG, venus_record.toString());
			
			// The listener runs on this worker thread.
			mGetVenueThreadInterface.onGetVenueThreadReturn(Utils.getVenueFromBigArrayPList(venus_record), null);
		}
		catch (Exception e) {
			e.printStackTrace();
			mGetVenueThreadInterface.onGetVenueThreadReturn(null, null);
		}
		
	}
	
	public interface GetVenueThreadInterface {
		public void onGetVenueThreadReturn(Vector<VenueData> data, String venue);
	}

}
