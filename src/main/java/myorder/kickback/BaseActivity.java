/*
 * Base of the app's screens. onCreate shows layout main, inflates the subclass's layout into its
 * llContainer and builds the tab bar. The tab bar marks the tab that getMenuId names and opens
 * that tab's screen when it is tapped. It also holds one wait dialog at a time, the OK-only
 * message dialog, the device-id setup and lazy start of location updates shared by the subclasses.
 */
package myorder.kickback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import myorder.kickback.data.SharedData;
import myorder.kickback.tools.MenuViewOnTouchListener;
import myorder.kickback.tools.MyLocationManager;

/**
 * Base of every screen: shows layout main, puts the screen's own layout into its llContainer and
 * runs the tab bar, the wait dialog and the simple dialogs.
 */
public abstract class BaseActivity extends Activity {
	protected Context mContext;
	protected Activity mActivity;
	/**
	 * Set by a subclass before super.onCreate to keep the window title and its progress bar.
	 */
	protected boolean mHasTitle = false;
	/**
	 * Like mHasTitle, only read in onCreate, so it must be set before super.onCreate.
	 */
	protected boolean mRequestProgress = false;
	protected MyLocationManager mMyLocationManager;
	private ProgressDialog mProgressDialog;

	public abstract int getLayoutXML();

	/**
	 * @return the tab to mark: 1 Kickback, 2 Profile, 3 Community, 4 Messages, 5 More; 0 hides the bar
	 */
	public abstract int getMenuId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		// requestWindowFeature must run before setContentView, which is why these flags come
		// first.
		if (!mHasTitle) requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (mRequestProgress) requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);
		// The subclass layout becomes a child of llContainer, so that container's first child is
		// the screen's own layout; AddCardActivity relies on this.
		getLayoutInflater().inflate(getLayoutXML(), (LinearLayout) findViewById(R.id.llContainer));
		setMenu();
	}

	public void showWait() {
		showWait("Please wait...");
	}

	public void showWait(String message) {
		// Dismisses any open dialog first so only one wait dialog exists and hideWait can always
		// close it.
		hideWait();
		mProgressDialog = ProgressDialog.show(this, null, message, true);
	}

	public void hideWait() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public void ShowSimpleDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title != null) builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	/**
	 * The three arrays are parallel: index i holds the screen, row and icon of tab i+1 in
	 * getMenuId's numbering.
	 */
	private static final Class<?>[] MENU_SCREENS = { Kickback.class, Profile.class, Community.class, Messages.class, MoreOptions.class };
	private static final int[] MENU_LAYOUTS = { R.id.llKickback, R.id.llProfile, R.id.llCommunity, R.id.llMessages, R.id.llMore };
	private static final int[] MENU_IMAGES = { R.id.ivKickback, R.id.ivProfile, R.id.ivCommunity, R.id.ivMessages, R.id.ivMore };

	protected void setMenu() {
		// The tab bar is found as the parent of the first tab's row.
		View llMenu = (View) findViewById(R.id.llKickback).getParent();
		if (getMenuId() == 0) {
			llMenu.setVisibility(View.GONE);
			return;
		}
		llMenu.setVisibility(View.VISIBLE);
		for (int i = 0; i < MENU_SCREENS.length; i++) {
			final Class<?> screen = MENU_SCREENS[i];
			LinearLayout llTab = (LinearLayout) findViewById(MENU_LAYOUTS[i]);
			// Example: getMenuId 3 marks index 2, Community, with tab_over; the other tabs get the
			// selector background.
			llTab.setBackgroundResource(getMenuId() == i + 1 ? R.drawable.tab_over : R.drawable.tab_bg_selector);
			llTab.setOnTouchListener(new MenuViewOnTouchListener(llTab, (ImageView) findViewById(MENU_IMAGES[i])) {
				@Override
				public void onImageButtonClick(View view) {
					Intent intent = new Intent(mContext, screen);
					// Finishes the activities above an existing instance of that screen in the
					// task rather than stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Uses the ANDROID_ID secure setting as the device id and keeps it under both SharedData
	 * names.
	 */
	protected void Setudid() {
		SharedData.msDeviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedData.udid = SharedData.msDeviceId;
	}

	protected void turnOnGPS() {
		// Only the first call creates the manager and registers for updates; later calls do
		// nothing.
		if (mMyLocationManager == null) {
			mMyLocationManager = new MyLocationManager(this);
			mMyLocationManager.RegisterLocationUpdates();
		}
	}
}
