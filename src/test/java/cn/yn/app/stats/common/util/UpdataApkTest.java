/*
 * Checks the update prompt that HomeActivity shows on start, and the manual check behind a menu
 * entry. Each test stores an older or equal app version before the screen opens. answered waits
 * for the request threads to end and then runs what they posted, so toasts and dialogs can be
 * checked afterwards.
 */
package cn.yn.app.stats.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.activity.HomeActivity;

/** J10: the update check, on Home and from the menu. */
public class UpdataApkTest extends StatsTestCase {
	private static final File DOWNLOAD = new File(APP_FOLDER, "resources/temp.apk");

	/**
	 * Signs in first and then overwrites the appversion preference that signIn set, so the app
	 * compares against the version given.
	 */
	private HomeActivity home(String appVersion) throws Exception {
		signIn();
		SystemUtils.setSharedPreferences(app(), "appversion", appVersion);
		Intent i = new Intent(app(), HomeActivity.class).putExtra("function_push", (String) null);
		return Robolectric.buildActivity(HomeActivity.class, i).setup().get();
	}

	/** Waits until every request the app sent has been answered on the main looper. */
	private static void answered() throws InterruptedException {
		// Request threads are found by the name HttpUtils; the idle afterwards runs the results
		// they posted to the main looper.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getName().equals("HttpUtils")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsOfferedAndAnUnsignedDownloadIsDeleted() throws Exception {
		HomeActivity a = home("1.0");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否下载更新?\n更新等级:重要\n新版本更新描述:\n1.数据页面加载更快\n2.修正若干已知问题",
				shadowOf(dialog).getMessage().toString());
		// The offer shows no negative button.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Expects the download to report success and then failure, with the file removed and no
		// install screen started.
		waitFor(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("文件下载成功"));
		assertFalse(DOWNLOAD.exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void sameVersionIsReportedOnlyFromTheMenu() throws Exception {
		HomeActivity a = home("1.1");
		// Lets the start-up check finish before toasts are counted, so a silent check leaves none.
		answered();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
		a.findViewById(R.id.stats_more_function_7).performClick();
		assertEquals("正在检测更新中", ShadowToast.getTextOfLatestToast());
		answered();
		assertEquals("程序已经是最新版本了", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverDownIsReported() throws Exception {
		HomeActivity a = home("1.1");
		answered();
		// The server is stopped only after the start-up check is answered, so the one request that
		// meets the stopped server is the menu's.
		server.stop();
		a.findViewById(R.id.stats_more_function_7).performClick();
		answered();
		assertEquals("网络不给力啊", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
