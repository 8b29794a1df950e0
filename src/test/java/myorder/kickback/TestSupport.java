/*
 * Helpers for Robolectric tests of the app. reset clears the static fields in SharedData and the
 * private statics in Kickback. until polls a condition while idling the main looper, so callbacks
 * posted there by worker threads run on the test thread. The other helpers act on views, dialogs
 * and started activities the way a user would. register writes into the same SharedData fields
 * that reset clears, so that state carries from one test into the next unless reset runs between
 * them.
 */
package myorder.kickback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import myorder.kickback.data.CustomerData;
import myorder.kickback.data.RegistrationResultData;
import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import myorder.kickback.thread.GetProfileThread;
import myorder.kickback.thread.RegisterThread;

/**
 * Puts the app's static state back as a fresh process has it, and waits for its worker threads.
 */
public class TestSupport {
	/**
	 * reset writes this value as ANDROID_ID, and register writes it into both msDeviceId and udid,
	 * so every one of these paths sees the same device id.
	 */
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
		// This one is -1 rather than 0; register later replaces it with the numeric customer id.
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
		// These fields are private and are set by name through reflection, so renaming one in
		// Kickback makes this throw at run time instead of failing to compile.
		ReflectionHelpers.setStaticField(Kickback.class, "msIsFirstTime", true);
		ReflectionHelpers.setStaticField(Kickback.class, "msLastChooseIsLasVegas", false);
		// The venue list is emptied in place, so Kickback keeps the same Vector object.
		ReflectionHelpers.setStaticField(Kickback.class, "msLastTimestamp", 0L);
		((java.util.Vector<?>) ReflectionHelpers.getStaticField(Kickback.class, "msVenueList")).clear();
		// Anything that reads ANDROID_ID through Settings.Secure then gets the fixed UDID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UDID);
	}

	/** Runs the main looper until the condition holds, while worker threads do their part. */
	public static void until(BooleanSupplier condition) {
		// The 15 second deadline is wall-clock time, so a worker thread that never answers fails
		// the test with "timed out" instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The condition is checked only after idling, so even a condition that is already true
			// gets one pass of posted main-looper tasks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				// The 20 ms pause gives worker threads time between passes, which makes at most
				// about 750 passes in 15 seconds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes an AssertionError, so the test fails instead of going on
				// with the condition unmet.
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a dialog other than the wait dialog and returns its message. */
	public static String dialogMessage() {
		// The latest dialog may still be the ProgressDialog shown during work, or a dialog that
		// has already closed; both are passed over until a showing dialog of another kind appears.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a dialog without a message into the text "null" instead of
		// throwing.
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	public static void tap(View view) {
		// This sends a down event and then an up event at (0,0) with time 0, so views see a whole
		// touch; this is not the same as calling performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	public static String text(Activity activity, int id) {
		// This throws NullPointerException if the activity has no view with this id, and
		// ClassCastException if that view is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the activity to start another one, then opens that one as the app would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// The one-element array lets the lambda hand the intent out, because a lambda can only
		// capture effectively final locals.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so a later call sees the next
		// start and not this one.
		until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		// Only the target class name is compared, so an intent that starts some other activity
		// fails here.
		org.junit.Assert.assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		// Passing the intent lets its extras reach onCreate; setup() runs the activity through
		// create, start, resume and visible.
		return Robolectric.buildActivity(expected, intent[0]).setup().get();
	}

	/**
	 * Registers this device with the stand-in through RegisterThread, keeps what AgeVerification
	 * keeps and loads the profile with every venue as Kickback does (PIN 1234).
	 */
	public static java.util.Vector<VenueData> register(String name, String phone) {
		SharedData.msDeviceId = SharedData.udid = UDID;
		SharedData.msFullName = name;
		SharedData.msPhoneNumber = phone;
		SharedData.msPIN = "1234";
		RegistrationResultData[] result = new RegistrationResultData[1];
		// The callback only stores the result; until then polls for it while idling the main
		// looper, so a callback posted to that looper also gets to run.
		new RegisterThread(r -> result[0] = r, phone, name, "1234", "19800101", "").start();
		until(() -> result[0] != null);
		// customer_id arrives as text; a value that is not a whole number throws
		// NumberFormatException and fails the test.
		SharedData.msHasRegister = Integer.parseInt(result[0].customer_id);
		SharedData.msUrlAbout = result[0].url_about;
		SharedData.msUrlSupport = result[0].url_support;
		SharedData.msUrlVenueLocations = result[0].url_venue_locations;
		Object[] loaded = new Object[2];
		new GetProfileThread((c, withVenues, venues) -> {
			loaded[0] = c;
			loaded[1] = venues;
		}, RuntimeEnvironment.getApplication(), true, null).start();
		// Only the customer is waited for; the venues come from the same callback, which assigns
		// them right after it.
		until(() -> loaded[0] != null);
		SharedData.msCustomerData = (CustomerData) loaded[0];
		return (java.util.Vector<VenueData>) loaded[1];
	}

	/** Fills an AddCardView form as a user does (VISA, expiring February next year) and saves. */
	public static void saveCard(View form, String number, String zip) {
		// Each choice opens a list dialog, and the code then clicks an item on the latest dialog,
		// so every step must act on the dialog the step before it opened.
		form.findViewById(R.id.btnChooseType).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) form.findViewById(R.id.etCardNumber)).setText(number);
		form.findViewById(R.id.etExpires).performClick();
		// The expiry dialog is kept in a local variable because the month and year pickers open
		// dialogs that replace it as the latest one.
		AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
		for (int id : new int[] { R.id.etMonth, R.id.etYear }) {
			shadowOf(expiry).getView().findViewById(id).performClick();
			// Index 1 is the second entry in each picker list.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		}
		expiry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the positive button's handler, and whatever it posts, before the zip code is
		// typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) form.findViewById(R.id.etZipcode)).setText(zip);
		form.findViewById(R.id.btnSaveCard).performClick();
	}

	/** Types into the field of the latest dialog (status, PIN) and presses its positive button. */
	public static void enterInDialog(int field, String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView().findViewById(field)).setText(text);
		// Idling after the click runs what the dialog's handler posts, so the caller sees its
		// effects at once.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
