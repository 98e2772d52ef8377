/*
 * Loads a server help page into a WebView, passing the current SID as a query parameter, and
 * covers the WebView with a loading overlay until the page finishes. onCreate sets the layout and
 * calls initView, which injects the annotated views, configures the WebView and its two clients,
 * shows the overlay and then calls bindData to start the load. The WebViewClient keeps navigation
 * inside this WebView and swaps the overlay for the WebView after each finished load. The
 * WebChromeClient turns JavaScript alert() calls into native dialogs that the user must confirm.
 */
package cn.yn.app.stats.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.util.LogUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SoftwareActivity extends CustomActivity{
	@ViewInject(R.id.stats_software_wb)
	private WebView stats_software_wb;
	
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;
	
	@ViewInject(R.id.stats_common_layout_loading)
	private FrameLayout stats_common_layout_loading;
	
	@ViewInject(R.id.stats_commond_layout_loading_pb)
	private ProgressWheel stats_commond_layout_loading_pb;
	
	/**
	 * Holds the address last handed to the WebView; it stays empty until bindData builds it.
	 */
	private String webUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_software_layout);
		initView();
	}
	
	private void initView(){
		// This must run after setContentView, because the annotated fields are filled by looking
		// up ids in the content view; until then every @ViewInject field is null and the WebView
		// calls below would throw NullPointerException.
		ViewUtils.inject(this);
		//支持js
		stats_software_wb.getSettings().setJavaScriptEnabled(true);
		//设置默认的编码
		stats_software_wb.getSettings().setDefaultTextEncodingName("UTF-8");
		// Installing this client keeps link clicks inside this WebView and drives the overlay swap
		// in onPageFinished.
		stats_software_wb.setWebViewClient(webViewClient);
		stats_software_wb.setWebChromeClient(webChromeClient);
		stats_software_wb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		stats_software_wb.setHorizontalScrollBarEnabled(false);
		stats_software_wb.setVerticalScrollBarEnabled(false);
		// With a wide viewport and overview mode together, the page is laid out at its own
		// declared width and then zoomed out to fit the screen.
		stats_software_wb.getSettings().setUseWideViewPort(true);
		stats_software_wb.getSettings().setLoadWithOverviewMode(true);
		stats_software_wb.getSettings().setSupportZoom(true);
		stats_software_wb.getSettings().setBuiltInZoomControls(true);
		stats_software_wb.getSettings().setDisplayZoomControls(true);
		// The value is a percentage, so 25 starts the page at a quarter of its full size, and the
		// zoom settings above let the user enlarge it.
		stats_software_wb.setInitialScale(25);
		// The overlay is hidden only by onPageFinished, so it stays up until the first load
		// completes.
		stats_common_layout_loading.setVisibility(View.VISIBLE);
		bindData();
	}
	
	private void bindData(){
		// The URL is rebuilt on each call from the current SERVER_URL and SID, and it overwrites
		// webUrl.
		webUrl = SystemConfig.SERVER_URL + "/Member/MemCenter/softExplain?SID="+SystemConfig.SID;
		stats_software_wb.loadUrl(webUrl);
	}
	private void getData(){
		final HttpUtils httpUtils = new HttpUtils();
		final RequestParams params = new RequestParams();
		params.addBodyParameter("SID",SystemConfig.SID);
		final String url = String.format(SystemConfig.SERVER_URL + "/Member/MemCenter/softExplain");
		httpUtils.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				stats_software_wb.setVisibility(View.GONE);
				stats_common_layout_failure.setVisibility(View.VISIBLE);
				LogUtil.e("HTTPERROR", msg.toString());
				Toast.makeText(SoftwareActivity.this,"网络不给力", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onStart() {
				stats_common_layout_loading.setVisibility(View.VISIBLE);
				stats_software_wb.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtil.e("json", responseInfo.result.toString());
				try{
					JSONObject obj = new JSONObject(responseInfo.result.toString());
					webUrl = obj.optString("url");
					LogUtil.e("url", webUrl);
					bindData();
				}catch(JSONException e){
					e.printStackTrace();
					stats_software_wb.setVisibility(View.GONE);
					stats_common_layout_failure.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	private WebViewClient webViewClient = new WebViewClient(){
		@Override    
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {    
		  // Returning false lets this WebView load the new URL itself instead of handing it to
		  // another app.
		  return false;    
		 }
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// This runs after every finished load, including redirects, so the WebView is made
			// visible again whenever a page completes.
			stats_common_layout_loading.setVisibility(View.GONE);
			stats_software_wb.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	};
	
	private WebChromeClient webChromeClient = new WebChromeClient(){
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(SoftwareActivity.this)
		        .setTitle("系统提示").setMessage(message).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
		    alert.setCancelable(false);      
		    alert.create();
		    alert.show();
		    return true;
		};
	};
	
}
