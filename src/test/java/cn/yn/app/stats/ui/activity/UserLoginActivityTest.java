/*
 * Tests the user login screen, which needs a SID from the system key step. The @Before method gets
 * one from the server and stores it, so each test starts as if the key had been verified. A
 * successful login stores the UID in SystemConfig and in preferences, then opens the home screen
 * and forwards the push extra. Failures show toasts and leave the activity open. Remember and
 * auto-login flags carry over to the next start, which then logs in by itself. Back during that
 * auto login must open only the system key screen.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** J3: user login. */
public class UserLoginActivityTest extends StatsTestCase {

	@Before
	public void verifySystemKey() throws Exception {
		// Posts straight to the server rather than through SystemLoginActivity, so only the login
		// screen is under test.
		String sid = new JSONObject(post("/Member/Public/systemLogin", "skey", "ynstats2016")).getString("SID");
		SystemUtils.setSharedPreferences(app(), "SID", sid);
	}

	private static UserLoginActivity start() {
		Intent launch = new Intent(app(), UserLoginActivity.class).putExtra("function_push", "{\"type\":\"web\"}");
		return Robolectric.buildActivity(UserLoginActivity.class, launch).setup().get();
	}

	/**
	 * An empty user or password is refused with a toast before any request is made.
	 */
	private static void login(UserLoginActivity activity, String user, String pwd) {
		((EditText) activity.findViewById(R.id.stats_userlogin_edt_user)).setText(user);
		((EditText) activity.findViewById(R.id.stats_userlogin_edt_pwd)).setText(pwd);
		activity.findViewById(R.id.stats_userlogin_btn_login).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts which screen was started next and that this one finished.
	 */
	private static void assertOpened(Activity activity, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rightLoginStoresUidAndOpensHome() throws Exception {
		UserLoginActivity activity = start();
		login(activity, "tongji", "tj2016");
		waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("{\"type\":\"web\"}", next.getStringExtra("function_push"));
		// The server answers with UID 2 for this user. The password is not stored because remember
		// was not ticked.
		assertEquals("2", SystemConfig.UID);
		assertEquals("2", SystemUtils.getSharedPreferences(activity, "UID"));
		assertEquals("tongji", SystemUtils.getSharedPreferences(activity, "loginname"));
		assertEquals("", SystemUtils.getSharedPreferences(activity, "loginpwd"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		UserLoginActivity activity = start();
		login(activity, "admin", "654321");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login stores no UID.
		assertEquals("", SystemUtils.getSharedPreferences(activity, "UID"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyFieldsAndServerDownShowTheirToasts() throws Exception {
		UserLoginActivity activity = start();
		login(activity, "", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login(activity, "admin", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		server.stop();
		login(activity, "admin", "123456");
		waitFor(() -> "无法连接到网络，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		// The static UID stays empty when the request cannot be made.
		assertEquals("", SystemConfig.UID);
	}

	@Test
	public void rememberedPasswordRefillsTheFieldsAndAutoLogsIn() throws Exception {
		UserLoginActivity first = start();
		first.findViewById(R.id.stats_userlogin_img_remember).performClick();
		first.findViewById(R.id.stats_userlogin_img_auto).performClick();
		login(first, "admin", "123456");
		waitFor(() -> first.isFinishing());
		assertEquals("true", SystemUtils.getSharedPreferences(first, "rememberpwd"));
		assertEquals("true", SystemUtils.getSharedPreferences(first, "autouserlogin"));
		// Clearing the static UID lets the later check for 1 prove that the auto login set it
		// again.
		SystemConfig.UID = "";

		UserLoginActivity next = start();
		assertEquals("admin", text(next, R.id.stats_userlogin_edt_user));
		assertEquals("123456", text(next, R.id.stats_userlogin_edt_pwd));
		assertEquals("自动登录中....", ((Button) next.findViewById(R.id.stats_userlogin_btn_login)).getText().toString());
		waitFor(() -> next.isFinishing());
		assertOpened(next, HomeActivity.class);
		assertEquals("1", SystemConfig.UID);
	}

	@Test
	public void backDuringAutoLoginOpensOnlySystemLogin() {
		// Seeding the preferences directly makes the start begin an auto login without a first
		// manual login.
		SystemUtils.setSharedPreferences(app(), "rememberpwd", "true");
		SystemUtils.setSharedPreferences(app(), "autouserlogin", "true");
		SystemUtils.setSharedPreferences(app(), "loginname", "admin");
		SystemUtils.setSharedPreferences(app(), "loginpwd", "123456");
		UserLoginActivity activity = start();
		activity.findViewById(R.id.layout_back).performClick();
		assertOpened(activity, SystemLoginActivity.class);
		// Idling for a second lets any pending auto login run. None must start another screen, and
		// the button must show its normal label again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("登  录", ((Button) activity.findViewById(R.id.stats_userlogin_btn_login)).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		UserLoginActivity other = start();
		// The hardware back key must take the same path as the back layout.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertOpened(other, SystemLoginActivity.class);
	}
}
