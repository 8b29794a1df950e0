package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import myorder.kickback.SplashScreen;

/**
 * The start: Robolectric is the app's host device. Starts the stand-in backend and SplashScreen,
 * then follows each screen that opens, printing its name and the text it shows, until no other
 * screen opens; then stops both. Run with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		Backend backend = Backend.start();
		try {
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
					Settings.Secure.ANDROID_ID, "host-device");
			Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
			while (screen != null) {
				settle();
				StringBuilder text = new StringBuilder();
				collect(screen.getWindow().getDecorView(), text);
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), text);
				System.out.println("== " + screen.getClass().getSimpleName() + "\n" + text);
				Intent next = shadowOf(screen).getNextStartedActivity();
				screen = next == null ? null
						: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			backend.stop();
		}
	}

	/** Lets the screen's timers run and its worker threads answer. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown.length() == 0) shown = ((TextView) view).getHint();
			if (shown != null && shown.length() > 0) text.append("  ").append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
	}
}
