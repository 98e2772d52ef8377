package cn.yn.app.stats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.ui.activity.WelcomeActivity;
import statsserver.StatsServer;

/**
 * The start (README): starts the stand-in server on 127.0.0.1, points the app at it, launches
 * WelcomeActivity under Robolectric as a device's launcher does, grants the permissions it asks
 * for as a user would, and prints the screen that shows next. Run by name, not by the test run:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StatsServer server = StatsServer.start(0);
		SystemConfig.SERVER_URL = server.url();
		System.out.println("stand-in server: " + server.url());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		ShadowActivity.PermissionsRequest asked = shadowOf(welcome.get()).getLastRequestedPermission();
		if (asked != null) {
			shadowOf(welcome.get()).getNextStartedActivity(); // the permission request itself
			System.out.println("permissions asked and granted: " + String.join(", ", asked.requestedPermissions));
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
			welcome.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[asked.requestedPermissions.length]);
			welcome.pause().resume();
		}

		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(welcome.get()).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("WelcomeActivity opened no screen");
		}
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		System.out.println("screen reached: " + shown.getClass().getSimpleName());
		server.stop();
	}
}
