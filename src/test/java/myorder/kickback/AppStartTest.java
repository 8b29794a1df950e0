/*
 * Robolectric tests of app start and tab navigation. startAndWait builds SplashScreen, checks that
 * nothing is started at once, advances the main looper by 1.5 seconds and returns the class name
 * of the activity started then. One test expects a first start to open Registration and set up the
 * root directory, the kickback.db database and the device id. Another saves a registration id,
 * clears it in memory and expects Kickback, with the id read back. The last taps each tab of
 * MoreOptions and checks the screen it starts.
 */
package myorder.kickback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import myorder.kickback.data.SharedData;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	private String startAndWait() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertTrue(shadowOf(splash).getNextStartedActivity() == null);
		// 1.5 seconds of simulated time must cover the splash delay, or getNextStartedActivity is
		// null and the next call throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartSetsUpAndOpensRegistration() {
		assertEquals(Registration.class.getName(), startAndWait());
		assertTrue(new File(SharedData.ROOT_PATH).isDirectory());
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("kickback.db").exists());
		assertEquals(TestSupport.UDID, SharedData.msDeviceId);
		assertEquals(TestSupport.UDID, SharedData.udid);
	}

	@Test
	public void savedRegistrationOpensKickback() {
		// Writes msHasRegister 7 into the stored config and closes the database; resetting it to
		// -1 proves that the 7 seen after start was read back from the database.
		Database.GetDatabase(RuntimeEnvironment.getApplication());
		SharedData.msHasRegister = 7;
		Database.GetDatabase(RuntimeEnvironment.getApplication()).UpdateConfigData();
		Database.CloseDatabase();
		SharedData.msHasRegister = -1;

		assertEquals(Kickback.class.getName(), startAndWait());
		assertEquals(7, SharedData.msHasRegister);
	}

	@Test
	public void eachTabOpensItsScreen() {
		MoreOptions more = Robolectric.buildActivity(MoreOptions.class).setup().get();
		// The tabs and screens are in the same order as BaseActivity's tab arrays.
		int[] tabs = { R.id.llKickback, R.id.llProfile, R.id.llCommunity, R.id.llMessages, R.id.llMore };
		Class<?>[] screens = { Kickback.class, Profile.class, Community.class, Messages.class, MoreOptions.class };
		for (int i = 0; i < tabs.length; i++) {
			TestSupport.tap((LinearLayout) more.findViewById(tabs[i]));
			Intent intent = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			// with no backend the screen still opens and shows its failure
			Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), intent).setup();
			// Runs the work posted to the main thread so each screen's failure handling happens
			// inside this loop.
			shadowOf(Looper.getMainLooper()).idle();
			// Kickback's profile thread first waits for a fix, so it is seen to end here
			if (i == 0)
				assertEquals("No internet connection detected. KICKBACK requires internet connection.", TestSupport.dialogMessage());
		}
	}
}
