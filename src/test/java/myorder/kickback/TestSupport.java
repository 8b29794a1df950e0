package myorder.kickback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.thread.GetProfileThread;
import myorder.kickback.thread.RegisterThread;

/**
 * Puts the app's static state back as a fresh process has it, and waits for its worker threads.
 */
public class TestSupport {
	public static final String UDID = "robolectric-device-1";

	public static void reset() {
		Database.CloseDatabase();
		SharedData.msCustomerData = null;
		SharedData.msVenueData = null;
		SharedData.msParentVenueData = null;
		SharedData.msOrderLocationData = null;
		SharedData.msOrderCalculationData = null;
		SharedData.msOrderItemData = null;
		SharedData.msSelectedPaymentMethod = 0;
		SharedData.msDeviceId = "";
		SharedData.msHasRegister = -1;
		SharedData.msPhoneNumber = "";
		SharedData.msFullName = "";
		SharedData.msPIN = "";
		SharedData.msBirthday = 0;
		SharedData.msUrlSupport = "";
		SharedData.msUrlAbout = "";
		SharedData.msUrlVenueLocations = "";
		SharedData.msLocation = "";
		SharedData.udid = "";
		ReflectionHelpers.setStaticField(Kickback.class, "msIsFirstTime", true);
		ReflectionHelpers.setStaticField(Kickback.class, "msLastChooseIsLosAngles", false);
		ReflectionHelpers.setStaticField(Kickback.class, "msLastTimestamp", 0L);
		((java.util.Vector<?>) ReflectionHelpers.getStaticField(Kickback.class, "msVenueList")).clear();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UDID);
	}

	/**
	 * Registers this device with the stand-in through the app's RegisterThread (PIN 1234), then
	 * loads the profile and all venues with GetProfileThread as Kickback does; returns the venues.
	 */
	public static java.util.Vector<VenueData> register() {
		SharedData.msDeviceId = SharedData.udid = UDID;
		SharedData.msPhoneNumber = "7025550123";
		SharedData.msFullName = "Test Customer";
		SharedData.msPIN = "1234";
		Object[] done = new Object[2];
		new RegisterThread(r -> done[0] = r != null, SharedData.msPhoneNumber, SharedData.msFullName, SharedData.msPIN,
				"19800101", "").start();
		until(() -> done[0] != null);
		org.junit.Assert.assertEquals(true, done[0]);
		new GetProfileThread((customer, withVenues, venues) -> {
			SharedData.msCustomerData = customer;
			done[1] = venues;
		}, RuntimeEnvironment.getApplication(), true, null).start();
		until(() -> done[1] != null);
		return (java.util.Vector<VenueData>) done[1];
	}

	/** Runs the main looper until the condition holds, while worker threads do their part. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a dialog other than the wait dialog and returns its message. */
	public static String dialogMessage() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	public static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the activity to start another one, then opens that one as the app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] intent = new Intent[1];
		until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		org.junit.Assert.assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}
}
