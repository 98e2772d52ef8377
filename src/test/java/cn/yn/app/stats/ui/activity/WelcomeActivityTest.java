/*
 * Drives the launch screen with Robolectric through both answers to its permission request. Each
 * launch carries a push payload and must ask for exactly WelcomeActivity.PERMISSIONS. The tests
 * then answer the request and resume the activity, and the expected effects appear after that
 * resume. Granting saves device facts, creates the app folders and, no sooner than a second later,
 * opens SystemLoginActivity with the payload. Denying shows a dialog that opens the app's settings
 * page and finishes the activity.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** J1: launch. */
public class WelcomeActivityTest extends StatsTestCase {
	/**
	 * A push payload for the launch intent; the granted case expects it passed on unchanged to the
	 * login screen.
	 */
	private static final String PUSH = "{\"type\":\"web\",\"title\":\"t\",\"url\":\"u\"}";

	private ActivityController<WelcomeActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.putExtra("function_push", PUSH);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
		// assertArrayEquals also checks order, so the request must list the permissions in the
		// same order as PERMISSIONS.
		PermissionsRequest asked = shadowOf(welcome.get()).getLastRequestedPermission();
		assertArrayEquals(WelcomeActivity.PERMISSIONS, asked.requestedPermissions);
		// Takes any activity started during setup off the queue, so later checks see only what
		// starts after the answer.
		shadowOf(welcome.get()).getNextStartedActivity();
		return welcome;
	}

	/**
	 * Answers the last request with every permission granted except the last one, which gets
	 * result. PERMISSION_GRANTED is 0, so with three permissions and PERMISSION_DENIED the array
	 * is {0, 0, -1}. At least one permission must have been requested.
	 */
	private static void answer(ActivityController<WelcomeActivity> welcome, int result) {
		PermissionsRequest asked = shadowOf(welcome.get()).getLastRequestedPermission();
		int[] results = new int[asked.requestedPermissions.length];
		results[results.length - 1] = result;
		welcome.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
	}

	@Test
	public void grantedLaunchSavesDeviceFactsAndOpensSystemLoginAfterASecond() throws Exception {
		ActivityController<WelcomeActivity> welcome = launch();
		WelcomeActivity activity = welcome.get();
		// Grants them in the shadow too, so permission checks made on resume report them granted;
		// the callback alone does not change what the shadow reports.
		shadowOf(activity.getApplication()).grantPermissions(WelcomeActivity.PERMISSIONS);
		answer(welcome, PackageManager.PERMISSION_GRANTED);
		long resumed = System.nanoTime();
		welcome.pause().resume();
		// The login screen does not open at once, only after a delay.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("云南数据", SystemUtils.getSharedPreferences(activity, "appname"));
		assertEquals("Android", SystemUtils.getSharedPreferences(activity, "devicetype"));
		assertEquals("1.0", SystemUtils.getSharedPreferences(activity, "appversion"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), SystemUtils.getSharedPreferences(activity, "deviceversion"));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "",
				SystemUtils.getSharedPreferences(activity, "devicewidth"));
		for (String folder : new String[] { "resources", "config", "图片下载", "headimg", "plugin" }) {
			assertTrue(folder, new File(APP_FOLDER, folder).isDirectory());
		}
		waitFor(() -> activity.isFinishing());
		// At least one second, counted in nanoseconds, from just before the resume.
		assertTrue(System.nanoTime() - resumed >= 1_000_000_000L);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SystemLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PUSH, next.getStringExtra("function_push"));
	}

	@Test
	public void deniedPermissionShowsTheDialogThatOpensTheAppSettings() throws Exception {
		ActivityController<WelcomeActivity> welcome = launch();
		WelcomeActivity activity = welcome.get();
		answer(welcome, PackageManager.PERMISSION_DENIED);
		welcome.pause().resume();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.tip_permission), dialog.getContentView().getText().toString());
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(Uri.parse("package:cn.yn.app.stats.ui"), settings.getData());
		assertTrue(activity.isFinishing());
		// Denied: the device facts were never saved, so the app name reads empty.
		assertEquals("", SystemUtils.getSharedPreferences(activity, "appname"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
