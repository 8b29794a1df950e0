/*
 * Updates the customer's profile picture, either from image bytes captured on the device or from a
 * Facebook picture URL. The constructor used picks the mode: the byte-array one sets mIsLocal true
 * and the URL one sets it false. run() builds a different XML body for each mode before posting
 * and parsing the plist reply. The listener receives the outcome, the status text, and whichever
 * of the photo bytes or URL was given, with the other one null.
 */
package myorder.kickback.thread;

import android.text.TextUtils;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.PlistValue;
import myorder.kickback.data.SharedData;
import myorder.kickback.tools.Base64;
import myorder.kickback.xml.XMLPlistParser;
import myorder.kickback.xml.XMLResponseParser;

import org.xml.sax.InputSource;

public class UploadPhotoThread extends Thread
{
	public static interface UploadPhotoThreadInterface
	{
		public void onUploadPhotoThreadReturn(boolean isSuccess, byte[] photoBinary, String facebookUrl, String message);
	}

	private UploadPhotoThreadInterface mUploadPhotoThreadInterface;
	private byte[] photoBinary;
	private String mFacebookUrl;
	private String mPath;
	
	/**
	 * Fixed at construction, and selects the camera or facebook request body in run().
	 */
	private boolean mIsLocal;
	
	public UploadPhotoThread(UploadPhotoThreadInterface listener, byte[] photo, String path)
	{
		mUploadPhotoThreadInterface = listener;
		photoBinary = photo;
		mPath = path;
		mIsLocal = true;
	}


	public UploadPhotoThread(UploadPhotoThreadInterface listener, String facebookUrl)
	{
		mUploadPhotoThreadInterface = listener;
		mFacebookUrl = facebookUrl;
		mIsLocal = false;
	}
	
	@Override
	public void run()
	{
		super.run();
		
		boolean isSuccess = false;
		String message = "Failed to load data";
		try
		{
			String url = "https://service.example/customer/picture_update?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid="+SharedData.msDeviceId;
			String request = null;
			if(mIsLocal)
			{
				request = "<xml>";			
				

				request += 	"<picture_type>" + "camera" + "</picture_type>";
				request += 	"<picture_path>" + TextUtils.htmlEncode(String.valueOf(mPath)) + "</picture_path>";
				// The size is the length of the raw bytes, not of the encoded text. A null photo
				// throws here and is reported as failure through the catch.
				request += 	"<picture_size>" + photoBinary.length + "</picture_size>";
				String enc =  Base64.encodeToString(photoBinary, false);
				request += 	"<picture_enc>" + enc + "</picture_enc>";				
				
				request += "</xml>";
				
			}
			else
			{
				request = "<xml>";
	
				request += 	"<picture_type>" + "facebook" + "</picture_type>";
				request += 	"<picture_path>" + TextUtils.htmlEncode(String.valueOf(mFacebookUrl)) + "</picture_path>";
				request += "</xml>";
			}
			
			InputSource is = HttpFunctions.DoHttpPostResponse(url, request);
			
			XMLPlistParser xmlDataParser = new XMLPlistParser();			
			XMLResponseParser xmlParser = new XMLResponseParser(xmlDataParser);
			xmlParser.Parse(is);
			
			if(xmlDataParser.IsSuccessResponse() == false)
				throw new Exception("Failed to load data");
			
			PlistValue val = xmlDataParser.getResult().getObjectFromDict("status");
			if(val != null)
			{
				// Any status value becomes the message, so a non-success status text reaches the
				// listener. Without a status, the default failure text stays.
				message = val.mValue;
				if(val.mValue.equalsIgnoreCase("success"))
					isSuccess = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		mUploadPhotoThreadInterface.onUploadPhotoThreadReturn(isSuccess, photoBinary, mFacebookUrl, message);
	}

}
