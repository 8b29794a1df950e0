/*
 * Registers a customer with the remote service on a background thread and reports the outcome to a
 * listener. The constructor stores the form values. run() builds an XML body from them plus device
 * details, posts it, and parses the reply through XMLResponseParser into an
 * XMLRegistrationDataParser. It then hands the parsed registration data to the listener, and any
 * failure, including an unsuccessful response, is reported as a null result.
 */
package myorder.kickback.thread;

import android.os.Build;
import android.text.TextUtils;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.RegistrationResultData;
import myorder.kickback.data.SharedData;
import myorder.kickback.xml.XMLRegistrationDataParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class RegisterThread extends Thread
{
	/**
	 * Called from run(), so once the thread is started it executes on this worker thread rather
	 * than the main thread. The result is null when registration failed.
	 */
	public static interface RegisterThreadInterface
	{
		public void onRegisterThreadReturn(RegistrationResultData result);
	}

	private RegisterThreadInterface mRegisterThreadInterface;
	private String mPhone;
	private String mFullname;
	private String mPIN;
	private String mDOB;
	private String mCarrier;
	
	public RegisterThread(
			RegisterThreadInterface listener,
			String phone,
			String fullname,
			String pin,
			String dob,
			String carrierName)
	{
		mRegisterThreadInterface = listener;
		mPhone = phone;
		mFullname = fullname;
		mPIN = pin;
		mDOB = dob;
		mCarrier = carrierName;
	}
	
	@Override
	public void run()
	{
		super.run();
		try
		{	
			String url = "https://service.example/customer/register4?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid="+SharedData.msDeviceId;
			String request = "<xml>";

			// String.valueOf turns a null field into the text "null", and htmlEncode escapes
			// markup, so a value such as "A&B" is sent as "A&amp;B".
			request += 	"<pin>" + TextUtils.htmlEncode(String.valueOf(mPIN)) + "</pin>";
			request += 	"<dob>" + TextUtils.htmlEncode(String.valueOf(mDOB)) + "</dob>";
			request += 	"<full_name>" + TextUtils.htmlEncode(String.valueOf(mFullname)) + "</full_name>";
			request += 	"<telephone>" + TextUtils.htmlEncode(String.valueOf(mPhone)) + "</telephone>";
			request += 	"<make>" + "Android" + "</make>";
			request += 	"<carrier>" + TextUtils.htmlEncode(String.valueOf(mCarrier)) + "</carrier>";
			request += 	"<model>" + Build.MODEL + "</model>";
			request += 	"<os>" + Build.VERSION.RELEASE + "</os>";
			request += 	"<device_token>" + SharedData.msDeviceId + "</device_token>";

			request += "</xml>";
			
			InputSource is = HttpFunctions.DoHttpPostResponse(url, request);
			
			XMLRegistrationDataParser xmlDataParser = new XMLRegistrationDataParser();			
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			// An unsuccessful response is turned into an exception so it shares the catch path
			// with network and parse errors.
			if(xmlDataParser.IsSuccessResponse() == false)
				throw new Exception("Failed to load data");
			
			mRegisterThreadInterface.onRegisterThreadReturn(xmlDataParser.getRegistrationResultData());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			mRegisterThreadInterface.onRegisterThreadReturn(null);
		}
	}
}
