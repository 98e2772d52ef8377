/*
 * Performs one blocking POST to the URL given at construction and returns the response body as
 * text. Any failure returns RESULT_FAIL: no active network, a non-200 status, or any exception.
 * isNetWork is checked before a connection is opened, and the finally block disconnects on every
 * path. Android throws when networking runs on the main thread; that exception is caught here too,
 * so callers on the UI thread just get "fail".
 */
package cn.yn.app.stats.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppHttpConnection {
	private String targetUrl;
	private Context context;
	public static final String RESULT_FAIL = "fail";

	public AppHttpConnection(Context context, String getTargetUrl) {
		this.targetUrl = getTargetUrl;
		this.context = context;
	}

	public String getConnectionResult() {
		String httpResult = RESULT_FAIL;
		HttpURLConnection urlCon = null;
		try {
			URL url = new URL(targetUrl);
			// 创建连接-
			if (url != null && this.isNetWork(context)) {
				urlCon = (HttpURLConnection) url
						.openConnection();// 创建连接
				urlCon.setRequestMethod("POST"); // 设置请求方式
				urlCon.setConnectTimeout(5000);
				urlCon.setReadTimeout(10000);
				urlCon.connect();
				// The stream is opened before the status is read. For HTTP error codes
				// HttpURLConnection throws here, which lands in the catch and yields "fail".
				InputStream input = urlCon.getInputStream();// 得到读取的内容(流)
				int resultCode = urlCon.getResponseCode();
				if (resultCode == 200) {
					InputStreamReader inputReader = new InputStreamReader(
							input, "UTF-8");
					// 为输出创建BufferedReader
					BufferedReader reader = new BufferedReader(inputReader);
					StringBuffer strBr = new StringBuffer();
					String inputLine;
					while ((inputLine = reader.readLine()) != null) {
						// readLine drops the original line endings and each line gets "\n", so a
						// body "a\r\nb" comes back as "a\nb\n".
						strBr.append(inputLine).append("\n");
					}
					reader.close();
					inputReader.close();
					input.close();
					urlCon.disconnect();
					httpResult = strBr.toString();
				} else {
					urlCon.disconnect();
					httpResult = RESULT_FAIL;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects again here so that exception paths, which skip the earlier disconnects,
			// also release the connection.
			if (urlCon != null) {
				urlCon.disconnect();
			}
		}
		return httpResult;
	}

	// 判断网络连接
	Boolean isNetWork(Context content) {
		boolean isActive = false;
		ConnectivityManager cm = (ConnectivityManager) content
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network, and the method returns false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return isActive;
		} else {
			isActive = info.isConnectedOrConnecting();
			return isActive;
		}
	}
}
