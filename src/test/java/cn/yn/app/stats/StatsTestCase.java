package cn.yn.app.stats;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.custom.wheelview.WheelView;
import statsserver.StatsServer;

/**
 * Each test runs the app against a fresh stand-in server on 127.0.0.1 and removes what the app
 * wrote under its folders (the favourites database among them) afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StatsTestCase {
	protected static final File APP_FOLDER = new File("/mnt/sdcard/云南数据");
	protected StatsServer server;

	@Before
	public void startServer() {
		server = StatsServer.start(0);
		SystemConfig.SERVER_URL = server.url();
		SystemConfig.SID = "";
		SystemConfig.UID = "";
	}

	@After
	public void stopServer() {
		server.stop();
		delete(APP_FOLDER);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, its clock going forward, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Opens a year or month chooser's popup and taps its row. */
	protected static void pick(View chooser, int row) {
		chooser.performClick();
		ViewGroup rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.stats_popup_common_layout);
		rows.getChildAt(row).performClick();
	}

	/** Opens the year and month wheel dialog from its chooser, turns the wheels to the rows and taps OK. */
	protected static void pickInWheels(View chooser, int yearRow, int monthRow) {
		chooser.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView year = dialog.findViewById(R.id.stats_common_then_year);
		WheelView month = dialog.findViewById(R.id.stats_common_then_month);
		shadowOf(Looper.getMainLooper()).idle();
		year.scrollTo(0, yearRow * year.getHeight() / 3);
		month.scrollTo(0, monthRow * month.getHeight() / 3);
		dialog.findViewById(R.id.stats_common_then_btn_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Leaves the app as WelcomeActivity and both login screens do for the user admin. */
	protected void signIn() throws Exception {
		JSONObject sys = new JSONObject(post("/Member/Public/systemLogin", "skey", "ynstats2016"));
		SystemConfig.SID = sys.getString("SID");
		SystemConfig.UID = new JSONObject(post("/Member/Public/userLogin", "SID", SystemConfig.SID,
				"username", "admin", "password", "123456")).getString("userID");
		SystemUtils.setSharedPreferences(app(), "SID", SystemConfig.SID);
		SystemUtils.setSharedPreferences(app(), "UID", SystemConfig.UID);
		SystemUtils.setSharedPreferences(app(), "loginname", "admin");
		SystemUtils.setSharedPreferences(app(), "appversion", "1.0");
	}

	/** A form POST to the stand-in server, outside the app. */
	protected String post(String path, String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
