/*
 * Tests the change-password screen for a signed-in user whose password is remembered, so the tests
 * can check that a change forgets it. open signs in and seeds the stored password and remember
 * flag before building the activity, and submit fills both fields and confirms. Empty fields are
 * refused locally, while a wrong old password is reported by the server.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** J11: change password. */
public class UpdatePasswordActivityTest extends StatsTestCase {

	private UpdatePasswordActivity open() throws Exception {
		signIn();
		// Seeds the remembered password and flag that a successful change must clear.
		SystemUtils.setSharedPreferences(app(), "loginpwd", "123456");
		SystemUtils.setSharedPreferences(app(), "rememberpwd", "true");
		return Robolectric.setupActivity(UpdatePasswordActivity.class);
	}

	private static void submit(UpdatePasswordActivity a, String oldPwd, String newPwd) {
		((EditText) a.findViewById(R.id.stats_updatepassword_edt_oldpwd)).setText(oldPwd);
		((EditText) a.findViewById(R.id.stats_updatepassword_edt_newpwd)).setText(newPwd);
		a.findViewById(R.id.stats_updatepassword_btn_confirmpwd).performClick();
	}

	@Test
	public void changedPasswordIsForgottenAndAcceptedByTheServer() throws Exception {
		UpdatePasswordActivity a = open();
		submit(a, "123456", "abc789");
		waitFor(() -> a.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", SystemUtils.getSharedPreferences(a, "loginpwd"));
		assertEquals("false", SystemUtils.getSharedPreferences(a, "rememberpwd"));
		// Logging in directly with the new password proves the server applied the change; success
		// comes back as the string 1.
		assertEquals("1", new JSONObject(post("/Member/Public/userLogin", "SID", SystemConfig.SID,
				"username", "admin", "password", "abc789")).getString("success"));
	}

	@Test
	public void mistakesAreToldAndChangeNothing() throws Exception {
		UpdatePasswordActivity a = open();
		submit(a, "", "abc789");
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		submit(a, "123456", "");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		submit(a, "wrong", "abc789");
		// The wrong old password is only found by the server, so this waits for the async toast.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A rejected change leaves the remembered password untouched.
		assertEquals("123456", SystemUtils.getSharedPreferences(a, "loginpwd"));
	}

	@Test
	public void focusedFieldsSwapTheirHint() throws Exception {
		UpdatePasswordActivity a = open();
		EditText oldPwd = a.findViewById(R.id.stats_updatepassword_edt_oldpwd);
		EditText newPwd = a.findViewById(R.id.stats_updatepassword_edt_newpwd);
		// Each field drops its hint while focused, and the other field shows its hint again.
		newPwd.requestFocus();
		assertEquals("", newPwd.getHint().toString());
		assertEquals("请输入旧密码", oldPwd.getHint().toString());
		oldPwd.requestFocus();
		assertEquals("", oldPwd.getHint().toString());
		assertEquals("请输入新密码", newPwd.getHint().toString());
	}
}
