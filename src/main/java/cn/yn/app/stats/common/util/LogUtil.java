/*
 * Logs at error level; String.valueOf turns a null tag or message into "null".
 */
package cn.yn.app.stats.common.util;

import android.util.Log;

/**
 * 日志工具
 * 
 */
public class LogUtil {
	private LogUtil() {

	}

	public static void e(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}
}
