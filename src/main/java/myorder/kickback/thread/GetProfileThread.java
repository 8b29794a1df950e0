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
	private GetProfileThreadInterface mRegisterThreadInterface;
	private Context mContext;
	private boolean mWithVenues;
	private MyLocationManager mMyLocationManager;
	
	public GetProfileThread(GetProfileThreadInterface registerThreadInterface, Context context, boolean withVenues, MyLocationManager locationManager) {
		mRegisterThreadInterface = registerThreadInterface;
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
				
				Location loc = null;
				if (mMyLocationManager != null)
					loc = mMyLocationManager.GetLastLocation();
				if (loc == null && mMyLocationManager != null)
					loc = mMyLocationManager.GetLocation();
				if (loc != null)
					url += "&lat=" + loc.getLatitude() + "&lng=" + loc.getLongitude(); 
				
				is = HttpFunctions.getPOSTResponseInputSource(url, null);
			}

			XMLPlistParser xmlPmpDataParser = new XMLPlistParser();
			XMLResponseParser xmlParser = new XMLResponseParser(xmlPmpDataParser);
			xmlParser.Parse(is);
			
			if(!xmlPmpDataParser.IsSuccessResponse()) //throw exception
				throw new Exception("Failed to load data");	

			PlistElement dic = xmlPmpDataParser.getResult();
			Log.d(TAG, dic.toString());
			
			PlistElement pack = dic.mArray.elementAt(0);
			PlistElement customer_dict = pack.mArray.elementAt(0);
			
			CustomerData customer = new CustomerData();
			customer.parseDataFromPlist(customer_dict);
			
			PlistElement venues_record = customer_dict.getObjectFromArray("venues_record");
			Vector<VenueData> venueList = Utils.getVenueFromBigArrayPList(venues_record);
			
			mRegisterThreadInterface.onGetProfileThreadReturn(customer, mWithVenues, venueList);
		}
		catch (Exception e) {
			e.printStackTrace();
			mRegisterThreadInterface.onGetProfileThreadReturn(null, mWithVenues, null);
		}
	}
	
	public interface GetProfileThreadInterface
	{
		public void onGetProfileThreadReturn(CustomerData customer, boolean withVenue, Vector<VenueData> venueList);
	}
	
}
