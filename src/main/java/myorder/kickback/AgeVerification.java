/*
 * Checks the chosen birthday against a 21-year limit. If the user is old enough, it registers
 * through a RegisterThread with the phone number, full name and PIN already held in SharedData,
 * plus the birthday as an integer and the network operator name. The thread's result is posted to
 * mHandler. If the result carries a non-empty customer_id, the handler stores the id, the birthday
 * and the returned URLs in SharedData, saves the config and opens Kickback; otherwise it shows a
 * failure dialog.
 */
package myorder.kickback;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

import myorder.kickback.data.RegistrationResultData;
import myorder.kickback.data.SharedData;
import myorder.kickback.thread.RegisterThread;

/**
 * Takes the birthday, refuses anyone under 21 and registers with the phone, name and PIN that
 * Registration left in SharedData.
 */
public class AgeVerification extends BaseActivity implements RegisterThread.RegisterThreadInterface {

	private final int HANDLER_REGISTER = 1;
	/**
	 * Kept from the click to the handler so the birthday stored on success is the one that was
	 * sent.
	 */
	private int mBirthday;

	@Override
	public int getMenuId() {
		return 0;
	}

	@Override
	public int getLayoutXML() {
		return R.layout.age_verification;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DatePicker dpBirthday = (DatePicker) findViewById(R.id.dpBirthday);
		Button btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar birthday = Calendar.getInstance();
				birthday.set(dpBirthday.getYear(), dpBirthday.getMonth(), dpBirthday.getDayOfMonth());
				Calendar limit = Calendar.getInstance();
				// Example: on the 21st birthday both calendars hold the same date, and birthday
				// was made a moment earlier, so after() is false and the user passes; a birthday
				// one day later is after the limit and is refused.
				limit.add(Calendar.YEAR, -21);
				if (birthday.after(limit)) {
					ShowSimpleDialog(null, "You must be 21 or older to use KICKBACK");
					return;
				}
				// The same integer goes to the server as text here and into SharedData.msBirthday
				// on success.
				mBirthday = Utils.CalenderToInteger(birthday);
				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				showWait("Registering...");
				new RegisterThread(AgeVerification.this, SharedData.msPhoneNumber, SharedData.msFullName,
						SharedData.msPIN, String.valueOf(mBirthday), tm.getNetworkOperatorName()).start();
			}
		});
	}

	@Override
	public void onRegisterThreadReturn(RegistrationResultData result) {
		mHandler.sendMessage(mHandler.obtainMessage(HANDLER_REGISTER, result));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideWait();
			RegistrationResultData result = (RegistrationResultData) msg.obj;
			// A null result or an empty customer_id counts as failure; on success customer_id must
			// be numeric, or parseInt throws.
			if (result != null && result.customer_id.length() > 0) {
				SharedData.msHasRegister = Integer.parseInt(result.customer_id);
				SharedData.msBirthday = mBirthday;
				SharedData.msUrlAbout = result.url_about;
				SharedData.msUrlSupport = result.url_support;
				SharedData.msUrlVenueLocations = result.url_venue_locations;
				// Persists the config so a later start finds the registration, as AppStartTest's
				// saved-registration test shows with msHasRegister.
				Database.GetDatabase(mContext).UpdateConfigData();

				Intent intent = new Intent(mContext, Kickback.class);
				// Clears the activities above an existing Kickback so the registration screens do
				// not stay on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				ShowSimpleDialog(null, "Registration failed. Please try again.");
			}
		}
	};
}
