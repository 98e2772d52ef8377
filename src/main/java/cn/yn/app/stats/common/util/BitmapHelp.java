/*
 * Lazily creates one BitmapUtils and shares it across the process; display configs are new on
 * every call.
 */
package cn.yn.app.stats.common.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * 图片加载：全应用共用一个BitmapUtils
 * 
 */
public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {

	}

	/**
	 * synchronized, so two first calls at the same time cannot build two instances. The static
	 * field keeps the application context rather than the caller's, and the context passed on
	 * later calls is ignored.
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			Context app = context.getApplicationContext();
			bitmapUtils = new BitmapUtils(app != null ? app : context);
		}
		return bitmapUtils;
	}

	// 每次返回新的配置，调用者可以随意修改
	public static BitmapDisplayConfig getBitmapConfig() {
		return new BitmapDisplayConfig();
	}
}
