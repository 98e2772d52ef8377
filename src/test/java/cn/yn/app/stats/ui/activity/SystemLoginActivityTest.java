package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** J2: the system key. */
public class SystemLoginActivityTest extends StatsTestCase {

	@Test
	public void rightKeyStoresSidAndOpensUserLogin() throws Exception {
		SystemLoginActivity activity = Robolectric.setupActivity(SystemLoginActivity.class);
		((EditText) activity.findViewById(R.id.stats_syslogin_edt_pwd)).setText("ynstats2016");
		activity.findViewById(R.id.stats_syslogin_btn_login).performClick();
		waitFor(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(32, SystemUtils.getSharedPreferences(activity, "SID").length());
		assertEquals("ynstats2016", SystemUtils.getSharedPreferences(activity, "loginkey"));
	}

	@Test
	public void wrongKeyShowsTheServersMessage() throws Exception {
		SystemLoginActivity activity = Robolectric.setupActivity(SystemLoginActivity.class);
		((EditText) activity.findViewById(R.id.stats_syslogin_edt_pwd)).setText("nokey");
		activity.findViewById(R.id.stats_syslogin_btn_login).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("系统公匙错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", SystemUtils.getSharedPreferences(activity, "SID"));
	}
}
