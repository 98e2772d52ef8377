/*
 * Fetches a list of items for the function id passed in the launching intent, shows them as a
 * column of selectable rows, and displays the selected item's page in a WebView that has a
 * JavaScript bridge. On start, initView calls getData, whose POST callback parses the reply into
 * listEntity and calls bindData; addItems then loads the first row's page and highlights it.
 * Tapping a row loads that row's page and moves the highlight through setCheckView, and every
 * row's tag is its index into listEntity. Pull-to-refresh and taps on the failure view both run
 * getData again. The favourite button saves a FavDao record keyed by the page title.
 */
package cn.yn.app.stats.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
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

public class WebListActivity extends CustomActivity {
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.stats_commond_layout_loading_pb)
    private ProgressWheel stats_commond_layout_loading_pb;
    @ViewInject(R.id.stats_web_detail_wb_content)
    private WebView stats_web_detail_wb_content;
    @ViewInject(R.id.stats_detail_layout_fav)
    private LinearLayout stats_detail_layout_fav;
    @ViewInject(R.id.app_common_layout_pull)
    private PullRefreshLayout app_common_layout_pull;
    @ViewInject(R.id.stats_web_detail_layout_left)
    private LinearLayout stats_web_detail_layout_left;
    @ViewInject(R.id.stats_web_detail_layout_content)
    private FrameLayout stats_web_detail_layout_content;

    private String title = "";
    private String webUrl = "";
    private String functionid = "";
    private Intent intent;
    private String filePath = "file:///android_asset/";
    private JavaScriptManage js;
    private List<WebListEntity> listEntity;
    /**
     * Reads the row index back from the string tag set in createItem. For example, a tap on the
     * third row gives tag "2" and loads listEntity.get(2).getFunction() with "&theight=40"
     * appended, which is the same URL form addItems uses.
     */
    private View.OnClickListener checkViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            int height = 40;
            stats_web_detail_wb_content.loadUrl(listEntity.get(index).getFunction() + "&theight=" + height);
            LogUtil.e("url", listEntity.get(index).getFunction() + "&theight=" + height);
            setCheckView(index);
        }
    };
    /**
     * Delegates to setOnRefresh, which reloads the list after a short delay through
     * handlerRefresh.
     */
    private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            WebListActivity.this.setOnRefresh();
        }
    };
    /**
     * The content is made INVISIBLE rather than GONE, so it keeps its layout space while the list
     * is fetched again; onSuccess or onPageFinished makes it visible.
     */
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            getData();
        }
    };
    private View.OnClickListener favClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addFav();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_web_list_layout);
        initView();
    }

    @Override
    public void onClickSearch(View v) {
        Intent i = new Intent( WebListActivity.this, SearchActivity.class);
        startActivity( i);
    }

    private void initView() {
        ViewUtils.inject(this);
        intent = getIntent();
        functionid = intent.getStringExtra("function_id");
        title = intent.getStringExtra("function_title");
        home_center_tv_title.setText(title);
        js = new JavaScriptManage(WebListActivity.this, getApplicationContext());
        // Registers JavaScriptManage as the object pages reach as "Android"; it only works because
        // JavaScript is enabled on the next line.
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
        stats_web_detail_wb_content.getSettings().setSupportZoom(true);
        stats_web_detail_wb_content.getSettings().setBuiltInZoomControls(false);
        stats_web_detail_wb_content.getSettings().setDisplayZoomControls(false);
        app_common_layout_pull.setOnRefreshListener(pullRefreshListener);
        // Shows the spinner for the first load; both paths of getData's callback turn it off.
        app_common_layout_pull.setRefreshing(true);
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        getData();
    }

    /**
     * Runs after each successful fetch, so the favourite listener is set again on every refresh;
     * it replaces the previous one.
     */
    private void bindData() {
        addItems();
        stats_detail_layout_fav.setOnClickListener(favClickListener);
    }

    /**
     * The left column is rebuilt from listEntity, and the selection always resets to entry 0. With
     * an empty list, get(0) throws IndexOutOfBoundsException; the catch in onSuccess then shows
     * the failure view.
     */
    private void addItems() {
        // 刷新时先清掉旧的列表项
        stats_web_detail_layout_left.removeAllViews();
        for (int i = 0; i < listEntity.size(); i++) {
            stats_web_detail_layout_left.addView(createItem(i, listEntity.get(i)));
        }
        int height = 40;
        stats_web_detail_wb_content.loadUrl(listEntity.get(0).getFunction() + "&theight=" + height);
        LogUtil.e("url", listEntity.get(0).getFunction() + "&theight=" + height);
        setCheckView(0);
    }

    /**
     * The row is inflated without a parent, so its layout params are set explicitly to full width
     * and wrapped height. The index is stored as a String tag, which checkViewOnClickListener
     * parses back.
     */
    private View createItem(int index, WebListEntity entity) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getLayoutInflater().inflate(R.layout.stats_web_list_items, null);
        TextView stats_web_detail_list_title = (TextView) view.findViewById(R.id.stats_web_detail_list_title);
        stats_web_detail_list_title.setText(entity.getItem());

        view.setTag(index + "");
        view.setLayoutParams(layoutParams);
        view.setOnClickListener(checkViewOnClickListener);
        return view;
    }

    /**
     * Recolours every child: the row at index gets app_base_title_color and all others get the
     * common title colour. Each child must contain stats_web_detail_list_title, so only rows from
     * createItem may sit in this container.
     */
    private void setCheckView(int index) {
        for (int i = 0; i < stats_web_detail_layout_left.getChildCount(); i++) {
            TextView stats_web_detail_list_title = (TextView) stats_web_detail_layout_left.getChildAt(i)
                    .findViewById(R.id.stats_web_detail_list_title);
            if (i == index) {
                stats_web_detail_list_title.setTextColor(getResources().getColor(R.color.app_base_title_color));
            } else {
                stats_web_detail_list_title.setTextColor(getResources().getColor(R.color.app_base_common_title_color_1));
            }
        }
    }

    /**
     * Returning true means the WebView never follows a link by itself. Server pages are loaded
     * explicitly into this view, and every other URL goes to SystemCall.letBrowser.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the server's own pages load here, under the JavaScript bridge; any other
            // address opens in the system browser.
            if (url.startsWith(SystemConfig.SERVER_URL + "/")) {
                view.loadUrl(url);
            } else {
                new SystemCall(WebListActivity.this, getApplicationContext()).letBrowser(url);
            }
            return true;
        }

        // Replaces the content with the failure view; a tap on that view fetches the list again
        // through failureClickListener.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            stats_web_detail_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            stats_web_detail_layout_content.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };
    /**
     * Page alert() calls become a native dialog that cannot be cancelled. result.confirm() is
     * called only from the button, so the page's script stays paused until the user taps it, and
     * returning true tells the WebView the alert was handled.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebListActivity.this).setTitle("系统提示").setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            return true;
        }
    };

    /**
     * Duplicates are detected by title alone, not by functionid. A second tap for the same title
     * only shows a toast. The URL is read from the "function_url" extra at the time of the tap,
     * and a DbException is printed with no message to the user.
     */
    private void addFav() {
        // 收藏
        try {
            FavDao dao = CustomApplication.db.findFirst(Selector.from(FavDao.class).where("title", "=", title));
            if (dao == null) {
                FavDao newDao = new FavDao();
                newDao.setTitle(title);
                newDao.setFavid(functionid);
                newDao.setUrl(intent.getStringExtra("function_url"));
                newDao.setType("weblist");
                CustomApplication.db.save(newDao);
                Toast.makeText(WebListActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(WebListActivity.this, "请不要重复收藏", Toast.LENGTH_SHORT).show();
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Turns the spinner on, then after 100 ms posts a message with what = 1 to handlerRefresh,
     * which calls getData.
     */
    public void setOnRefresh() {
        app_common_layout_pull.setRefreshing(true);
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * builds the activity, so getData and the view updates run on that thread.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                getData();
                break;
            }
        }
    };

    private List<String> matchHtml(String source, String element, String attr) {
        List<String> result = new ArrayList<String>();
        String reg = "<" + element + "[^<>]*?\\s" + attr + "=['\"]?(.*?)['\"]?\\s.*?>";
        Matcher m = Pattern.compile(reg).matcher(source);
        while (m.find()) {
            String group = m.group(1);
            result.add(group);
        }
        return result;
    }

    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Sends the session id from SystemConfig together with the function id from the intent.
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("id", functionid);
        String url = String.format(SystemConfig.SERVER_URL + "//index.php/Member/Index/itemList");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onStart() {
            }

            // Hides the content, shows the failure view and stops the spinner; a tap on the
            // failure view retries.
            @Override
            public void onFailure(HttpException error, String strMsg) {
                stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                app_common_layout_pull.setRefreshing(false);
                LogUtil.e("HTTPERROR", strMsg.toString());
                Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_SHORT).show();
            }

            // Any exception from parsing or from bindData, including an empty list, goes to the
            // failure view. The spinner is stopped after the try/catch, so it stops on both paths.
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                WebListEntity entity = new WebListEntity();
                try {
                    listEntity = entity.getListEntity(responseInfo.result.toString());
                    stats_web_detail_layout_content.setVisibility(View.VISIBLE);
                    bindData();
                } catch (Exception e) {
                    e.printStackTrace();
                    stats_web_detail_layout_content.setVisibility(View.INVISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                }

                app_common_layout_pull.setRefreshing(false);
            }
        });
    }
}
