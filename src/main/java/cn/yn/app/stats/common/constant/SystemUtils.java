/*
 * Static helpers over one private preferences file, plus dp-to-pixel conversion and device
 * lookups. The string getters turn a missing or unreadable value into "", so callers can compare
 * with equals without a null check.
 */
package cn.yn.app.stats.common.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 系统工具：配置存取、尺寸换算、手机信息
 * 
 */
public class SystemUtils {
	// 所有配置都存在这一个文件中
	private static final String PREFS_NAME = "stats_config";

	private SystemUtils() {

	}

	// 读取配置，没有时返回""
	public static String getSharedPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		// Covers a null from getString as well, so callers get "" whenever nothing usable is
		// stored.
		return value == null ? "" : value;
	}

	// 保存配置
	public static void setSharedPreferences(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a read right after this call already sees the new value.
		sp.edit().putString(key, value).apply();
	}

	// dp转px
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 1.5 gives 15.5
		// and then 15, while 3dp at 1.5 gives 4.5 + 0.5 = 5.0 and then 5.
		return (int) (dpValue * scale + 0.5f);
	}

	// 获得手机信息，取不到时返回""
	public static String getMobileInfo(SystemConfig.MobileInfo info, Context context) {
		String value = null;
		try {
			switch (info) {
			case MAC:
				// The Wi-Fi service comes from the application context; a null manager or null
				// connection info leaves value null and ends as "".
				WifiManager wifi = (WifiManager) context.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
				value = wifiInfo == null ? null : wifiInfo.getMacAddress();
				break;
			case DeviceId:
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				value = tm == null ? null : tm.getDeviceId();
				break;
			case BuildName:
				value = Build.MODEL;
				break;
			}
		} catch (SecurityException e) {
			// 没有权限时不取
			value = null;
		}
		// Every path without a value (no service, no permission, null from the platform) ends here
		// as "".
		return value == null ? "" : value;
	}

	// 获得系统SDK版本号
	public static String getMoblieSDK() {
		// Returns the numeric API level as text, such as "19", not the release name.
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}
