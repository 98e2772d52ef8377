/*
 * Checks the server for a newer app version, asks the user, downloads the APK, and installs it
 * only if it matches this app's package name and signatures. Control runs from update to
 * checkVersion, an asynchronous xUtils POST. Its onSuccess compares versions and calls isUpdate,
 * whose OK button triggers downFilew. That download's onSuccess calls installAPK, which verifies
 * the file through isSignedAsThisApp before starting the system installer. The shared model field
 * is filled during the check and read later by the dialog and the download, so those steps depend
 * on a successful check.
 */
package cn.yn.app.stats.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.entity.UpdateAPKEntity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdataApk {
	/**
	 * Set only in checkVersion's onSuccess; isUpdate and downFilew read the version, level,
	 * message and file URL from it.
	 */
	UpdateAPKEntity model;
	ProgressDialog progressDialog;
	/**
	 * downFilew writes temp.apk into this directory, and installAPK reads the same name back.
	 */
	String FilePath = "/mnt/sdcard/云南数据/resources/";
	Activity ac;
	String version;
	/**
	 * 0 means the check shows "checking" and "already latest" toasts; any other value keeps those
	 * quiet.
	 */
	private int fromAction = 0;

	public UpdataApk(Activity activity, String appVersion, int action) {
		this.ac = activity;
		this.version = appVersion;
		this.fromAction = action;
	}

	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this.ac);
		progressDialog.setTitle("系统提示");
		progressDialog.setMessage("正在检测是否有新版本.");
		progressDialog.setCancelable(false);
	}

	public void update() {
		this.checkVersion();
	}

	/**
	 * Maps the level code from the server to a label. For example, "2" maps to "重要", which hides
	 * the cancel button. An unknown code maps to null, so the dialog text shows "null" and the
	 * cancel button stays.
	 */
	private Map<String, String> updateLeave() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("0", "普通");
		map.put("1", "中等");
		map.put("2", "重要");
		return map;
	}

	private void checkVersion() {
		HttpUtils httpUtils = new HttpUtils();
		String url = SystemConfig.SERVER_URL + "/Member/MemCenter/checkNew";
		RequestParams params = new RequestParams();
		// The SID constant is sent as a form body parameter of the POST.
		params.addBodyParameter("SID", SystemConfig.SID);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ac.getApplicationContext(), "网络不给力啊",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onStart() {
						if (fromAction == 0) {
							Toast.makeText(ac.getApplicationContext(),
									"正在检测更新中", Toast.LENGTH_SHORT).show();
						}
						setProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtil.e("update", responseInfo.result.toString());
						model = new UpdateAPKEntity();
						try {
							// getModel parses the raw response text, and any parse error falls
							// into the catch below with the "检测更新失败" toast.
							model = model.getModel(responseInfo.result
									.toString());

							String newVersion = model.getVersion();
							// Both versions are compared as doubles. For example, installed "1.2"
							// against server "1.3" triggers the dialog, while server "1.10" parses
							// as 1.1 and counts as older. A non-numeric version throws
							// NumberFormatException and reaches the catch.
							double thisVersion = Double
									.parseDouble(version);
							if (Double.parseDouble(newVersion) > thisVersion) {

								isUpdate();
							} else {
								if (fromAction == 0) {
									Toast.makeText(
											ac.getApplicationContext(),
											"程序已经是最新版本了", Toast.LENGTH_SHORT).show();

								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Toast.makeText(ac.getApplicationContext(), "检测更新失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void isUpdate() {
		String leave = this.updateLeave().get(model.getLeave());
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ac);
		alertDialog.setTitle("系统提示");
		alertDialog.setMessage("检测到新版本，是否下载更新?\n更新等级:" + leave + "\n新版本更新描述:\n"
				+ model.getMsg());
		alertDialog.setPositiveButton("确定", okOnClickListener);
		// For the "重要" level only the OK button is added, so there is no cancel choice.
		if (!"重要".equals(leave)) {
			alertDialog.setNegativeButton("取消", canelOnClickListener);
		}
		alertDialog.show();// 显示
	}

	private DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			downFilew();
		}
	};
	private DialogInterface.OnClickListener canelOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stores the current time, formatted as "yyyy-MM-dd HH:mm", in shared preferences
			// under "update_apk_time".
			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SystemUtils.setSharedPreferences(ac, "update_apk_time",
					sdf.format(d));
			ac.closeOptionsMenu();
		}
	};

	private void downFilew() {
		progressDialog = null;
		// A fresh horizontal progress dialog replaces the one built during the check; it is shown
		// in the download's onStart.
		progressDialog = new ProgressDialog(ac);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("系统提示");
		progressDialog.setMessage("正在下载请稍候.....");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(model.getFilepath(), FilePath + "temp.apk", false,
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						progressDialog
								.setProgress((int) (100L * current / total));
					}

					@Override
					public void onStart() {
						progressDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(ac.getApplicationContext(), "文件下载失败",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {

						Toast.makeText(ac.getApplicationContext(), "文件下载成功",
								Toast.LENGTH_SHORT).show();
						progressDialog.cancel();
						// Installation starts only after the download callback reports success.
						installAPK();
					}
				});
	}

	private void installAPK() {
		File apk = new File(FilePath, "temp.apk");
		// An APK that fails verification is deleted and reported with the same toast as a failed
		// download.
		if (!isSignedAsThisApp(apk)) {
			apk.delete();
			Toast.makeText(ac.getApplicationContext(), "文件下载失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		ac.startActivity(intent);
	}

	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = ac.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// A null archive means the file could not be parsed as a package. The archive must
			// also carry signatures and the same package name as the running app.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !ac.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(ac.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two Signature arrays element by element, so the count and
			// the order must match as well as the bytes.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find the installed package counts as a mismatch.
			return false;
		}
	}
}
