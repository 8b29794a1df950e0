/*
 * Sends a request to reset this device's UDID and reports the result to a listener. run() posts
 * with no body and logs the raw reply string without parsing it.
 */
package myorder.kickback.thread;

import android.content.Context;
import android.util.Log;

import myorder.kickback.HttpFunctions;
import myorder.kickback.data.SharedData;

public class ResetUDIDThread extends Thread
{
	public static interface ResetUDIDThreadInterface
	{
		public void onResetUDIDThreadReturn(boolean isSuccess, String message);
	}

	private final String TAG = "ResetUDIDThread";
	
	private ResetUDIDThreadInterface mResetUDIDThreadInterface;
	private Context mContext;

	public ResetUDIDThread(ResetUDIDThreadInterface listener, Context ctx)
	{
		mResetUDIDThreadInterface = listener;
		mContext = ctx;
	}
	
	@Override
	public void run()
	{
		super.run();
		
		boolean isSuccess = false;
		String msg ="Failed to load data";
		try
		{
			String url = "https://service.example/customer_administration/reset_udid?security_key=YOUR_SECURITY_KEY&v=2.4.1&udid="+SharedData.msDeviceId;
			String res = HttpFunctions.getPOSTResponseString(url, null);
			Log.d(TAG, res);
			// Success here means only that the request returned without throwing, since the reply
			// content is not checked.
			isSuccess = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		mResetUDIDThreadInterface.onResetUDIDThreadReturn(isSuccess, msg);
	}

}
