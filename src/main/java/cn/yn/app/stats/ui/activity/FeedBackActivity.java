/*
 * Collects feedback text and POSTs it, together with SystemConfig.SID, to the server's suggest
 * endpoint through xUtils HttpUtils. The button rejects empty input before feedBackConfirm runs.
 * In the request callback, onStart builds and shows the progress dialog, and onSuccess and
 * onFailure both cancel it. A reply with status "1" closes the screen.
 */
package cn.yn.app.stats.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomActivity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends CustomActivity {

	@ViewInject(R.id.stats_feedback_et)
	private EditText stats_feedback_et_content;
	@ViewInject(R.id.stats_feedback_btn_confirmpwd)
	private Button stats_feedback_btn_confirm;

	private ProgressDialog progressDialog;

	/**
	 * android生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_feedback_layout);
		initView();
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		// Fills the @ViewInject fields. It must run before the listener below touches the button,
		// or the field would still be null.
		ViewUtils.inject(this);
		stats_feedback_btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断输入框内容
				if (stats_feedback_et_content.getText().toString().length() == 0) {
					// Only zero length is rejected, so input made only of spaces is still sent.
					Toast.makeText(getApplicationContext(), "请输入意见反馈信息",
							Toast.LENGTH_SHORT).show();
				} else {
					feedBackConfirm();
				}
			}
		});
	}

	/**
	 * 反馈信息提交
	 */
	protected void feedBackConfirm() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("content", stats_feedback_et_content.getText()
				.toString());
		String url = String
				.format(SystemConfig.SERVER_URL + "/Member/MemCenter/suggest");

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			// 链接失败
			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.cancel();
				Toast.makeText(FeedBackActivity.this, "无法连接到网络，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				setProgressDialog();
				progressDialog.show();
			}

			// 请求成功，取得反馈信息
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// A reply that is not valid JSON lands in the catch and gets the same toast as a
				// network failure. The dialog is cancelled after the try in either case.
				try {
					JSONObject obj = new JSONObject(responseInfo.result.toString());
					// Status "1" means accepted and closes the screen. For any other status, the
					// server's "message" field is shown, which gives an empty toast if that key is
					// absent.
					if (obj.optString("status").equals("1")) {
						Toast.makeText(FeedBackActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(FeedBackActivity.this,
								obj.optString("message"), Toast.LENGTH_SHORT)
								.show();
					}
					Log.e("json", responseInfo.result.toString());
				} catch (Exception e) {
					Log.e("ERROR", e.toString());
					Toast.makeText(FeedBackActivity.this, "无法连接到网络，请检查网络设置",
							Toast.LENGTH_SHORT).show();
				}
				progressDialog.cancel();
			}
		});
	}

	/**
	 * Builds a new dialog for each request from onStart and replaces the field, which onSuccess
	 * and onFailure then cancel.
	 */
	private void setProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("意见反馈");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在提交意见反馈，请稍候..");
	}
}
