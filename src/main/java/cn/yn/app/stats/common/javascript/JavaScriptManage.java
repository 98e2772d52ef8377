/*
 * Exposes a JavaScript bridge (methods marked @JavascriptInterface) that lets page scripts read
 * the app's version name and the screen size, and show toasts or modal alert dialogs. The stored
 * Activity supplies window metrics and owns the dialogs, while the stored Context supplies package
 * info and toasts. Every bridge method returns strings or nothing, so numbers reach the script as
 * text. The id field is a plain holder that none of the bridge methods read.
 */
package cn.yn.app.stats.common.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavaScriptManage {
	private Activity ac;
	private Intent intent;
	private Context context;
	private String id = "";

	public JavaScriptManage(Activity getac, Context getcontext) {
		this.ac = getac;
		this.context = getcontext;
		this.intent = ac.getIntent();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@JavascriptInterface
	public String getSysVerSion() {
		// 获取版本
		String version = "";
		try {
			// Flags 0 request only basic package data. If the lookup fails with
			// NameNotFoundException, the method returns the empty string.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@JavascriptInterface
	public String getDeviceID() {
		return "";
	}

	@JavascriptInterface
	public void getToast(String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}

	// 获取高度
	@JavascriptInterface
	public String getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// String concatenation turns the pixel count into decimal text, so a height of 1920
		// returns "1920".
		return "" + dm.heightPixels;
	}

	// 获取宽度
	@JavascriptInterface
	public String getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return "" + dm.widthPixels;
	}

	@JavascriptInterface
	public void showAlert(String title, String conent) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ac);
		alert.setTitle(title);
		alert.setMessage(conent);
		alert.setCancelable(true);
		// A button press dismisses the dialog by default; the listener also closes the activity's
		// options menu.
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ac.closeOptionsMenu();
			}
		});
		// This second call overrides the earlier setCancelable(true), so the back key cannot
		// dismiss the dialog and only the button closes it.
		alert.setCancelable(false); // 按返回键是否取消
		alert.create();
		// 显示对话框
		alert.show();
	}

	/**
	 * Two-button variant in which the ok and result labels become the positive and negative
	 * buttons. As in the two-argument form, the later setCancelable(false) makes a button press
	 * the only way out.
	 */
	@JavascriptInterface
	public void showAlert(String titile, String content, String ok,
			String result, int rotateId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(ac);
		alert.setTitle(titile);
		alert.setMessage(content);
		alert.setCancelable(true);
		alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		// The negative button dismisses the dialog and closes the options menu, while the positive
		// button only dismisses it.
		alert.setNegativeButton(result, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ac.closeOptionsMenu();

			}
		});
		alert.setCancelable(false); // 按返回键是否取消
		alert.create();
		// 显示对话框
		alert.show();
	}

}
