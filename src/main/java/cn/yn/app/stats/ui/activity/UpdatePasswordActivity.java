/*
 * Lets the signed-in user change their password. The screen shows the saved login name. The
 * confirm click checks that both password fields are filled and then POSTs the session ID with the
 * old and new passwords to the server. The request's onStart builds and shows a progress dialog,
 * and both result callbacks cancel it, so they depend on onStart having run first. On status "1"
 * the screen clears the saved password, switches remembering off and closes; on any other status
 * it shows the server's message.
 */
package cn.yn.app.stats.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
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
 * Description 修改密码
 */
public class UpdatePasswordActivity extends CustomActivity
{
	@ViewInject(R.id.stats_updatepassword_tv_username)
	private TextView stats_updatepwd_tv_name;
	@ViewInject(R.id.stats_updatepassword_edt_oldpwd)
	private EditText stats_updatepassword_edt_oldpwd;
	@ViewInject(R.id.stats_updatepassword_edt_newpwd)
	private EditText stats_updatepassword_edt_newpwd;
	@ViewInject(R.id.stats_updatepassword_btn_confirmpwd)
	private Button stats_updatepwd_btn_confirmpwd;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_updatepassword_layout);
		initView();
	}
	
	private void initView()
	{
		// Fills the @ViewInject fields; it must run before the lines below, which would otherwise
		// dereference null views.
		ViewUtils.inject(this);
		// The name comes from the "loginname" preference, which the login screen writes after a
		// successful login.
		stats_updatepwd_tv_name.setText(SystemUtils.getSharedPreferences(UpdatePasswordActivity.this, "loginname"));
		stats_updatepassword_edt_oldpwd.setOnFocusChangeListener(editFocusChangeListener);
		stats_updatepassword_edt_newpwd.setOnFocusChangeListener(editFocusChangeListener);
		
		stats_updatepwd_btn_confirmpwd.setOnClickListener(updateClickListener);
	}
	
	
	
	/**
	 * Hides a field's hint while it is being edited. On focus the hint is stashed in the view's
	 * tag and cleared; on blur it is read back from the tag. The blur branch relies on a focus
	 * event having set the tag first. Both password fields share this listener.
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
	
	private View.OnClickListener updateClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			// The old password is checked first, so with both fields empty only the old-password
			// toast appears. No request is sent until both fields hold at least one character.
			if(stats_updatepassword_edt_oldpwd.getText().toString().length() == 0)
			{
				Toast.makeText(UpdatePasswordActivity.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
			}
			else if(stats_updatepassword_edt_newpwd.getText().toString().length() == 0)
			{
				Toast.makeText(UpdatePasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
			}
			else
			{
				updatePassword();
			}
		}
	};
	
	
	
	private void updatePassword()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// SID is the shared static value that the login screen loads from preferences.
		requestParams.addBodyParameter("SID", SystemConfig.SID);
		requestParams.addBodyParameter("oldpwd", stats_updatepassword_edt_oldpwd.getText().toString());
		requestParams.addBodyParameter("newpwd", stats_updatepassword_edt_newpwd.getText().toString());
		String url = String.format(SystemConfig.SERVER_URL + "/Member/MemCenter/myInfo");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				progressDialog.cancel();
				Toast.makeText(UpdatePasswordActivity.this, "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onStart()
			{
				// A new dialog instance is built for each request, and the callbacks below cancel
				// that instance.
				setProgressDialog();
				progressDialog.show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<Object> response)
			{
				try
				{
					// The dialog is cancelled before parsing, so it closes even if the JSON
					// constructor throws.
					progressDialog.cancel();
					JSONObject obj = new JSONObject(response.result.toString());
					// optString yields "" for a missing key, so a response without "status" takes
					// the else branch and shows the "message" value, or an empty toast if that is
					// absent too.
					if(obj.optString("status").equals("1"))
					{
						Toast.makeText(UpdatePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						// Blanking "loginpwd" and setting "rememberpwd" to "false" makes the login
						// screen open with empty fields and an unchecked box.
						SystemUtils.setSharedPreferences(UpdatePasswordActivity.this, "loginpwd", "");
						SystemUtils.setSharedPreferences(UpdatePasswordActivity.this, "rememberpwd", "false");
						finish();
					}
					else
					{
						Toast.makeText(UpdatePasswordActivity.this, obj.optString("message"), Toast.LENGTH_SHORT).show();
					}
					Log.e("json", response.result.toString());
				}
				catch(Exception e)
				{
					// Malformed responses produce the same toast as a network failure.
					Log.e("ERROR", e.toString());
					Toast.makeText(UpdatePasswordActivity.this, "无法连接到网络，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Builds and configures the dialog but does not show it; onStart shows it right after this
	 * call.
	 */
	private void setProgressDialog()
	{
		progressDialog = new ProgressDialog(UpdatePasswordActivity.this);
		progressDialog.setTitle("修改密码");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在修改密码，请稍候..");
	}
	
}
