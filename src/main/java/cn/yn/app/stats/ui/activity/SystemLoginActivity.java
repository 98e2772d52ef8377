/*
 * Verifies a system key with the server before the user login screen, and can do this
 * automatically on open. initView reads three stored preferences: whether to remember the key (and
 * prefill it), whether to verify automatically, and the stored key itself. The two checkbox icons
 * mirror rememberFlag and autoFlag, where 1 means checked. Automatic verification waits 500 ms
 * through loginHandler. During that wait, autoClick is set to 1 if the user presses back, presses
 * the login button or unchecks auto-verify, and the delayed check is then dropped. checkLogin
 * posts the key to the server. On success it saves the checkbox choices, the key (only if
 * remembered) and the returned SID, starts UserLoginActivity with the same function_push extra,
 * and finishes.
 */
package cn.yn.app.stats.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomActivity;
import cn.yn.app.stats.ui.custom.progress.ProgressWheel;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class SystemLoginActivity extends CustomActivity{
	@ViewInject(R.id.stats_syslogin_img_auto)
	private ImageView stats_syslogin_img_auto;
	@ViewInject(R.id.stats_syslogin_img_remember)
	private ImageView stats_syslogin_img_remember;
	@ViewInject(R.id.stats_syslogin_btn_login)
	private Button stats_syslogin_btn_login;
	@ViewInject(R.id.stats_syslogin_edt_pwd)
	private EditText stats_syslogin_edt_pwd;
	@ViewInject(R.id.stats_commond_layout_loading_pb)
	private ProgressWheel stats_commond_layout_loading_pb;
	/**
	 * 1 when the remember-key box is checked. It is written to the "rememberkey" preference only
	 * after a successful verification.
	 */
	private int rememberFlag = 0;
	/**
	 * 1 when the auto-verify box is checked. Failure paths reset it to 0 in memory, and the
	 * "autosyslogin" preference changes only on success.
	 */
	private int autoFlag = 0;
	/**
	 * 0 lets the delayed automatic check send its request; 1 means the user has taken over and
	 * that check is dropped.
	 */
	private int autoClick = 0;
	private ProgressDialog progressDialog;
	private Intent intent;
	/**
	 * Taken from the launching intent and passed unchanged to UserLoginActivity; getStringExtra
	 * gives null when the extra is absent.
	 */
	private String function_push = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_syslogin_layout);
		initView();
	}
	
	private void initView(){
		ViewUtils.inject(this);
		intent = getIntent();
		function_push = intent.getStringExtra("function_push");
		// The stored value counts as checked only when it is exactly "true"; an empty value or any
		// other text leaves the box unchecked and the key field empty.
		if(SystemUtils.getSharedPreferences(this, "rememberkey").length() > 0){
			if(SystemUtils.getSharedPreferences(this, "rememberkey").equals("true")){
				// The stored key is empty whenever remember was off at the last successful
				// verification, so this prefill can also be blank.
				stats_syslogin_edt_pwd.setText(SystemUtils.getSharedPreferences(this, "loginkey"));
				stats_syslogin_img_remember.setImageResource(R.drawable.stats_syslogin_checks);
				rememberFlag = 1;
			}else{
				stats_syslogin_edt_pwd.setText("");
				stats_syslogin_img_remember.setImageResource(R.drawable.stats_syslogin_unchecks);
				rememberFlag = 0;
			}
		}else{
			stats_syslogin_edt_pwd.setText("");
			stats_syslogin_img_remember.setImageResource(R.drawable.stats_syslogin_unchecks);
			rememberFlag = 0;
		}
		if(SystemUtils.getSharedPreferences(this, "autosyslogin").length() > 0){
			if(SystemUtils.getSharedPreferences(this, "autosyslogin").equals("true")){
				stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_checks);
				autoFlag = 1;
			}else{
				stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_unchecks);
				autoFlag = 0;
			}
		}else{
			stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_unchecks);
			autoFlag = 0;
		}
		// This must come after the flags are loaded, since autoLogin reads autoFlag.
		autoLogin();
		stats_syslogin_img_auto.setOnClickListener(autoClickListener);
		stats_syslogin_img_remember.setOnClickListener(rememberClickListener);
		stats_syslogin_btn_login.setOnClickListener(loginClickListener);
		stats_syslogin_edt_pwd.setOnFocusChangeListener(editFocusChangeListener);
	}
	
	private void setProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在验证，请稍候");
	}
	
	/**
	 * When auto-verify is on, timeHandler shows the busy state at once and loginHandler fires 500
	 * ms later. That half second is the window in which back, the login button or unchecking auto
	 * can set autoClick and cancel the request.
	 */
	private void autoLogin(){
		if(autoFlag != 1){
			stats_syslogin_btn_login.setText("验　证");
		}else{
			timeHandler.sendEmptyMessage(0);
			loginHandler.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Setting autoClick means a delayed message still queued after finish takes the cancel
			// branch instead of sending a request.
			autoClick = 1;
			finish();
			break;
		}
		return false;
	}
	private View.OnClickListener autoClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(autoFlag == 1){
				stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_unchecks);
				autoFlag = 0;
				// Unchecking also cancels a pending automatic check. Rechecking resets autoClick
				// to 0, but it schedules nothing new, so it only matters if the 500 ms message is
				// still queued.
				autoClick = 1;
			}else{
				stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_checks);
				autoFlag = 1;
				autoClick = 0;
			}
		}
	};
	
	
	private View.OnClickListener rememberClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(rememberFlag == 1){
				stats_syslogin_img_remember.setImageResource(R.drawable.stats_syslogin_unchecks);
				rememberFlag = 0;
			}else{
				stats_syslogin_img_remember.setImageResource(R.drawable.stats_syslogin_checks);
				rememberFlag = 1;
			}
		}
	};
	private View.OnClickListener loginClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Marking the click as manual keeps the queued automatic message, if any, from sending
			// a second request.
			autoClick = 1;
			checkLogin();
		}
	};
	
	private View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The hint is hidden while the field has focus by storing it in the view's tag. The
			// losing branch reads back that tag, so it relies on a focus gain always coming before
			// a loss.
			EditText textView = (EditText)v;
		     String hint;
		     if (hasFocus) {
		       hint = textView.getHint().toString();
		       textView.setTag(hint);
		       textView.setHint("");
		     } else {
		       hint = textView.getTag().toString();
		       textView.setHint(hint);
		     }
		}
	};

	Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// autoClick 0 means nobody intervened, so verification proceeds. Otherwise the busy
			// state is undone and auto-verify is turned off for this session only; the preference
			// is not touched.
			if(autoClick == 0){
				checkLogin();
			}else{
				autoFlag = 0;
				stats_syslogin_btn_login.setText("验　证");
				stats_commond_layout_loading_pb.setVisibility(View.GONE);
			}
		}
	};
	
	Handler timeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Sent with no delay, so the busy label and wheel appear as soon as the activity
			// opens.
			stats_syslogin_btn_login.setText("自动验证中....");
			stats_commond_layout_loading_pb.setVisibility(View.VISIBLE);
		}
	};
	
	private void checkLogin(){
		// An empty key sends no request and also turns off auto-verify, so an automatic run with
		// no stored key falls back to manual entry.
		if(stats_syslogin_edt_pwd.getText().toString().length() == 0){
			stats_syslogin_btn_login.setText("验　证");
			stats_commond_layout_loading_pb.setVisibility(View.GONE);
			stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_unchecks);
			autoFlag = 0;
			Toast.makeText(SystemLoginActivity.this,"请输入系统公匙", Toast.LENGTH_SHORT).show();
		}else{
			final HttpUtils httpUtils = new HttpUtils();
			final RequestParams params = new RequestParams();
			// The key travels as the POST body field "skey".
			params.addBodyParameter("skey", stats_syslogin_edt_pwd.getText().toString());
			final String url = String.format(SystemConfig.SERVER_URL + "/Member/Public/systemLogin");
			httpUtils.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<Object>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					// progressDialog is built in onStart, so this cancel depends on onStart having
					// run for this request.
					progressDialog.cancel();
					stats_syslogin_btn_login.setText("验　证");
					stats_commond_layout_loading_pb.setVisibility(View.GONE);
					stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_unchecks);
					autoFlag = 0;
					Toast.makeText(SystemLoginActivity.this,"无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onStart() {
					// A fresh dialog is created for each request and replaces the previous one in
					// the field.
					setProgressDialog();
					progressDialog.show();
				}
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try{
						progressDialog.cancel();
						JSONObject obj = new JSONObject(responseInfo.result.toString());
						Log.e("json", responseInfo.result.toString());
						// Success means the string "1"; optString returns "" for a missing field,
						// so a reply without "success" is treated as a rejection and its "message"
						// is shown.
						if(obj.optString("success").equals("1")){
							//是否记住密码
							if(rememberFlag == 1){
								SystemUtils.setSharedPreferences(SystemLoginActivity.this, "rememberkey", "true");
							}else{
								SystemUtils.setSharedPreferences(SystemLoginActivity.this, "rememberkey", "false");
							}
							//是否自动验证
							if(autoFlag == 1){
								SystemUtils.setSharedPreferences(SystemLoginActivity.this, "autosyslogin", "true");
							}else{
								SystemUtils.setSharedPreferences(SystemLoginActivity.this, "autosyslogin", "false");
							}
							// The key is stored only when remember is on; otherwise an empty value
							// is written, so the next launch does not prefill it.
							SystemUtils.setSharedPreferences(SystemLoginActivity.this, "loginkey", rememberFlag == 1 ? stats_syslogin_edt_pwd.getText().toString() : "");
							// The server-issued SID is kept under the "SID" preference.
							SystemUtils.setSharedPreferences(SystemLoginActivity.this, "SID", obj.optString("SID"));
							Intent loginIntent = new Intent(SystemLoginActivity.this,UserLoginActivity.class);
							loginIntent.putExtra("function_push", function_push);
							startActivity(loginIntent);
							// Finishing here means pressing back on the user login screen does not
							// return to this screen.
							finish();
						}else{
							stats_syslogin_btn_login.setText("验　证");
							stats_commond_layout_loading_pb.setVisibility(View.GONE);
							stats_syslogin_img_auto.setImageResource(R.drawable.stats_syslogin_unchecks);
							autoFlag = 0;
							Toast.makeText(SystemLoginActivity.this,obj.optString("message"), Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						Log.e("ERROR", e.toString());
						stats_syslogin_btn_login.setText("验　证");
						stats_commond_layout_loading_pb.setVisibility(View.GONE);
						Toast.makeText(SystemLoginActivity.this,"无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
}
