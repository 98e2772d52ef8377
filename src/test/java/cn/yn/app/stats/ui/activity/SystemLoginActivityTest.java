/*
 * Tests the system key screen. It sends the typed key to the server and, on success, stores a SID
 * in shared preferences and moves on to user login. Each test starts the screen with a push extra
 * and types a key through verify. Outcomes are read from toasts, the finishing flag, the next
 * started intent and the stored preferences. The server-down test stops the shared server, so
 * nothing after that point in it can reach the server.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** J2: the system key. */
public class SystemLoginActivityTest extends StatsTestCase {

	private static SystemLoginActivity start() {
		// The JSON push extra is a marker that the success path must forward unchanged to the next
		// screen.
		Intent launch = new Intent(app(), SystemLoginActivity.class).putExtra("function_push", "{\"type\":\"web\"}");
		return Robolectric.buildActivity(SystemLoginActivity.class, launch).setup().get();
	}

	/**
	 * An empty key toasts at once, while any other key makes a network request, so callers wait
	 * for its result.
	 */
	private static void verify(SystemLoginActivity activity, String key) {
		((EditText) activity.findViewById(R.id.stats_syslogin_edt_pwd)).setText(key);
		activity.findViewById(R.id.stats_syslogin_btn_login).performClick();
	}

	@Test
	public void rightKeyStoresSidAndOpensUserLogin() throws Exception {
		SystemLoginActivity activity = start();
		verify(activity, "ynstats2016");
		// Finishing is the sign that the async reply has been handled.
		waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"type\":\"web\"}", next.getStringExtra("function_push"));
		// The server's SID is 32 characters long. The stored key and flags stay empty or false
		// because neither checkbox was ticked.
		assertEquals(32, SystemUtils.getSharedPreferences(activity, "SID").length());
		assertEquals("", SystemUtils.getSharedPreferences(activity, "loginkey"));
		assertEquals("false", SystemUtils.getSharedPreferences(activity, "rememberkey"));
		assertEquals("false", SystemUtils.getSharedPreferences(activity, "autosyslogin"));
	}

	@Test
	public void wrongKeyShowsTheServersMessage() throws Exception {
		SystemLoginActivity activity = start();
		verify(activity, "nokey");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("系统公匙错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", SystemUtils.getSharedPreferences(activity, "SID"));
	}

	@Test
	public void emptyKeyAndServerDownShowTheirToasts() throws Exception {
		SystemLoginActivity activity = start();
		verify(activity, "");
		// The empty check runs before any request, so no wait is needed.
		assertEquals("请输入系统公匙", ShadowToast.getTextOfLatestToast());
		server.stop();
		verify(activity, "ynstats2016");
		waitFor(() -> "无法连接到网络，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", SystemUtils.getSharedPreferences(activity, "SID"));
	}

	@Test
	public void rememberedKeyIsFilledInAndVerifiedOnTheNextStart() throws Exception {
		SystemLoginActivity first = start();
		// Ticking remember and auto makes the next start fill in the key and verify it without a
		// click.
		first.findViewById(R.id.stats_syslogin_img_remember).performClick();
		first.findViewById(R.id.stats_syslogin_img_auto).performClick();
		verify(first, "demo-key");
		waitFor(() -> first.isFinishing());
		assertEquals("true", SystemUtils.getSharedPreferences(first, "rememberkey"));
		assertEquals("true", SystemUtils.getSharedPreferences(first, "autosyslogin"));
		String firstSid = SystemUtils.getSharedPreferences(first, "SID");

		SystemLoginActivity next = start();
		assertEquals("demo-key", ((EditText) next.findViewById(R.id.stats_syslogin_edt_pwd)).getText().toString());
		// The changed button label shows the automatic verification is running.
		assertEquals("自动验证中....", ((Button) next.findViewById(R.id.stats_syslogin_btn_login)).getText().toString());
		waitFor(() -> next.isFinishing());
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(next).getNextStartedActivity().getComponent().getClassName());
		// Verifying again brings a new SID, which replaces the stored one rather than reusing it.
		assertFalse(firstSid.equals(SystemUtils.getSharedPreferences(next, "SID")));
	}
}
