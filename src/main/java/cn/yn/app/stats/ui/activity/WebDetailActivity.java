/*
 * Shows one web page, picked by intent extras, in a WebView, along with loading, failure and
 * favourite views. onCreate calls initView, which reads the extras and sets up the WebView and its
 * "Android" JavaScript bridge. It then loads the page either as given (function id "1001") or with
 * the stored SID appended as a query parameter. The WebView clients switch the loading, content
 * and failure layers as pages start, finish or fail. Tapping the failure layer, or a refresh
 * through setOnRefresh, POSTs the item id to the server and then reloads the page the same way.
 * The favourite button saves one FavDao row per distinct title.
 */
package cn.yn.app.stats.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.dao.FavDao;
import cn.yn.app.stats.common.entity.WebListEntity;
import cn.yn.app.stats.common.javascript.JavaScriptManage;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.common.util.SystemCall;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomActivity;
import cn.yn.app.stats.ui.base.CustomApplication;
import cn.yn.app.stats.ui.custom.progress.ProgressWheel;
import cn.yn.app.stats.ui.custom.pullrefresh.PullRefreshLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebDetailActivity extends CustomActivity {

    /**
     * Title from the "function_title" extra; it is shown in the header and is the only key used to
     * detect duplicate favourites.
     */
    private String title = "";
    private String filePath = "file:///android_asset/";
    private String webUrl = "";
    private List<WebListEntity> listEntity;
    private Intent intent;
    /**
     * Decides how the page is loaded (see ACTION_GOTOURL) and is sent as the "id" field in
     * getData.
     */
    private String functionid = "";
    private JavaScriptManage js;
    @ViewInject(R.id.stats_commond_layout_loading_pb)
    private ProgressWheel stats_commond_layout_loading_pb;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    @ViewInject(R.id.stats_common_layout_loading)
    private FrameLayout stats_common_layout_loading;
    @ViewInject(R.id.stats_web_detail_wb_content)
    private WebView stats_web_detail_wb_content;
    @ViewInject(R.id.stats_web_detail_layout_content)
    private FrameLayout stats_web_detail_layout_content;
    @ViewInject(R.id.stats_detail_layout_fav)
    private LinearLayout stats_detail_layout_fav;
    private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setOnRefresh();
        }
    };
    /**
     * Retry after a failed load: the content and failure layers are hidden and getData reloads the
     * page; onPageStarted brings the loading layer back.
     */
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // INVISIBLE rather than GONE keeps the WebView's space in the layout while the retry
            // runs.
            stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            getData();
        }
    };

    //收藏
    private View.OnClickListener favClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFav();
        }
    };
    /**
     * Function id meaning "load function_url exactly as given": gotoUrl is used instead of
     * bindData, so no SID parameter is added.
     */
    public static final String ACTION_GOTOURL = "1001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_web_detail_layout);
        initView();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initView() {
        // Must run first, because every @ViewInject field stays null until injection fills it.
        ViewUtils.inject(this);
        intent = getIntent();
        functionid = intent.getStringExtra("function_id");
        title = intent.getStringExtra("function_title");
        webUrl = intent.getStringExtra("function_url");
        home_center_tv_title.setText(title);
        js = new JavaScriptManage(this, getApplicationContext());
        // The bridge is registered before any loadUrl call, so the first page's scripts can
        // already reach it as "Android".
        stats_web_detail_wb_content.addJavascriptInterface(js, "Android");
        stats_web_detail_wb_content.getSettings().setJavaScriptEnabled(true);
        stats_web_detail_wb_content.getSettings().setDefaultTextEncodingName("UTF-8");
        stats_web_detail_wb_content.setWebViewClient(webViewClient);
        stats_web_detail_wb_content.setWebChromeClient(webChromeClient);
        stats_web_detail_wb_content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        stats_web_detail_wb_content.setHorizontalScrollBarEnabled(false);
        stats_web_detail_wb_content.setVerticalScrollBarEnabled(false);
        stats_web_detail_wb_content.getSettings().setUseWideViewPort(false);
        stats_web_detail_wb_content.getSettings().setLoadWithOverviewMode(false);
        stats_web_detail_wb_content.getSettings().setSupportZoom(true); //支持缩放
        stats_web_detail_wb_content.getSettings().setBuiltInZoomControls(false); //删除缩放按钮
        stats_web_detail_wb_content.getSettings().setDisplayZoomControls(false); //删除缩放按钮
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        LogUtil.e("functionid", functionid);
        // Calling equals on the constant means a missing "function_id" extra does not throw; it
        // falls through to bindData.
        if (ACTION_GOTOURL.equals(functionid)) {
            gotoUrl();
        } else {
            bindData();
        }
    }

    private void bindData() {
        stats_common_layout_loading.setVisibility(View.VISIBLE);
        setFont();
        stats_detail_layout_fav.setOnClickListener(favClickListener);
        LogUtil.e("web-SID", webUrl);
        stats_web_detail_wb_content.loadUrl(webUrl
                + "?SID=" + SystemUtils.getSharedPreferences(this, "SID"));
    }

    /**
     * Same steps as bindData, but the URL is loaded unchanged, with no SID.
     */
    private void gotoUrl() {
        stats_common_layout_loading.setVisibility(View.VISIBLE);
        setFont();
        stats_detail_layout_fav.setOnClickListener(favClickListener);
        LogUtil.e("web-SID", webUrl);
        stats_web_detail_wb_content.loadUrl(webUrl);
    }

    /**
     * Maps the stored "sizeindex" preference to a text zoom: "0" gives 80%, "1" gives 100%, "2"
     * gives 120%, and any other value gives 100%. If the preference is absent (null), the
     * WebView's current zoom is left alone.
     */
    private void setFont() {
        String sizeindex = SystemUtils.getSharedPreferences(this, "sizeindex");
        if (sizeindex != null) {
            if (sizeindex.equals("0")) {

                stats_web_detail_wb_content.getSettings().setTextZoom(80);

            } else if (sizeindex.equals("1")) {

                stats_web_detail_wb_content.getSettings().setTextZoom(100);

            } else if (sizeindex.equals("2")) {

                stats_web_detail_wb_content.getSettings().setTextZoom(120);

            } else {
                stats_web_detail_wb_content.getSettings().setTextZoom(100);
            }
        }
    }

    /**
     * 添加收藏
     */
    private void addFav() {
        try {
            // The lookup matches on title only, so a second item that has the same title counts as
            // already saved.
            FavDao dao =
                    CustomApplication.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (dao == null) {
                FavDao newDao = new FavDao();
                newDao.setTitle(title);
                newDao.setFavid(functionid);
                // The URL is re-read from the intent extra, which is the same source webUrl was
                // set from.
                newDao.setUrl(intent.getStringExtra("function_url"));
                newDao.setType("doc");
                CustomApplication.db.save(newDao);
                Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请不要重复收藏", Toast.LENGTH_SHORT).show();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Waits 100 ms, then sends message 1 to handlerRefresh, which calls getData on the handler's
     * thread.
     */
    public void setOnRefresh() {
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerRefresh.sendMessage(msg);
            }
        }, 100);

    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity;
     * only what == 1 triggers a reload.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getData();
                    break;
                default:
                    break;
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the server's own pages load here, under the JavaScript bridge; any other
            // address opens in the system browser.
            if (url.startsWith(SystemConfig.SERVER_URL + "/")) {
                view.loadUrl(url);
            } else {
                new SystemCall(WebDetailActivity.this, getApplicationContext()).letBrowser(url);
            }
            // true in both branches: the in-app case has already started its own loadUrl, and the
            // other case must not load here at all.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // A load error hides the loading layer and the content and shows the failure layer;
            // tapping that layer retries through getData.
            stats_common_layout_loading.setVisibility(View.GONE);
            stats_web_detail_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, including links followed in-app, so the content becomes
            // visible again after each one.
            stats_common_layout_loading.setVisibility(View.GONE);
            stats_web_detail_layout_content.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the loading layer for every navigation, not only the first page.
            stats_common_layout_loading.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }


    };

    private List<String> matchHtml(String str, String tag, String attr) {
        List<String> ret = new ArrayList<String>();
        String regex = "<" + tag + "[^<>]*?\\s" + attr + "=['\"]?(.*?)['\"]?\\s.*?>";
        Matcher m = Pattern.compile(regex).matcher(str);
        while (m.find()) {
            String g = m.group(1);
            ret.add(g);
        }
        return ret;
    }


    /**
     * POSTs the SID and the function id to the item-list endpoint. On success the response is
     * parsed into listEntity and the page is reloaded with the same gotoUrl/bindData choice that
     * initView makes. A parse exception or a network failure shows the failure layer instead.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("id", functionid);
        // With no format arguments, String.format returns the concatenated text unchanged, as long
        // as it contains no '%' specifiers.
        String url = String.format(SystemConfig.SERVER_URL + "//index.php/Member/Index/itemList");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<Object>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        LogUtil.e("json", responseInfo.result.toString());

                        WebListEntity entity = new WebListEntity();
                        try {
                            listEntity = entity
                                    .getListEntity(responseInfo.result.toString());
                            stats_web_detail_layout_content.setVisibility(View.VISIBLE);
                            if (ACTION_GOTOURL.equals(functionid)) {
                                gotoUrl();
                            } else {
                                bindData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                            stats_common_layout_failure.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                        LogUtil.e("HTTPERROR", msg.toString());
                        // The application context is used, so the toast does not hold a reference
                        // to the activity.
                        Toast.makeText(WebDetailActivity.this.getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Replaces the WebView's default JavaScript alert with a native dialog that uses the page's
     * message text.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    WebDetailActivity.this)
                    .setTitle("系统提示")
                    .setMessage(message)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Releases the page's pending alert() call; the page script
                                    // stays blocked until this runs.
                                    result.confirm();
                                }
                            });
            // 禁止响应按back键的事件
            builder.setCancelable(false);
            builder.create();
            builder.show();
            // true tells the WebView the alert has been handled here, so it shows no dialog of its
            // own.
            return true;
        }

    };

}
