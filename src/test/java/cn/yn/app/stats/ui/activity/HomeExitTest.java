/*
 * Tests leaving home. Logout must empty the session globals and turn off both auto-login
 * preferences, then open SystemLoginActivity and finish. The back-key test reads the private
 * isExit flag by reflection rather than pressing twice, because a second press within the window
 * calls System.exit.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** J14: logout; J15: back twice within 3 s leaves the app. */
public class HomeExitTest extends StatsTestCase {

	@Test
	public void logoutClearsTheSessionAndOpensSystemLogin() throws Exception {
		signIn();
		// Both preferences are set to "true" first, so reading "false" afterwards shows logout
		// changed them.
		SystemUtils.setSharedPreferences(app(), "autosyslogin", "true");
		SystemUtils.setSharedPreferences(app(), "autouserlogin", "true");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.stats_more_function_2).performClick();
		assertEquals("", SystemConfig.SID);
		assertEquals("", SystemConfig.UID);
		assertEquals("false", SystemUtils.getSharedPreferences(home, "autosyslogin"));
		assertEquals("false", SystemUtils.getSharedPreferences(home, "autouserlogin"));
		assertEquals(SystemLoginActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	/**
	 * The second press within 3 s calls System.exit(0), which would end the test JVM: this presses
	 * once, checks the exit is armed for 3 s (the flag the second press reads), then that a press
	 * after 3 s only arms it again.
	 */
	@Test
	public void firstBackArmsTheExitForThreeSeconds() throws Exception {
		signIn();
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		// A file under APP_FOLDER checks that a single back press deletes nothing there.
		File kept = new File(APP_FOLDER, "resources/kept");
		kept.getParentFile().mkdirs();
		kept.createNewFile();
		Field armed = HomeActivity.class.getDeclaredField("isExit");
		armed.setAccessible(true);
		// The toast count is taken as a baseline so the two presses can be checked as exactly two
		// toasts.
		int toasts = ShadowToast.shownToastCount();

		// The first press returns false and shows the press-again toast.
		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// After 2900 ms the flag is still set. After 100 ms more, 3000 in all, it has been
		// cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(armed.getBoolean(home));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(armed.getBoolean(home));

		// A press after the window acts as a first press again: one more toast, the flag set, the
		// file kept and the activity not finishing.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertTrue(armed.getBoolean(home));
		assertTrue(kept.exists());
		assertFalse(home.isFinishing());
	}
}
