/*
 * Login screen. It restores the remember-password and auto-login checkboxes from shared
 * preferences, may attempt a delayed automatic login, and POSTs the name and password to the
 * server. The int flags mirror the two check images, and autoClick records user actions so that a
 * pending auto-login is abandoned. On success it stores the flags, the name, the password (only
 * when remembered) and the user ID, sets SystemConfig.UID, and opens HomeActivity with the
 * incoming "function_push" extra. The back key and the back button both open SystemLoginActivity
 * and close this screen.
 */
package cn.yn.app.stats.ui.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;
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

public class UserLoginActivity extends Activity
{
	@ViewInject(R.id.stats_userlogin_edt_user)
	private EditText stats_userlogin_edt_user;
	@ViewInject(R.id.stats_userlogin_img_remember)
	private ImageView stats_userlogin_img_remember;
	@ViewInject(R.id.stats_userlogin_img_auto)
	private ImageView stats_userlogin_img_auto;
	@ViewInject(R.id.stats_userlogin_edt_pwd)
	private EditText stats_userlogin_edt_pwd;
	@ViewInject(R.id.stats_userlogin_btn_login)
	private Button stats_userlogin_btn_login;
	@ViewInject(R.id.stats_commond_layout_loading_pb)
	private ProgressWheel stats_commond_layout_loading_pb;
	@ViewInject(R.id.layout_back)
	private LinearLayout layout_back;
	/**
	 * 1 while remember-password is checked. It is only written to preferences after a successful
	 * login.
	 */
	private int rememberFlag = 0;
	/**
	 * 1 while auto-login is checked. Empty input, a network failure and a rejected login reset it
	 * to 0.
	 */
	private int autoFlag = 0;
	/**
	 * Nonzero means the user acted, through the login click, the back button or key, or unchecking
	 * auto-login. The delayed auto-login then only resets the UI instead of logging in.
	 */
	private int autoClick = 0;
	private ProgressDialog progressDialog;
	private Intent intent;
	/**
	 * Passed through unchanged to HomeActivity; getStringExtra leaves it null if the launching
	 * intent lacks the extra.
	 */
	private String function_push = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_userlogin_layout);
		initView();
	}
	
	private void initView()
	{
		ViewUtils.inject(this);
		intent = getIntent();
		function_push = intent.getStringExtra("function_push");
		// Loads SID into the shared static before any request, since checkLogin sends it.
		SystemConfig.SID = SystemUtils.getSharedPreferences(UserLoginActivity.this, "SID");
		// A missing value ("") and any value other than "true" both lead to empty fields and an
		// unchecked box; only the exact string "true" restores the saved credentials.
		if(SystemUtils.getSharedPreferences(UserLoginActivity.this, "rememberpwd").length() > 0)
		{
			if(SystemUtils.getSharedPreferences(UserLoginActivity.this, "rememberpwd").equals("true"))
			{
				stats_userlogin_edt_user.setText(SystemUtils.getSharedPreferences(UserLoginActivity.this, "loginname"));
				stats_userlogin_edt_pwd.setText(SystemUtils.getSharedPreferences(UserLoginActivity.this, "loginpwd"));
				stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
				rememberFlag = 1;
			}
			else
			{
				stats_userlogin_edt_user.setText("");
				stats_userlogin_edt_pwd.setText("");
				stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
				rememberFlag = 0;
			}
		}
		else
		{
			stats_userlogin_edt_user.setText("");
			stats_userlogin_edt_pwd.setText("");
			stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
			rememberFlag = 0;
		}
		
		// Same rule as above: only "true" turns auto-login on.
		if(SystemUtils.getSharedPreferences(UserLoginActivity.this, "autouserlogin").length() > 0)
		{
			if(SystemUtils.getSharedPreferences(UserLoginActivity.this, "autouserlogin").equals("true"))
			{
				stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
				autoFlag = 1;
			}
			else
			{
				stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
				autoFlag = 0;
			}
		}
		else
		{
			stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
			autoFlag = 0;
		}
		// Runs after autoFlag is restored. The handler messages are queued on the main thread, so
		// they are handled after initView returns and the listeners below are attached.
		autoLogin();
		stats_userlogin_img_remember.setOnClickListener(rememberClickListener);
		stats_userlogin_btn_login.setOnClickListener(loginClickListener);
		stats_userlogin_img_auto.setOnClickListener(autoClickListener);
		layout_back.setOnClickListener(backClickListener);
		stats_userlogin_edt_user.setOnFocusChangeListener(editFocusChangeListener);
		stats_userlogin_edt_pwd.setOnFocusChangeListener(editFocusChangeListener);
	}
	
	private View.OnClickListener loginClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Marks a user action so that a still-pending auto-login message does not start a
			// second login.
			autoClick = 1;
			checkLogin();
		}
	};
	
	private void autoLogin()
	{
		// With "autouserlogin" = "true", autoFlag is 1. timeHandler then switches the button to
		// the auto-login label and shows the spinner, and loginHandler tries to log in 500 ms
		// later.
		if(autoFlag == 1)
		{
			// show the auto-login state now, try to log in after a short delay
			timeHandler.sendEmptyMessage(0);
			loginHandler.sendEmptyMessageDelayed(0, 500);
		}
		else
		{
			stats_userlogin_btn_login.setText("登  录");
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so its messages are handled on the
	 * UI thread.
	 */
	Handler loginHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// skip the automatic login if the user has clicked in the meantime
			if(autoClick == 0)
			{
				checkLogin();
			}
			else
			{
				// Cancelling only clears the in-memory flag and restores the button; the stored
				// "autouserlogin" preference is untouched.
				autoFlag = 0;
				stats_userlogin_btn_login.setText("登  录");
				stats_commond_layout_loading_pb.setVisibility(View.GONE);
			}
		}
	};
	
	Handler timeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			stats_userlogin_btn_login.setText("自动登录中....");
			stats_commond_layout_loading_pb.setVisibility(View.VISIBLE);
		}
	};
	
	private View.OnClickListener autoClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// Unchecking sets autoClick to 1, which cancels a pending auto-login. Rechecking sets
			// it back to 0, so a message still queued would log in again.
			if(autoFlag == 1)
			{
				stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
				autoFlag = 0;
				autoClick = 1;
			}
			else
			{
				stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_check);
				autoFlag = 1;
				autoClick = 0;
			}
		}
	};
	
	private View.OnClickListener rememberClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(rememberFlag == 1)
			{
				stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_uncheck);
				rememberFlag = 0;
			}
			else
			{
				stats_userlogin_img_remember.setImageResource(R.drawable.stats_syslogin_check);
				rememberFlag = 1;
			}
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			autoClick = 1;
			// Setting autoClick first keeps the delayed login handler from calling checkLogin
			// after this screen starts closing.
			Intent i = new Intent(UserLoginActivity.this, SystemLoginActivity.class);
			startActivity(i);
			finish();
		}
	};
	
	/**
	 * Same hint-swapping scheme as on the password screen: the hint moves into the tag on focus
	 * and comes back on blur.
	 */
	private View.OnFocusChangeListener editFocusChangeListener = new View.OnFocusChangeListener()
	{
		
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			EditText textView = (EditText) v;
			if(hasFocus)
			{
				String hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			}
			else
			{
				String hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				autoClick = 1;
				Intent i = new Intent(UserLoginActivity.this, SystemLoginActivity.class);
				startActivity(i);
				finish();
				break;
			default:
				break;
		}
		// Every key, back included, is reported as not handled.
		return false;
	}
	
	private void setProgressDialog()
	{
		progressDialog = new ProgressDialog(UserLoginActivity.this);
		progressDialog.setTitle("系统提示");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在登录，请稍候");
	}
	
	private void checkLogin()
	{
		// The name is checked before the password. Each empty case ends any auto-login in progress
		// by restoring the button, hiding the spinner and unchecking the box.
		if(stats_userlogin_edt_user.getText().toString().length() == 0)
		{
			stats_userlogin_btn_login.setText("登  录");
			stats_commond_layout_loading_pb.setVisibility(View.GONE);
			stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
			autoFlag = 0;
			Toast.makeText(UserLoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
		}
		else if(stats_userlogin_edt_pwd.getText().toString().length() == 0)
		{
			stats_userlogin_btn_login.setText("登  录");
			stats_commond_layout_loading_pb.setVisibility(View.GONE);
			stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
			autoFlag = 0;
			Toast.makeText(UserLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		}
		else
		{
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("SID", SystemConfig.SID);
			requestParams.addBodyParameter("username", stats_userlogin_edt_user.getText().toString());
			requestParams.addBodyParameter("password", stats_userlogin_edt_pwd.getText().toString());
			String url = String.format(SystemConfig.SERVER_URL + "/Member/Public/userLogin");
			httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>()
			{
				@Override
				public void onFailure(HttpException error, String msg)
				{
					progressDialog.cancel();
					stats_userlogin_btn_login.setText("登  录");
					stats_commond_layout_loading_pb.setVisibility(View.GONE);
					stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
					autoFlag = 0;
					Toast.makeText(UserLoginActivity.this, "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onStart()
				{
					setProgressDialog();
					progressDialog.show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<Object> response)
				{
					try
					{
						// The dialog is cancelled before parsing, so it closes even when the JSON
						// constructor throws.
						progressDialog.cancel();
						JSONObject obj = new JSONObject(response.result.toString());
						Log.e("json", response.result.toString());
						// A missing "success" key gives "", so it takes the failure branch, which
						// shows "message".
						if(obj.optString("success").equals("1"))
						{
							if(rememberFlag == 1)
							{
								SystemUtils.setSharedPreferences(UserLoginActivity.this, "rememberpwd", "true");
							}
							else
							{
								SystemUtils.setSharedPreferences(UserLoginActivity.this, "rememberpwd", "false");
							}
							
							// Stores the flag as it is when the response arrives, so unchecking
							// during the request saves "false".
							if(autoFlag == 1)
							{
								SystemUtils.setSharedPreferences(UserLoginActivity.this, "autouserlogin", "true");
							}
							else
							{
								SystemUtils.setSharedPreferences(UserLoginActivity.this, "autouserlogin", "false");
							}
							SystemUtils.setSharedPreferences(UserLoginActivity.this, "loginname", stats_userlogin_edt_user.getText().toString());
							// With rememberFlag 0 the stored password is "", so no password is
							// kept on the device.
							SystemUtils.setSharedPreferences(UserLoginActivity.this, "loginpwd", rememberFlag == 1 ? stats_userlogin_edt_pwd.getText().toString() : "");
							// The user ID goes both to preferences and to the shared static; a
							// missing "userID" stores "".
							SystemUtils.setSharedPreferences(UserLoginActivity.this, "UID", obj.optString("userID"));
							SystemConfig.UID = obj.optString("userID");
							Intent i = new Intent(UserLoginActivity.this, HomeActivity.class);
							i.putExtra("function_push", function_push);
							startActivity(i);
							finish();
						}
						else
						{
							stats_userlogin_btn_login.setText("登  录");
							stats_commond_layout_loading_pb.setVisibility(View.GONE);
							stats_userlogin_img_auto.setImageResource(R.drawable.stats_syslogin_uncheck);
							autoFlag = 0;
							Toast.makeText(UserLoginActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
						}
					}
					catch(Exception e)
					{
						// Parse errors reuse the network-failure toast, and unlike the other
						// failure paths they leave autoFlag and the auto-login image as they were.
						Log.e("ERROR", e.toString());
						stats_userlogin_btn_login.setText("登  录");
						stats_commond_layout_loading_pb.setVisibility(View.GONE);
						Toast.makeText(UserLoginActivity.this, "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
