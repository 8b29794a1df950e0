/*
 * Fetches the customer profile on a worker thread, optionally with nearby venues, and reports it
 * to a listener. run() picks one of two POST requests based on mWithVenues; the venue request also
 * carries the device's coordinates when a location is available. The reply goes through the plist
 * parser. The customer dictionary is taken from the first element of the first element of the
 * root, and both CustomerData and the venue list are built from it. On any exception, the listener
 * gets null for the customer and the venues, with mWithVenues passed back unchanged.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.Vector;

import myorder.kickback.HttpFunctions;
import myorder.kickback.Utils;
import myorder.kickback.data.CustomerData;
import myorder.kickback.data.PlistElement;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.tools.MyLocationManager;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class GetProfileThread extends Thread {

	final private String TAG = "GetCustomerDetailThread";
	private GetProfileThreadInterface mGetProfileThreadInterface;
	private Context mContext;
	private boolean mWithVenues;
	private MyLocationManager mMyLocationManager;
	
	public GetProfileThread(GetProfileThreadInterface listener, Context context, boolean withVenues, MyLocationManager locationManager) {
		mGetProfileThreadInterface = listener;
		mContext = context;
		mWithVenues = withVenues;
		mMyLocationManager = locationManager;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			
			InputSource is;
			
			if (mWithVenues == false)
			{
				String url = "https://orders.example/customer/plist_no_venue?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId;
				
				is = HttpFunctions.getPOSTResponseInputSource(url, null);
			}
			else
			{
				String url = "https://orders.example/customer/plist3?security_key=SECURITY_KEY_PLACEHOLDER&v=2.4.1&udid=" + SharedData.msDeviceId + "&city=false";
				
				// Tries the last known location first and falls back to GetLocation(). With no
				// location manager or no fix, the request is sent without lat and lng.
				Location loc = null;
				if (mMyLocationManager != null)
					loc = mMyLocationManager.GetLastLocation();
				if (loc == null && mMyLocationManager != null)
					loc = mMyLocationManager.GetLocation();
				if (loc != null)
					url += "&lat=" + loc.getLatitude() + "&lng=" + loc.getLongitude(); 
				
				is = HttpFunctions.getPOSTResponseInputSource(url, null);
			}

			XMLPlistParser xmlDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(!xmlDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	

			PlistElement dic = xmlDataParser.getResult();
			Log.d(TAG, dic.toString());
			
			// elementAt throws when either array is empty, which lands in the catch and produces
			// the null callback.
			PlistElement pack = dic.mArray.elementAt(0);
			PlistElement customer_dict = pack.mArray.elementAt(0);
			
			CustomerData customer = new CustomerData();
			customer.parseDataFromPlist(customer_dict);
			
			// The venue list is built from the customer's venues_record entry in both modes, not
			// only when mWithVenues is true.
			PlistElement venues_record = customer_dict.getObjectFromArray("venues_record");
			Vector<VenueData> venueList = Utils.getVenueFromBigArrayPList(venues_record);
			
			// The listener runs on this worker thread.
			mGetProfileThreadInterface.onGetProfileThreadReturn(customer, mWithVenues, venueList);
		}
		catch (Exception e) {
			e.printStackTrace();
			mGetProfileThreadInterface.onGetProfileThreadReturn(null, mWithVenues, null);
		}
	}
	
	public interface GetProfileThreadInterface
	{
		public void onGetProfileThreadReturn(CustomerData customer, boolean withVenue, Vector<VenueData> venueList);
	}
	
}
