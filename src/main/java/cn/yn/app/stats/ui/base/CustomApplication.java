/*
 * Application subclass that on startup stores itself and opens a shared DbUtils database on
 * external storage, both in static fields other code can read; memory-trim levels are logged.
 */
package cn.yn.app.stats.ui.base;

import android.app.Application;
import android.graphics.Bitmap;

import cn.yn.app.stats.common.util.LogUtil;

import com.lidroid.xutils.DbUtils;

/**
 * 定制应用
 * 
 */
public class CustomApplication extends Application{
	//定义全局属性
	public static CustomApplication app;
	public static DbUtils db;
	public static Bitmap galleryload;
	public static Bitmap imgload;
	public static Bitmap imgHead;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			init();
			app = CustomApplication.this;
			try {
				// Database version 2 with the last argument null; if create throws, the error is
				// only printed and db stays null.
				db = DbUtils.create(this,"/mnt/sdcard/云南数据/DB/","ynappDB.db",2,null);
				db.configAllowTransaction(true);
				db.configDebug(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 初始化
	 */
	private void init() {

	}

	@Override
	public void onTrimMemory(int level) {
		LogUtil.e("SYS_LEVEL", "" + level);
		super.onTrimMemory(level);
	}
}
