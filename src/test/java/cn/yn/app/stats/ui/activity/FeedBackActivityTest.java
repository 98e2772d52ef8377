/*
 * Tests the feedback screen. send() types text and presses submit. A successful submission toasts
 * and closes the screen. Empty text, a session id the server rejects, and a stopped server are
 * each reported by a toast while the screen stays open.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.ui.R;

/** J12: feedback. */
public class FeedBackActivityTest extends StatsTestCase {

	private static void send(FeedBackActivity a, String text) {
		((EditText) a.findViewById(R.id.stats_feedback_et)).setText(text);
		a.findViewById(R.id.stats_feedback_btn_confirmpwd).performClick();
	}

	@Test
	public void acceptedFeedbackClosesTheScreen() throws Exception {
		signIn();
		FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
		send(a, "数据页面很好用");
		// The reply arrives asynchronously, so the test waits for the finish before reading the
		// toast.
		waitFor(() -> a.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyTextExpiredSessionAndServerDownAreTold() throws Exception {
		signIn();
		FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
		// Empty text is rejected at once with a toast, so no wait is needed.
		send(a, "");
		assertEquals("请输入意见反馈信息", ShadowToast.getTextOfLatestToast());
		// Replacing the session id makes the next submit get the expired-login reply.
		SystemConfig.SID = "expired";
		send(a, "建议");
		waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped, the submit fails with the connection toast, and the screen must
		// still not finish.
		server.stop();
		send(a, "建议");
		waitFor(() -> "无法连接到网络，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}
}
