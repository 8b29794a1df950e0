/*
 * Covers first-run registration with its age check, the venue list found by location and by city,
 * and the support page's user reset, each against a fresh Backend. Location comes from a simulated
 * GPS fix, and cities are chosen from the "Where are you?" dialog, whose pick starts a venue
 * request awaited until its progress dialog closes. Registration and device state live in
 * SharedData, so TestSupport.reset stands for a new process while the saved registration remains.
 * Input errors and server failures are checked through the dialog messages they raise.
 */
package myorder.kickback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import myorder.kickback.data.SharedData;
import myorder.kickback.data.VenueData;
import stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegistrationVenueTest {
	/**
	 * Started per test and stopped in tearDown; the venue test stops it early to force the
	 * no-connection message.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Puts the device at lat/lng, as its GPS would. */
	private static void at(double lat, double lng) {
		// A GPS_PROVIDER fix stamped with the current time, handed to the shadow LocationManager
		// so listeners receive it.
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(loc);
	}

	/**
	 * Sets the four fields and presses Next; returns the same screen so calls can be chained.
	 */
	private static Registration fill(Registration reg, String phone, String name, String pin, String repin) {
		((EditText) reg.findViewById(R.id.etPhone)).setText(phone);
		((EditText) reg.findViewById(R.id.etFullName)).setText(name);
		((EditText) reg.findViewById(R.id.etPIN)).setText(pin);
		((EditText) reg.findViewById(R.id.etRePIN)).setText(repin);
		reg.findViewById(R.id.btnNext).performClick();
		return reg;
	}

	private static AlertDialog cityDialog() {
		// Waits for a showing dialog titled "Where are you?", because the city dialog opens only
		// after the location step.
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Where are you?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks a city and waits for the list the venue request brings. */
	private static String pick(Kickback kb, int item) {
		AlertDialog city = cityDialog();
		// Cleared so the wait below sees only dialogs opened after the city is chosen, namely the
		// request's progress dialog, until it closes.
		ShadowAlertDialog.reset();
		shadowOf(city).clickOnItem(item);
		TestSupport.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return names(kb);
	}

	private static String names(Kickback kb) {
		ListView lv = kb.findViewById(R.id.lvListView);
		StringBuilder s = new StringBuilder();
		// Stops when there is no adapter, so an unfilled list reads as ""; each name ends with
		// ';'.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			s.append(((VenueData) lv.getAdapter().getItem(i)).name).append(';');
		return s.toString();
	}

	@Test
	public void firstRunRegistersAndShowsVenuesThenSecondStartOpensKickback() {
		at(34.0105, -118.4955); // Santa Monica
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The splash screen moves on after a delay, so the looper is run forward 1.5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// The name is entered with spaces around it; the Backend receives it trimmed.
		Registration reg = fill(TestSupport.next(splash, Registration.class), "3105550177", " Dana Lee ", "1234", "1234");
		AgeVerification age = TestSupport.next(reg, AgeVerification.class);
		((DatePicker) age.findViewById(R.id.dpBirthday)).updateDate(1980, 4, 17);
		age.findViewById(R.id.btnNext).performClick();
		Kickback kb = TestSupport.next(age, Kickback.class);

		Backend.Customer c = Backend.customer(TestSupport.UDID);
		assertEquals("Dana Lee", c.fullName);
		assertEquals("3105550177", c.phone);
		assertEquals("19800517", c.dob);
		assertEquals(c.id, SharedData.msHasRegister);
		assertEquals("Harbor Lounge;", pick(kb, 0));

		// a new process: the saved registration leads straight to Kickback
		TestSupport.reset();
		splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The same delay is run again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		TestSupport.next(splash, Kickback.class);
		assertEquals(c.id, SharedData.msHasRegister);
		assertEquals("Dana Lee", SharedData.msFullName);
		TestSupport.until(() -> SharedData.msCustomerData != null);
	}

	@Test
	public void registrationRefusesBadInputAndUnderAge() {
		Registration reg = Robolectric.buildActivity(Registration.class).setup().get();
		EditText name = reg.findViewById(R.id.etFullName);
		// Only the class bits are compared, so flags such as capitalisation do not matter.
		assertEquals(InputType.TYPE_CLASS_TEXT, name.getInputType() & InputType.TYPE_MASK_CLASS);
		// Each row breaks one rule: a nine-digit phone, an empty name, a three-digit PIN, then
		// PINs that differ.
		String[][] bad = { { "310555017", "Dana", "1234", "1234", "Please enter your ten digit phone number" },
				{ "3105550177", "", "1234", "1234", "Please input your full name" },
				{ "3105550177", "Dana", "123", "123", "Please input your PIN 4 digit" },
				{ "3105550177", "Dana", "1234", "1243", "PIN not match" } };
		for (String[] b : bad) {
			ShadowAlertDialog.reset();
			fill(reg, b[0], b[1], b[2], b[3]);
			assertEquals(b[4], TestSupport.dialogMessage());
			assertNull(shadowOf(reg).getNextStartedActivity());
		}
		// a longer number asks first; cancel stays, the international choice goes on
		ShadowAlertDialog.reset();
		fill(reg, "+443105550177", "Dana", "1234", "1234");
		AlertDialog intl = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please enter your ten digit phone number", String.valueOf(shadowOf(intl).getMessage()));
		intl.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(reg).getNextStartedActivity());
		fill(reg, "+443105550177", "Dana", "1234", "1234");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AgeVerification age = TestSupport.next(reg, AgeVerification.class);
		assertEquals("+443105550177", SharedData.msPhoneNumber);

		Calendar young = Calendar.getInstance();
		// Twenty years ago today, under the age of 21.
		young.add(Calendar.YEAR, -20);
		((DatePicker) age.findViewById(R.id.dpBirthday)).updateDate(young.get(Calendar.YEAR), young.get(Calendar.MONTH), young.get(Calendar.DATE));
		age.findViewById(R.id.btnNext).performClick();
		assertEquals("You must be 21 or older to use KICKBACK", TestSupport.dialogMessage());
		assertNull(shadowOf(age).getNextStartedActivity());
		// A refused age creates no customer on the Backend.
		assertNull(Backend.customer(TestSupport.UDID));
	}

	@Test
	public void venueListNearAndAllParentsImagesAndFailure() throws Exception {
		// The Backend already knows this device.
		SharedData.msDeviceId = "seed-amy";
		Kickback kb = Robolectric.buildActivity(Kickback.class).setup().get();
		// the profile waits for a fix only until it comes
		long asked = System.currentTimeMillis();
		at(36.1150, -115.1730); // the Strip
		assertEquals("Desert Palms Resort;Fremont Street Tavern;", pick(kb, 0));
		// The fix arrives after the screen starts, and the list must come back well within 4
		// seconds.
		assertTrue(System.currentTimeMillis() - asked < 4000);

		ListView lv = kb.findViewById(R.id.lvListView);
		ImageView back = kb.findViewById(R.id.ivBack);
		// Row 0 is a parent: tapping it shows its children and makes the back arrow visible.
		lv.performItemClick(null, 0, 0);
		assertEquals("Palms Pool Bar;Palms Arena;", names(kb));
		assertEquals(View.VISIBLE, back.getVisibility());
		// the rows get the venue images from images.example
		TestSupport.until(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				ImageView iv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.ivImage);
				if (((BitmapDrawable) iv.getDrawable()).getBitmap() == null) return false;
			}
			return true;
		});
		back.performClick();
		assertEquals("Desert Palms Resort;Fremont Street Tavern;", names(kb));
		assertEquals(View.GONE, back.getVisibility());

		// Reopens the city dialog, where entry 1 lists venues from every city.
		TestSupport.tap(kb.findViewById(R.id.ivCity));
		assertEquals("Desert Palms Resort;Fremont Street Tavern;Harbor Lounge;", pick(kb, 1));
		// a reload's list reaches the screen through the UI thread, not under it
		Thread reload = new Thread(() -> kb.onGetVenueThreadReturn(new Vector<VenueData>(), null));
		reload.start();
		reload.join();
		// Unchanged until the main looper runs the posted update, which then empties the list.
		assertEquals("Desert Palms Resort;Fremont Street Tavern;Harbor Lounge;", names(kb));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", names(kb));

		// With the server stopped and no customer loaded, a new Kickback shows the no-connection
		// message.
		backend.stop();
		SharedData.msCustomerData = null;
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(Kickback.class).setup();
		assertEquals("No internet connection detected. KICKBACK requires internet connection.", TestSupport.dialogMessage());
	}

	@Test
	public void supportPageResetsTheUser() {
		SharedData.msDeviceId = "seed-amy";
		// Non-zero, so the reset's return to 0 is observable.
		SharedData.msHasRegister = 9001;
		SharedData.msUrlSupport = "http://service.example/support.html";
		MoreOptions more = Robolectric.buildActivity(MoreOptions.class).setup().get();
		more.findViewById(R.id.llSupport).performClick();
		MyWebView web = TestSupport.next(more, MyWebView.class);
		assertTrue(web.getIntent().getBooleanExtra("helpsupport", false));

		((Button) web.findViewById(R.id.btnReset)).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("User data reset. Please close and then re-launch the app", TestSupport.dialogMessage());
		assertNull(Backend.customer("seed-amy"));
		assertEquals(0, SharedData.msHasRegister);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.next(web, Registration.class);
		// After the reset a customer keyed "seed-ben" exists on the Backend.
		assertNotNull(Backend.customer("seed-ben"));
	}
}
