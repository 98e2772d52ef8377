/*
 * Shows a paged list fetched by POST from a URL passed in the starting intent, with optional year
 * and month filters in a header that the response itself describes. Start-up and every filter
 * change go through setOnRefresh, which after a short delay starts the pull layout's refresh
 * animation and posts to a handler that runs updateListData; scrolling to the bottom goes through
 * onLoadMore and a second handler to addListData. updateListData resets to page one and replaces
 * commonEntity and the year and month entities; on a non-empty list it installs a new adapter and
 * calls bindView to rebuild the header. The header either opens a two-wheel year and month dialog
 * or offers one dropdown popup per side, and picks write yearid or monthid, which every later
 * request sends. Tapping a row opens another screen chosen by the row's type, passing its URL and
 * name under the same extras this screen reads.
 */
package cn.yn.app.stats.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.entity.CommonListOneEntity;
import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.common.entity.NewMonthEntity;
import cn.yn.app.stats.common.entity.NewYearEntity;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.adapter.CommonListOneAdapter;
import cn.yn.app.stats.ui.base.CustomActivity;
import cn.yn.app.stats.ui.custom.mtpullrefresh.MaterialRefreshLayout;
import cn.yn.app.stats.ui.custom.mtpullrefresh.MaterialRefreshListener;
import cn.yn.app.stats.ui.custom.wheelview.WheelView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SearchListOneActivity extends CustomActivity {

    /**
     * 上下拉
     */
    @ViewInject(R.id.stats_common_layout_pull)
    private MaterialRefreshLayout stats_common_layout_pull;
    /**
     * 异常页面
     */
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    /**
     * 异常页面信息
     */
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;
    /**
     * 异常页面重新加载按钮
     */
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;
    //顶部标题
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    //标题名称
    @ViewInject(R.id.stats_common_tv_title)
    private TextView stats_common_tv_title;
    //列表
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;
    //内容层
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout stats_common_layout_content;

    /**
     * Holds the most recent parsed first-page response; its list data is what the row click
     * indexes into and what addListData appends later pages to. It is replaced on every first-page
     * response that parses, even an empty one.
     */
    private CommonListOneEntity commonEntity;
    /**
     * Recreated on each non-empty first page, so it is null until the first such page arrives.
     */
    private CommonListOneAdapter listAdapter;

    private Intent intent;

    /**
     * Both come from the starting intent's extras in initView; the URL is where every request is
     * posted, and key is sent as the "key" body parameter.
     */
    private String functin_url = "";
    private String key = "";

    /**
     * Filter values sent as "year" and "month" on every request. They start empty, so the first
     * load carries no selection; the popup rows and the time dialog overwrite them, and nothing
     * here resets them.
     */
    private String yearid = "";
    private String monthid = "";
    /**
     * 页码
     */
    private int pageindex = 1;
    /**
     * 左侧弹窗
     */
    private LinearLayout stats_popup_left_common_layout;
    /**
     * 右侧弹窗
     */
    private LinearLayout stats_popup_right_common_layout;
    /**
     * 顶部选择容器
     */
    @ViewInject(R.id.stats_select_layout_head)
    private FrameLayout stats_select_layout_head;
    @ViewInject(R.id.stats_select_left_layout_choose)
    private RelativeLayout stats_select_left_layout_choose;
    @ViewInject(R.id.stats_select_left_tv_choose)
    private TextView stats_select_left_tv_choose;
    @ViewInject(R.id.stats_select_right_layout_choose)
    private RelativeLayout stats_select_right_layout_choose;
    @ViewInject(R.id.stats_select_right_tv_choose)
    private TextView stats_select_right_tv_choose;
    /**
     * 左侧选择层
     */
    private PopupWindow leftPopWin;
    /**
     * 右侧选择层
     */
    private PopupWindow rightPopWin;

    /**
     * 实体类
     */
    //年份实体
    private NewYearEntity newYearEntity;
    //月份实体
    private NewMonthEntity newMonthEntity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_common_list_new_1_layout);
        // initView ends by scheduling the first load, so the list and header appear only once that
        // response arrives.
        initView();
    }

    private void initView() {
        // Fills every @ViewInject field from the layout set in onCreate; any use of those fields
        // must come after this call.
        ViewUtils.inject(this);
        commonEntity = new CommonListOneEntity();
        intent = getIntent();
        // Read once here; a missing extra leaves the field null for every later request.
        functin_url = intent.getStringExtra("function_url");
        key = intent.getStringExtra("function_title");
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);
        // The whole failure layer is clickable and triggers a reload, not only the reload text.
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_pull.setMaterialRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);
        setOnRefresh();
    }

    /**
     * 绑定布局及数据
     */
    private void bindView() {
        // Called only after a non-empty first page. The header and both choosers are hidden first,
        // so a response without usable filter data ends with no header at all.
        home_center_tv_title.setText(commonEntity.getTitle());
        stats_select_layout_head.setVisibility(View.GONE);
        stats_select_left_layout_choose.setVisibility(View.GONE);
        stats_select_right_layout_choose.setVisibility(View.GONE);
        // Load-more is enabled only when the paging flag is exactly the string "true". This check
        // sits outside the try below, so a null flag throws out of bindView into updateListData's
        // catch.
        if(commonEntity.getPaging().equals("true")){
            stats_common_layout_pull.setLoadMore(true);
        }else{
            stats_common_layout_pull.setLoadMore(false);
        }
        // Any exception in the filter setup, such as a missing type or list, is only printed; the
        // header then stays hidden because the call that shows it comes last in each branch.
        try{
            // Type "both" means one chooser opens a combined year and month dialog, placed on the
            // side named by the year entity's loc, where anything other than "left" means right.
            // The month entity's loc is not read in this branch.
            if(newYearEntity.getType().equals("both")){
                if (newYearEntity.getLoc().equals("left")) {
                    stats_select_left_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_left_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_left_layout_choose.setOnClickListener(showTimePopClickListener);
                } else {
                    stats_select_right_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_right_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_right_layout_choose.setOnClickListener(showTimePopClickListener);
                }
                // The dialog is only built here; the header chooser (showTimePopClickListener)
                // shows it.
                showAlertWindow();
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }else{
                // Otherwise year and month each get their own popup on their own side. If both
                // name the same side, the month call runs second and replaces that side's title
                // and popup, so only the month list is offered there.
                String[] array;
                String[] values;
                if (newYearEntity.getLoc().equals("left")) {
                    // Names are the labels shown and values are what gets sent; the two arrays are
                    // parallel, so entry i of one matches entry i of the other.
                    array = new String[newYearEntity.getList().size()];
                    values = new String[newYearEntity.getList().size()];
                    for (int i = 0; i < newYearEntity.getList().size(); i++) {
                        array[i] = newYearEntity.getList().get(i).getName();
                        values[i] = newYearEntity.getList().get(i).getValue();
                    }
                    // The click listener only shows the popup that the next call builds; that
                    // popup is rebuilt on every bindView.
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newYearEntity.getTitle(), array, values, "year");
                } else {
                    array = new String[newYearEntity.getList().size()];
                    values = new String[newYearEntity.getList().size()];
                    for (int i = 0; i < newYearEntity.getList().size(); i++) {
                        array[i] = newYearEntity.getList().get(i).getName();
                        values[i] = newYearEntity.getList().get(i).getValue();
                    }
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newYearEntity.getTitle(), array, values, "year");
                }
                if (newMonthEntity.getLoc().equals("left")) {
                    array = new String[newMonthEntity.getList().size()];
                    values = new String[newMonthEntity.getList().size()];
                    for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                        array[i] = newMonthEntity.getList().get(i).getName();
                        values[i] = newMonthEntity.getList().get(i).getValue();
                    }
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newMonthEntity.getTitle(), array, values, "month");
                } else {
                    array = new String[newMonthEntity.getList().size()];
                    values = new String[newMonthEntity.getList().size()];
                    for (int i = 0; i < newMonthEntity.getList().size(); i++) {
                        array[i] = newMonthEntity.getList().get(i).getName();
                        values[i] = newMonthEntity.getList().get(i).getValue();
                    }
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newMonthEntity.getTitle(), array, values, "month");
                }
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private AlertDialog timeDialog;

    private void showAlertWindow() {
        // Each call builds a fresh dialog and fresh wheels, replacing timeDialog and both wheel
        // fields.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(initTimeView());
        timeDialog = builder.create();
    }

    private WheelView stats_common_wv_year;
    private WheelView stats_common_wv_month;

    /**
     * 初始化时间选择
     */
    private View initTimeView() {
        // Wheels get only the names; the OK handler maps the selected index back into these same
        // lists to get the values, so the order here must match the entity lists.
        String[] stryear = new String[newYearEntity.getList().size()];
        String[] strmonth = new String[newMonthEntity.getList().size()];
        for (int i = 0; i < newYearEntity.getList().size(); i++) {
            stryear[i] = newYearEntity.getList().get(i).getName();
        }
        for (int i = 0; i < newMonthEntity.getList().size(); i++) {
            strmonth[i] = newMonthEntity.getList().get(i).getName();
        }
        View v = getLayoutInflater().inflate(R.layout.stats_common_time_dialog_layout, null);
        stats_common_wv_year = (WheelView) v.findViewById(R.id.stats_common_then_year);
        stats_common_wv_month = (WheelView) v.findViewById(R.id.stats_common_then_month);
        Button stats_common_btn_cancel = (Button) v.findViewById(R.id.stats_common_then_btn_cancel);
        Button stats_common_btn_ok = (Button) v.findViewById(R.id.stats_common_then_btn_ok);
        stats_common_wv_year.setOffset(1);
        stats_common_wv_year.setItems(Arrays.asList(stryear));
        stats_common_wv_month.setOffset(1);
        stats_common_wv_month.setItems(Arrays.asList(strmonth));
        // Both buttons share one listener, which tells them apart by view id.
        stats_common_btn_cancel.setOnClickListener(timeClickListener);
        stats_common_btn_ok.setOnClickListener(timeClickListener);
        return v;
    }
    /**
     * 根据接口转换到此函数
     */
    private void showLeftPopWindow(String title, String[] array, String[] values, String type) {
        // Shows the left chooser with the filter's title, then builds a fresh popup holding one
        // row per name.
        stats_select_left_layout_choose.setVisibility(View.VISIBLE);
        stats_select_left_tv_choose.setText(title);
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_left_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < array.length; i++) {
            stats_popup_left_common_layout.addView(createLeftCommonView(array[i], values[i], type));
        }
        // The popup is 100dp wide and as tall as its rows, created non-focusable; the background
        // drawable and outside-touchable flag let a tap outside close it, and it is made focusable
        // just after.
        leftPopWin = new PopupWindow(view, SystemUtils.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        leftPopWin.setBackgroundDrawable(new BitmapDrawable());
        leftPopWin.setOutsideTouchable(true);
        leftPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        leftPopWin.setFocusable(true);
    }

    /**
     * 生成单个
     */
    private View createLeftCommonView(String title, String value, String type) {
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        // The type goes on the label and the value on the row itself; the click listener reads
        // both tags back to decide which filter to set and to what.
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        // Each row is 45dp high.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(leftCommonClickListener);
        return v;
    }

    /**
     * 根据接口转换到此函数
     */
    private void showRightPopWindow(String title, String[] array, String[] values, String type) {
        // Right-side twin of showLeftPopWindow: its rows route clicks to rightCommonClickListener
        // and it replaces rightPopWin.
        stats_select_right_layout_choose.setVisibility(View.VISIBLE);
        stats_select_right_tv_choose.setText(title);
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_right_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < array.length; i++) {
            stats_popup_right_common_layout.addView(createRightCommonView(array[i], values[i], type));
        }
        rightPopWin = new PopupWindow(view, SystemUtils.dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        rightPopWin.setBackgroundDrawable(new BitmapDrawable());
        rightPopWin.setOutsideTouchable(true);
        rightPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        rightPopWin.setFocusable(true);
    }

    /**
     * 生成单个
     */
    private View createRightCommonView(String title, String value, String type) {
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title = (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(this, 45));
        v.setLayoutParams(lp);
        v.setOnClickListener(rightCommonClickListener);
        return v;
    }

    /**
     * 查看详情
     */

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            TextView stats_common_news_list_item_tv_title = (TextView) view.findViewById(R.id.stats_common_news_list_item_tv_title);
            // The index is read from the title view's tag rather than from position; the tag must
            // hold a decimal integer string, or parseInt throws.
            int index = Integer.parseInt(stats_common_news_list_item_tv_title.getTag().toString());
            // The target screen is picked by the entry's type, and it receives the entry's URL and
            // name under the same extra keys this screen reads in initView, so list screens can
            // lead into one another.
            Intent intent = IntentCommon.jumpIntent(SearchListOneActivity.this, commonEntity.getListData().get(index).getType());
            intent.putExtra("function_url", commonEntity.getListData().get(index).getUrl());
            intent.putExtra("function_title", commonEntity.getListData().get(index).getName());
            startActivity(intent);
        }
    };

    private View.OnClickListener showTimePopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // timeDialog exists only after bindView took the "both" branch, which is also the only
            // place this listener is attached.
            timeDialog.show();
        }
    };

    private View.OnClickListener showLeftPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops the popup below the tapped chooser, shifted 60dp to the left.
            leftPopWin.showAsDropDown(view, -SystemUtils.dip2px(SearchListOneActivity.this, 60), 0);
        }
    };

    private View.OnClickListener showRightPopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightPopWin.showAsDropDown(view, -SystemUtils.dip2px(SearchListOneActivity.this, 60), 0);
        }
    };

    private View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // OK takes the values at the wheels' selected indices and reloads, then falls through
            // to close the dialog as cancel does.
            switch (view.getId()) {
                case R.id.stats_common_then_btn_ok:
                    // The wheels' selected indices are used directly as positions in the entity
                    // lists, relying on initTimeView having filled the wheels from these lists in
                    // the same order.
                    yearid = newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getValue();
                    monthid = newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getValue();
                    setOnRefresh();
                default:
                    timeDialog.dismiss();
                    break;
            }
        }
    };

    private View.OnClickListener leftCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the popup, copies the picked label to the chooser, and stores the row's value
            // as the year when the label's tag is "year" and as the month for any other tag, then
            // reloads from page one.
            leftPopWin.dismiss();
            TextView tv = (TextView) view.findViewById(R.id.stats_selector_tv_title);
            stats_select_left_tv_choose.setText(tv.getText());
            if (tv.getTag().toString().equals("year")) {
                yearid = view.getTag().toString();
            } else {
                monthid = view.getTag().toString();
            }
            setOnRefresh();
        }
    };

    private View.OnClickListener rightCommonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same as the left handler, but updates the right chooser's label.
            rightPopWin.dismiss();
            TextView tv = (TextView) view.findViewById(R.id.stats_selector_tv_title);
            stats_select_right_tv_choose.setText(tv.getText());
            if (tv.getTag().toString().equals("year")) {
                yearid = view.getTag().toString();
            } else {
                monthid = view.getTag().toString();
            }
            setOnRefresh();
        }
    };

    //下拉刷新
    private MaterialRefreshListener pullRefreshListener = new MaterialRefreshListener() {
        //刷新
        @Override
        public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
            // Loads directly on pull and ends the spinner after 100ms without waiting;
            // updateListData's callbacks also call finishRefresh once the request settles.
            updateListData();
            stats_common_layout_pull.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stats_common_layout_pull.finishRefresh();
                }
            }, 100);
        }

        @Override
        public void onfinish() {

        }

        //加载更多
        @Override
        public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            // Goes through onLoadMore, which defers addListData by 100ms.
            onLoadMore();
        }
    };
    //刷新处理
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is acted on; setOnRefresh is its sender.
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
            }
        }
    };


    //加载更多处理
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is acted on; onLoadMore is its sender.
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
            }
        }
    };


    //重新加载
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts the refresh animation, shows the content and hides the failure layer at once,
            // then reloads directly rather than through setOnRefresh.
            stats_common_layout_pull.autoRefresh();
            stats_common_layout_content.setVisibility(View.VISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };

    //手动加载
    public void setOnRefresh() {
        // After 100ms, starts the pull layout's refresh animation and then queues message 1, so
        // updateListData runs on a later pass of the main loop that the handler was created on.
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                stats_common_layout_pull.autoRefresh();
                Message message = new Message();
                message.what = 1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }

    //滑到底加载更多数据
    public void onLoadMore() {
        // Same delayed hop as setOnRefresh, without starting an animation, ending in addListData.
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 100);
    }

    //加载列表
    private void updateListData() {

        // A reload always starts over at page one, which addListData then counts up from.
        pageindex = 1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Body parameters are SID, key, pageIndex, year and month; addListData sends the same set
        // with only the page differing.
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("key", key);
        params.addBodyParameter("pageIndex", "" + pageindex);
        params.addBodyParameter("year", yearid);
        params.addBodyParameter("month", monthid);
        String url = functin_url;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure shows the failure layer over the still-visible content with
                // the reload button on; the current list and adapter stay as they were.
                stats_common_layout_pull.finishRefresh();
                stats_common_layout_content.setVisibility(View.VISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(SearchListOneActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // Hides any failure layer left by an earlier attempt when the request starts.
                stats_common_layout_failure.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                // Year and month entities are replaced before parsing, so if parsing throws they
                // stay as these fresh objects instead of the previous response's filters.
                newYearEntity = new NewYearEntity();
                newMonthEntity = new NewMonthEntity();
                try {
                    // One response body is parsed several times: once for the list and its
                    // settings, and once each for the year and month filters.
                    commonEntity = commonEntity.getEntity(responseInfo.result.toString());
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    newYearEntity = newYearEntity.getListEntity(responseInfo.result.toString());
                    newMonthEntity = newMonthEntity.getListEntity(responseInfo.result.toString());
                    // An empty list shows the failure layer and stops load-more. The reload button
                    // and info text keep their last state, and bindView is not called, so the
                    // header selectors are not rebuilt.
                    if (commonEntity.getListData().size() > 0) {
                        listAdapter = new CommonListOneAdapter(SearchListOneActivity.this, SearchListOneActivity.this, commonEntity.getListData(), commonEntity.getArrow());
                        stats_common_list.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        stats_common_layout_content.setVisibility(View.VISIBLE);
                        stats_common_layout_failure.setVisibility(View.GONE);
                        bindView();
                    } else {
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                        // 列表已不是适配器中的列表，不再加载更多
                        stats_common_layout_pull.setLoadMore(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                    // A parse failure, including one thrown from bindView, shows the no-data text
                    // with the reload button hidden; the failure layer itself still reloads on
                    // tap.
                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                    stats_common_failure_tv_reload.setVisibility(View.GONE);
                    stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
                }
                // The spinner is stopped after 100ms on every success path, whether the list was
                // shown, empty or unparseable.
                stats_common_layout_pull.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        stats_common_layout_pull.finishRefresh();
                    }
                }, 100);
            }
        });
    }


    //获取更多
    private void addListData() {
        // The page number is advanced before the request and stepped back on network failure, parse
        // failure or an empty page, so a retry asks for the same page. For example, after a reload
        // pageindex is 1, this asks for 2, and a failure puts it back to 1.
        pageindex = pageindex + 1;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        // Same parameters as updateListData, carrying the advanced page number.
        params.addBodyParameter("pageIndex", "" + pageindex);
        params.addBodyParameter("key", key);
        params.addBodyParameter("year", yearid);
        params.addBodyParameter("month", monthid);
        String url = functin_url;
        LogUtil.e("URL", url);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                pageindex--;
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(SearchListOneActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
                stats_common_layout_pull.finishRefreshLoadMore();
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                NewCommonListEntity entity = new NewCommonListEntity();
                try {
                    // Only the row list is taken from later pages; the filters and paging flag
                    // stay as the first page set them.
                    List<NewCommonListEntity> entities = entity.getListEntity(responseInfo.result.toString());
                    if (entities.size() > 0) {
                        for (int i = 0; i < entities.size(); i++) {
                            // New rows go after the earlier ones in commonEntity's list, the same
                            // list the row click indexes into.
                            commonEntity.getListData().add(entities.get(i));
                        }

                    } else {
                        Toast.makeText(SearchListOneActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                        pageindex--;
                    }
                } catch (Exception e) {
                    LogUtil.e("HTTPERROR", e.toString());
                    Toast.makeText(SearchListOneActivity.this, "没有更多数据了....", Toast.LENGTH_SHORT).show();
                    pageindex--;
                }
                // Notifies the adapter on every success path, including empty pages and parse
                // failures.
                listAdapter.notifyDataSetChanged();
                stats_common_layout_pull.finishRefreshLoadMore();
            }
        });
    }
}
