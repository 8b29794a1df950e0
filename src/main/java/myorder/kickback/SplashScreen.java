/*
 * Startup screen. It opens the database, creates the storage directory and sets up the udid. After
 * a 1.5-second delay it opens Kickback if the user has registered, or Registration if not, and
 * then finishes itself so it is not left on the back stack.
 */
package myorder.kickback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import myorder.kickback.data.SharedData;

public class SplashScreen extends BaseActivity {
	// ===========================================================
	// Methods
	// ===========================================================
	public int getLayoutXML() {
	     return R.layout.splashscreen;   
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Database.GetDatabase(mContext);
	    
		// A failure to create the directory is only logged; startup continues regardless.
		try {
			Utils.createDirectory(SharedData.ROOT_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Setup udid
		Setudid();
		
		// Any positive registration flag counts as registered; zero or a negative value sends the
		// user to registration.
		if (SharedData.msHasRegister > 0) {
			new Handler().postDelayed(new Runnable(){
				public void run() {
					Intent intent = new Intent(mContext, Kickback.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					finish();
				}
			}, 1500);
		} else {
			new Handler().postDelayed(new Runnable(){
				public void run() {
					Intent intent = new Intent(mContext, Registration.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					finish();
				}
			}, 1500);				
		}
	}

	@Override
	public int getMenuId() {
		return 0;
	}
}
