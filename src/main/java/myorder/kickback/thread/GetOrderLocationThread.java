/*
 * Loads one venue's location plist on a worker thread and gives the parsed result to a listener.
 * run() first looks up the venue's stored row. If the row's location revision matches the venue's
 * current revision and it holds non-empty location bytes, those bytes are reused; otherwise they
 * are fetched by POST. The bytes pass through a temp file into the plist parser and become an
 * OrderLocationData, which goes to the listener. Only then is the row saved with the current
 * revision. An exception before the callback makes the listener receive null, and the row is left
 * unsaved.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.util.Log;

import myorder.kickback.Database;
import myorder.kickback.HttpFunctions;
import myorder.kickback.Utils;
import myorder.kickback.data.DBVenueData;
import myorder.kickback.data.OrderLocationData;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class GetOrderLocationThread extends Thread {

	final private String TAG = "GetOrderLocationThread";
	final private String TEMP_FILE = SharedData.ROOT_PATH + "temp.plist";
	private GetOrderLocationThreadInterface mGetOrderLocationThreadInterface;
	private Database mDatabase;
	private Context mContext;
	private VenueData mVenue;
	private DBVenueData mDBVenueData;
	
	public GetOrderLocationThread(GetOrderLocationThreadInterface listener, Context context, VenueData venue) {
		mGetOrderLocationThreadInterface = listener;
		mContext = context;
		mVenue = venue;
		mDatabase = Database.GetDatabase(context);
	}
	
	@Override
	public void run() {
		super.run();
		try {
			// With no stored row, a fresh DBVenueData starts at revision 0, so the cache check
			// below cannot match unless the venue's own revision is 0. The save step at the end
			// treats an mVenueId of 0 as a row not yet stored.
			mDBVenueData = mDatabase.fetchVenueData(mVenue.venue_id);
			if (mDBVenueData == null)
			{
				mDBVenueData = new DBVenueData();
				mDBVenueData.mLocationRevision = 0;
			}
			
			InputSource is = null;
			// A cache hit needs both conditions. For example, stored revision 3 against current
			// revision 4 forces a download even when location bytes are present.
			if (mDBVenueData.mLocationRevision == mVenue.location_revision
					&& mDBVenueData.mLocation != null && mDBVenueData.mLocation.length > 0)
			{
				Log.d(TAG, "getLocation load from database");
			}
			else
			{
				String url = "https://orders.example/venue/location?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId + "&venue_id=" + mVenue.venue_id;
				// If this yields null, no temp file is written and the parser is handed a null
				// source.
				mDBVenueData.mLocation = HttpFunctions.getPOSTBodyResponseByte(url, null);
				Log.d(TAG, "getLocation load from server");
			}
			
			if (mDBVenueData.mLocation != null)
			{
				// The bytes are written to disk and reopened as an InputSource. If the write
				// fails, is stays null.
				if (Utils.writeBytesToFile(mDBVenueData.mLocation, TEMP_FILE))
					is = Utils.getInputSourceFile(TEMP_FILE);
			}
			
			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	

			PlistElement dic = xmlDataParser.getResult();
			Log.d(TAG, dic.toString());
			
			OrderLocationData orderLocationData = new OrderLocationData();
			orderLocationData.parseDataFromPlist(dic);
			
			// The listener runs on this worker thread, before the revision and bytes are saved.
			mGetOrderLocationThreadInterface.onGetOrderLocationThreadReturn(orderLocationData);
			
			// The revision is stamped only after a reply parsed successfully, so bytes that failed
			// to parse are never stored as current.
			mDBVenueData.mLocationRevision = mVenue.location_revision;
			// An mVenueId of 0 marks a row not yet in the database: it gets the venue id and is
			// inserted. Any other value updates the existing row.
			if (mDBVenueData.mVenueId == 0)
			{
				mDBVenueData.mVenueId = mVenue.venue_id;
				mDatabase.insertVenueData(mDBVenueData);
			}
			else
				mDatabase.updateVenueData(mDBVenueData);
		}
		catch (Exception e) {
			e.printStackTrace();
			mGetOrderLocationThreadInterface.onGetOrderLocationThreadReturn(null);
		}
	}
	
	public interface GetOrderLocationThreadInterface
	{
		public void onGetOrderLocationThreadReturn(OrderLocationData orderLocationData);
	}
}
