/*
 * Fetches the community feed for a venue and filter on a background thread, optionally posting a
 * new customer status in the same request. The reply's first package entry supplies a
 * community_feed array, turned into CommunityData items in reply order, and a status_update flag.
 * When that flag is success, the posted status is copied into SharedData.msCustomerData. The
 * listener gets the list, possibly empty, or null when the request or parsing fails.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Vector;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.CommunityData;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.PlistValue;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class GetCommunityThread extends Thread {
	private final String TAG = "GetCommunityThread";
	 
	private GetCommunityThreadInterface mGetCommunityThreadInterface;
	private Context mContext;
	private String	mFilter;
	private int		mVenueId;
	private String	mStatus;

	public interface GetCommunityThreadInterface{
		public void onGetCommunityThreadReturn(Vector<CommunityData> venues);
	}
	
	public GetCommunityThread(GetCommunityThreadInterface n, Context ctx, int venueId, String filter, String status){
		mGetCommunityThreadInterface = n;
		mContext = ctx;
		mFilter = filter;
		mVenueId = venueId;
		mStatus = status;
	}
	
	public void run(){ 
		super.run();
		
		try {
			String url = "https://api.orders.example/customer/community_feed?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid=" + SharedData.msDeviceId 
					+ "&venue_id=" + mVenueId 
					+ "&filter=" + mFilter;

			//POST request with body
			InputSource is = null;
			// A non-empty status travels HTML-encoded in an XML body; otherwise the same URL is
			// posted without a body and no status is sent.
			if (mStatus != null && mStatus.length() > 0){

				Log.d(TAG, "Embed status");
				String body = "<xml><status>" + TextUtils.htmlEncode(mStatus) + "</status></xml>";				
				is = HttpFunctions.DoHttpPostResponse(url, body);
				
			} else {
				is = HttpFunctions.getPOSTResponseInputSource(url, null);
			} 

			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);

			xmlParser.Parse(is);


			if (!xmlDataParser.IsSuccessResponse())
				throw new Exception("Failed to load data");

			PlistElement result = xmlDataParser.getResult();
			Log.d(TAG, result.toString());

			// A missing package or community_feed, or an empty package array, throws and ends in
			// the null callback.
			PlistElement pack = result.getObjectFromArray("package");
			PlistElement community_dict = pack.mArray.elementAt(0);
			
			PlistElement community_feed = community_dict.getObjectFromArray("community_feed");
			Vector<CommunityData> messageList = new Vector<CommunityData>(1,1); 
			for (int i = 0; i < community_feed.mArray.size(); i++ ){
				PlistElement curr = null;
				curr = community_feed.mArray.elementAt(i);
				
				CommunityData venue = new CommunityData(); 
				venue.parseDataFromPlist(curr);

				messageList.add(venue);
				
				Log.d(TAG, "#" +i + " : " + venue.toString());
			}
			
			PlistValue statusUpdate = community_dict.getObjectFromDict("status_update");
			// This is an exact, case-sensitive match, and it stores mStatus as given rather than
			// its encoded form.
			if (statusUpdate != null && statusUpdate.mValue.equals("success")){
				Log.d(TAG, "Update status");
				SharedData.msCustomerData.customer_status = mStatus;
			}

			mGetCommunityThreadInterface.onGetCommunityThreadReturn(messageList);
		} catch (Exception e) {
			e.printStackTrace();
			mGetCommunityThreadInterface.onGetCommunityThreadReturn(null);
		}
	}
}
