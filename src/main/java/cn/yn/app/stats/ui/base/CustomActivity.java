/*
 * Base activity with small helpers: an external storage check, the app version name, screen
 * metrics, and a click handler that opens the search screen.
 */
package cn.yn.app.stats.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import cn.yn.app.stats.ui.activity.SearchActivity;

/**
 * 定制Activity，各页面的父类
 * 
 */
public class CustomActivity extends Activity {

	// 是否有SD卡
	public boolean existSDcard() {
		// True only for a read-write mount; a read-only mount gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// 获得应用版本名称
	public String getVersionName(Context context) {
		// A missing package is logged and gives "", and a null versionName also gives "".
		try {
			String name = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 屏幕宽度(px)
	public int getWidth() {
		// Pixels of the current display metrics, read fresh from the resources on each call.
		return getDisplayMetrics().widthPixels;
	}

	// 屏幕高度(px)
	public int getHeight() {
		return getDisplayMetrics().heightPixels;
	}

	// 屏幕密度
	public float getDensity() {
		return getDisplayMetrics().density;
	}

	private DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	// 搜索按钮（布局中android:onClick）
	public void onClickSearch(View v) {
		// Starts search with no extras, so SearchActivity takes its SearchListActivity path.
		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
	}
}
