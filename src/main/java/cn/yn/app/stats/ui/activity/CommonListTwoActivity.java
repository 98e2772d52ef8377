/*
 * Shows a paged list fetched by POST from a URL handed in by the launching Intent, with optional
 * year and month filters and up to two footer tabs that switch the URL. Loading starts in
 * setOnRefresh, which reaches updateListData through handlerRefresh; a successful response is
 * parsed into commonEntity, newYearEntity and newMonthEntity, and bindView then builds the footer
 * tabs and header choosers from them. Filter choices and tab clicks update yearid, monthid or
 * functin_url and call setOnRefresh again. Pulling for more goes through onLoadMore and
 * handlerLoadMore to addListData, which appends rows to the list shown by listAdapter. Both
 * request methods read the same shared state: functin_url, yearid, monthid and pageindex.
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
import cn.yn.app.stats.common.entity.CommonListTwoEntity;
import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.common.entity.NewMonthEntity;
import cn.yn.app.stats.common.entity.NewYearEntity;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.adapter.CommonListTwoAdapter;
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

public class CommonListTwoActivity extends CustomActivity{
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout  stats_common_layout_content;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private   TextView stats_common_failure_tv_reload;
    @ViewInject(R.id.stats_common_failure_tv_info)
    private   TextView stats_common_failure_tv_info;
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;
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
    @ViewInject(R.id.stats_common_layout_foot)
    private LinearLayout  stats_common_layout_foot;
    @ViewInject(R.id.stats_common_layout_foot_1)
    private LinearLayout  stats_common_layout_foot_1;
    @ViewInject(R.id.stats_common_layout_foot_2)
    private LinearLayout stats_common_layout_foot_2;
    @ViewInject(R.id.stats_common_layout_pull)
    private MaterialRefreshLayout stats_common_layout_pull;


    /**
     * Starts empty and is replaced by each successful first-page parse in updateListData; its list
     * data is what item clicks index into and what addListData appends to, and its function list
     * backs the footer tabs.
     */
    private CommonListTwoEntity commonEntity;
    /**
     * Both filter entities stay null until the first successful response; bindView and the time
     * dialog read them, so those may only run after updateListData has parsed a response.
     */
    private NewYearEntity newYearEntity;
    private NewMonthEntity newMonthEntity;
    private Intent intent;
    private CommonListTwoAdapter listAdapter;
    /**
     * Set first from the function_url extra, then replaced by a footer tab's URL; both request
     * methods copy it when they send.
     */
    private String functin_url="";//当前链接
    /**
     * Empty until a choice is made in a popup or the wheel dialog. It is sent as the "year" body
     * parameter.
     */
    private String yearid="";
    /**
     * Empty until a choice is made in a popup or the wheel dialog. It is sent as the "month" body
     * parameter.
     */
    private String monthid="";
    /**
     * Page number sent as pageIndex; updateListData resets it to 1 and addListData advances it, so
     * after a first load plus two successful load-mores it is 3.
     */
    private int pageindex=1;
    /**
     * Rebuilt by showLeftPopWindow and showRightPopWindow on each bindView; the chooser click
     * listeners show whichever instance is current.
     */
    private PopupWindow leftPopWin;
    private PopupWindow rightPopWin;
    private LinearLayout stats_popup_left_common_layout;
    private LinearLayout stats_popup_right_common_layout;
    /**
     * The dialog and both wheels are assigned only in the "both" branch of bindView; the OK
     * handler reads the wheels' selected indices against the same year and month lists they were
     * filled from.
     */
    private AlertDialog timeDialog;
    private WheelView  stats_common_wv_year;
    private WheelView  stats_common_wv_month;
    /**
     * The content view is set before initView because ViewUtils.inject looks the annotated views
     * up in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_common_list_new_2_layout);
        initView();
    }

    /**
     * Reads the title and URL extras, shows the content area, wires the refresh, failure and item
     * listeners, then schedules the first load through setOnRefresh; the filters and footer are
     * not built until a response arrives.
     */
    private void initView() {
        ViewUtils.inject(this);
        commonEntity=new CommonListTwoEntity();
        intent=getIntent();
        intent.getStringExtra("function_title");
        functin_url = intent.getStringExtra("function_url");
        home_center_tv_title.setText("");
        // This title is provisional, since bindView overwrites it with the title from the
        // response.
        home_center_tv_title.setText(intent.getStringExtra("function_title"));
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_pull.setMaterialRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);
        setOnRefresh();
    }
    /**
     * Called after each non-empty first-page response to rebuild the footer tabs, the load-more
     * setting and the header choosers. The header and both choosers are hidden first, so if
     * anything in the try block throws they stay hidden.
     */
    private  void bindView(){
        home_center_tv_title.setText(commonEntity.getTitle());
        stats_select_layout_head.setVisibility(View.GONE);
        stats_select_left_layout_choose.setVisibility(View.GONE);
        stats_select_right_layout_choose.setVisibility(View.GONE);
        if(commonEntity.getListFunction().size()>0){
            stats_common_layout_foot.setVisibility(View.VISIBLE);
            // Tags 0 and 1 are the indices functionClickListener uses into getListFunction() and
            // passes to setCheckView.
            stats_common_layout_foot_1.setTag(0);
            stats_common_layout_foot_2.setTag(1);
            // 只有一个功能时不显示第二个
            stats_common_layout_foot_2.setVisibility(commonEntity.getListFunction().size() > 1 ? View.VISIBLE : View.GONE);
            stats_common_layout_foot_1.setOnClickListener(functionClickListener);
            stats_common_layout_foot_2.setOnClickListener(functionClickListener);
        } else{
            stats_common_layout_foot.setVisibility(View.GONE);
        }
        // Only the exact string "true" turns load-more on; any other value turns it off.
        if(commonEntity.getPaging().equals("true")){
            stats_common_layout_pull.setLoadMore(true);
        } else{
            stats_common_layout_pull.setLoadMore(false);
        }
        try {
            /*
            选择控件类型
            both  时间选择对话框，否则为年份/月份弹出列表
            loc 为 left 时放在左边，否则放在右边
            */
            if(newYearEntity.getType().equals("both")){
                //显示时间控件
                if(newYearEntity.getLoc().equals("left")){
                    stats_select_left_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_left_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_left_layout_choose.setOnClickListener(showTimePopClickListener);
                } else{
                    stats_select_right_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_right_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_right_layout_choose.setOnClickListener(showTimePopClickListener);
                }
                // The dialog is only built here; the header chooser (showTimePopClickListener)
                // shows it.
                showAlertWindow();
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }
            else{
                //加载年份与月份选择控件
                String[] array;
                String[] values;
                if(newYearEntity.getLoc().equals("left")){
                    // array holds display names and values holds the matching values at the same
                    // index; the popup builder keeps each pair together on one row.
                    array=new String[newYearEntity.getList().size()];
                    values=new String[newYearEntity.getList().size()];
                    for(int i=0;i<newYearEntity.getList().size();i++){
                        array[i]=newYearEntity.getList().get(i).getName();
                        values[i]=newYearEntity.getList().get(i).getValue();
                    }
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newYearEntity.getTitle(),array,values,"year");
                }else{
                    array=new String[newYearEntity.getList().size()];
                    values=new String[newYearEntity.getList().size()];
                    for(int i=0;i<newYearEntity.getList().size();i++){
                        array[i]=newYearEntity.getList().get(i).getName();
                        values[i]=newYearEntity.getList().get(i).getValue();
                    }
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newYearEntity.getTitle(),array,values,"year");
                }
                if(newMonthEntity.getLoc().equals("left")){
                    array=new String[newMonthEntity.getList().size()];
                    values=new String[newMonthEntity.getList().size()];
                    for(int i=0;i<newMonthEntity.getList().size();i++){
                        array[i]=newMonthEntity.getList().get(i).getName();
                        values[i]=newMonthEntity.getList().get(i).getValue();
                    }
                    stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                    showLeftPopWindow(newMonthEntity.getTitle(),array,values,"month");
                }else{
                    array=new String[newMonthEntity.getList().size()];
                    values=new String[newMonthEntity.getList().size()];
                    for(int i=0;i<newMonthEntity.getList().size();i++){
                        array[i]=newMonthEntity.getList().get(i).getName();
                        values[i]=newMonthEntity.getList().get(i).getValue();
                    }
                    stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                    showRightPopWindow(newMonthEntity.getTitle(),array,values,"month");
                }
            stats_select_layout_head.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
      跳转详情
    */
    private AdapterView.OnItemClickListener listItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's title TextView carries a tag that is parsed as an int and used as the
            // index into getListData(); a tag that is not numeric throws NumberFormatException.
            TextView tv=(TextView)view.findViewById(R.id.stats_common_news_list_item_tv_title);
            int index=Integer.parseInt(tv.getTag().toString());
            // IntentCommon.jumpIntent picks the target screen from the item's type, and the item's
            // URL is always passed as function_url.
            Intent intent=IntentCommon.jumpIntent(CommonListTwoActivity.this,commonEntity.getListData().get(index).getType());
            intent.putExtra("function_url",commonEntity.getListData().get(index).getUrl());
            // doc and chart targets get this page's title; every other type gets the item's own
            // name.
            if(commonEntity.getListData().get(index).getType().equals("doc")){
                intent.putExtra("function_title",commonEntity.getTitle());
            }else if(commonEntity.getListData().get(index).getType().equals("chart")){
                intent.putExtra("function_title",commonEntity.getTitle());
            }else{
                intent.putExtra("function_title",commonEntity.getListData().get(index).getName());
            }
            startActivity(intent);
        }
    };
    /*
        切换功能
    */
    private View.OnClickListener functionClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in bindView, 0 or 1, picks both the highlight and the function list
            // entry.
            int index=Integer.parseInt(v.getTag().toString());
            setCheckView(index);
            // Year and month choices are kept, so the new function is queried with the current
            // filters, and updateListData restarts at page 1.
            functin_url=commonEntity.getListFunction().get(index).getUrl();
            setOnRefresh();
        }
    };
    /*
         点击时间选择器
     */
    private View.OnClickListener showTimePopClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                timeDialog.show();
            }
    };
    /*
        点击左边功能
    */
    private View.OnClickListener showLeftPopClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup drops below the chooser shifted left by 60dp converted to pixels; the
            // popup itself is 100dp wide.
            leftPopWin.showAsDropDown(v, -SystemUtils.dip2px(CommonListTwoActivity.this, 60f), 0);
        }
    };
    /*
        点击右边功能
    */
    private View.OnClickListener showRightPopClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same offset as the left chooser.
            rightPopWin.showAsDropDown(v, -SystemUtils.dip2px(CommonListTwoActivity.this,  60f), 0);
        }
    };
    /*
      时间选择控件点击事件
    */
    private View.OnClickListener timeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // OK takes the values at the wheels' selected indices and reloads, then falls through
            // to close the dialog as cancel does.
            switch (v.getId()){
                case R.id.stats_common_then_btn_ok:
                    // Selected indices are looked up in the same entity lists the wheel names came
                    // from, so index 2 on the year wheel sends the value of the third year entry.
                    yearid=newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getValue();
                    monthid=newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getValue();
                    setOnRefresh();
                default:
                    timeDialog.dismiss();
                    break;
            }
        }
    };
    /*
      左边控件点击事件
    */
    private View.OnClickListener leftCommonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag holds the option value and its title TextView's tag holds the type,
            // both set in createLeftCommonView; the chooser label then shows the picked name.
            leftPopWin.dismiss();
            TextView tv=(TextView)v.findViewById(R.id.stats_selector_tv_title);
            stats_select_left_tv_choose.setText(tv.getText());
            // Any type other than "year" is stored as the month.
            if(tv.getTag().toString().equals("year")){
                yearid=v.getTag().toString();
            }else{
                monthid=v.getTag().toString();
            }
            setOnRefresh();
        }
    };
    /*
      右边控件点击事件
    */
    private View.OnClickListener  rightCommonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the left handler, using the right popup and the right label.
            rightPopWin.dismiss();
            TextView tv=(TextView)v.findViewById(R.id.stats_selector_tv_title);
            stats_select_right_tv_choose.setText(tv.getText());
            if(tv.getTag().toString().equals("year")){
                yearid=v.getTag().toString();
            }else{
                monthid=v.getTag().toString();
            }
            setOnRefresh();
        }
    };
    /**
     * Gives the chosen footer tab the bg_1 colour and the other tab bg_2; indices other than 0 and
     * 1 leave both colours unchanged.
     */
    private void setCheckView(int index){
        switch (index){
            case 0:
                stats_common_layout_foot_1.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_1));
                stats_common_layout_foot_2.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_2));
                break;
            case  1:
                stats_common_layout_foot_1.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_2));
                stats_common_layout_foot_2.setBackgroundColor(getResources().getColor(R.color.app_index_list_function_bg_1));
                break;
        }
    }

    /**
     * Called on each bindView in the "both" mode, so every successful refresh replaces the dialog
     * and the wheel fields.
     */
    private void showAlertWindow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CommonListTwoActivity.this);
        builder.setView(initTimeView());
        timeDialog = builder.create();
    }
    /*
        加载时间列表
    */
    private View initTimeView() {
        // Only names go into the wheels; the matching values are fetched by index when OK is
        // pressed.
        String[] stryear = new String[newYearEntity.getList().size()];
        String[] strmonth = new String[newMonthEntity.getList().size()];
        for (int i = 0; i < newYearEntity.getList().size(); i++) {
            stryear[i] = newYearEntity.getList().get(i).getName();
        }
        for (int i = 0; i < newMonthEntity.getList().size(); i++) {
            strmonth[i] = newMonthEntity.getList().get(i).getName();
        }

        View v=getLayoutInflater().inflate(R.layout.stats_common_time_dialog_layout,null);
        stats_common_wv_year=(WheelView)v.findViewById(R.id.stats_common_then_year);
        stats_common_wv_month=(WheelView)v.findViewById(R.id.stats_common_then_month);
        Button stats_common_btn_cancel=(Button)v.findViewById(R.id.stats_common_then_btn_cancel);
        Button stats_common_btn_ok=(Button)v.findViewById(R.id.stats_common_then_btn_ok);

        stats_common_wv_year.setOffset(1);
        stats_common_wv_year.setItems(Arrays.asList(stryear));
        stats_common_wv_month.setOffset(1);
        stats_common_wv_month.setItems(Arrays.asList(strmonth));

        // Both buttons share timeClickListener, which tells them apart by view id.
        stats_common_btn_cancel.setOnClickListener(timeClickListener);
        stats_common_btn_ok.setOnClickListener(timeClickListener);
        return v;
    }
    /*
        左边控件加载
    */
    private void showLeftPopWindow(String title,String str[],String value[],String type) {
        // Shows the chooser with the entity's title, then fills a fresh popup layout with one row
        // per option.
        stats_select_left_layout_choose.setVisibility(View.VISIBLE);
        stats_select_left_tv_choose.setText(title);
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_left_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        // value must be at least as long as str, because value[i] is read for every index of str.
        for (int i = 0; i < str.length; i++) {
            stats_popup_left_common_layout.addView(createLeftCommonView(str[i],value[i],type));
        }
        // Width is 100dp and height wraps the rows; focusable is false in the constructor and is
        // switched on at the end.
        leftPopWin = new PopupWindow(view, SystemUtils.dip2px(CommonListTwoActivity.this, 100f), LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // setBackgroundDrawable and setOutsideTouchable are set together so that a touch outside
        // the popup can dismiss it.
        leftPopWin.setBackgroundDrawable(new BitmapDrawable());
        leftPopWin.setOutsideTouchable(true);
        leftPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        leftPopWin.setFocusable(true);
    }
    /*
        左边弹出控件内容构建
    */
    private View createLeftCommonView(String title,String value,String type) {
        // Each row is freshly inflated at 45dp high; the value goes on the row and the type on its
        // title, and leftCommonClickListener reads both back.
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title=(TextView)v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(CommonListTwoActivity.this, 45f));
        v.setLayoutParams(lp);
        v.setOnClickListener(leftCommonClickListener);
        return v;
    }
    /*
        右边控件加载
    */
    private void showRightPopWindow(String title,String str[],String value[],String type) {
        // Same construction as showLeftPopWindow, bound to the right chooser and
        // rightCommonClickListener.
        stats_select_right_layout_choose.setVisibility(View.VISIBLE);
        stats_select_right_tv_choose.setText(title);
        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout, null);
        stats_popup_right_common_layout = (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for (int i = 0; i < str.length; i++) {
            stats_popup_right_common_layout.addView(createRightCommonView(str[i],value[i],type));
        }
        rightPopWin = new PopupWindow(view, SystemUtils.dip2px(CommonListTwoActivity.this, 100f), LinearLayout.LayoutParams.WRAP_CONTENT, false);
        rightPopWin.setBackgroundDrawable(new BitmapDrawable());
        rightPopWin.setOutsideTouchable(true);
        rightPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        rightPopWin.setFocusable(true);
    }
    /*
        右边弹出控件内容构建
    */
    private View createRightCommonView(String title,String value,String type) {
        View v = getLayoutInflater().inflate(R.layout.stats_popup_common_items, null);
        TextView stats_selector_tv_title=(TextView)v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(CommonListTwoActivity.this, 45f));
        v.setLayoutParams(lp);
        v.setOnClickListener(rightCommonClickListener);
        return v;
    }


    /**
     * After 100 ms it starts the pull layout's refresh animation and posts message 1 to
     * handlerRefresh, whose handler calls updateListData; the first load, tab switches and filter
     * changes all go through here.
     */
    public void setOnRefresh() {
        handlerRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                stats_common_layout_pull.autoRefresh();
                Message msg = new Message();
                msg.what = 1;
                handlerRefresh.sendMessage(msg);
            }
        }, 100);
    }
    /**
     * Posts message 1 to handlerLoadMore after 100 ms, and that handler then calls addListData.
     */
    public void onLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handlerLoadMore.sendMessage(msg);
            }
        }, 100);
    }
    /**
     * A user pull fetches page 1 directly and ends the animation 100 ms later; a load-more pull
     * goes through onLoadMore; onfinish does nothing.
     */
    private MaterialRefreshListener pullRefreshListener = new MaterialRefreshListener() {
        @Override
        public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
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

        @Override
        public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            onLoadMore();
        }
    };
    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity;
     * only what == 1 has any effect.
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateListData();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Same pattern as handlerRefresh, routing message 1 to addListData.
     */
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addListData();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 请求服务器重新加载第一页数据
     */
    private void updateListData() {
        // Every refresh restarts paging, so the next load-more asks for page 2.
        pageindex=1;
        HttpUtils httpUtils = new HttpUtils();
        com.lidroid.xutils.http.RequestParams requestParams =new com.lidroid.xutils.http.RequestParams();
        // Both request methods send the same four body fields; an unset yearid or monthid is sent
        // as an empty string.
        requestParams.addBodyParameter("SID", SystemConfig.SID);
        requestParams.addBodyParameter("pageIndex",""+pageindex);
        requestParams.addBodyParameter("year",""+yearid);
        requestParams.addBodyParameter("month", "" + monthid);
        final String url=functin_url;
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,new RequestCallBack<Object>() {
            //请求失败
            @Override
            public void onFailure(HttpException error, String msg) {
                // On a network failure the list stays visible under the failure overlay with its
                // reload text; tapping the overlay runs failureClickListener.
                stats_common_layout_pull.finishRefresh();
                stats_common_layout_content.setVisibility(View.VISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(CommonListTwoActivity.this, "网络不给力",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                stats_common_layout_failure.setVisibility(View.GONE);
            }
            //请求成功
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                // Both filter entities are replaced before parsing, so a parse error leaves fresh
                // empty entities rather than the previous ones.
                newYearEntity=new NewYearEntity();
                newMonthEntity=new NewMonthEntity();
                try {
                    //解析实体
                    commonEntity = commonEntity.getEntity(responseInfo.result.toString());
                    // The parsed object is discarded; constructing it makes a body that is not a
                    // JSON object throw into the catch.
                    new JSONObject(responseInfo.result.toString());
                    //时间控件集合
                    newYearEntity=newYearEntity.getListEntity(responseInfo.result.toString());
                    newMonthEntity=newMonthEntity.getListEntity(responseInfo.result.toString());
                    // A new adapter is made on every non-empty first page, dropping any pages
                    // appended before, and bindView runs only in this case.
                    if (commonEntity.getListData().size() > 0) {
                        listAdapter = new CommonListTwoAdapter(CommonListTwoActivity.this, CommonListTwoActivity.this, commonEntity.getListData(), commonEntity.getArrow());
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
                    // A parse error shows the no-data message with the reload text hidden.
                    e.printStackTrace();
                    LogUtil.e("error", e.toString());
                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                    stats_common_failure_tv_reload.setVisibility(View.GONE);
                    stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
                }
                // In every success path finishRefresh runs 100 ms later.
                stats_common_layout_pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stats_common_layout_pull.finishRefresh();
                    }
                }, 100);
            }
        });
    }
    private void addListData() {
        // The page number is raised before the request is built, so the body carries the next
        // page. It is lowered again on failure, on a parse error or on an empty page, so the next
        // pull asks for the same page.
        pageindex=pageindex+1;
        HttpUtils httpUtils = new HttpUtils();
        com.lidroid.xutils.http.RequestParams requestParams =new com.lidroid.xutils.http.RequestParams();
        requestParams.addBodyParameter("SID", SystemConfig.SID);
        requestParams.addBodyParameter("pageIndex",""+pageindex);
        requestParams.addBodyParameter("year",""+yearid);
        requestParams.addBodyParameter("month",""+monthid);
        final String url=functin_url;
        LogUtil.e("URL", (url));
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,new RequestCallBack<Object>() {
            //请求失败
            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the advance so the same page is requested next time.
                pageindex=pageindex-1;
                LogUtil.e("HTTPERROR", msg.toString());
                Toast.makeText(CommonListTwoActivity.this, "网络不给力",
                        Toast.LENGTH_SHORT).show();
                stats_common_layout_pull.finishRefreshLoadMore();
            }
            //请求成功
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json", responseInfo.result.toString());
                NewCommonListEntity entity=new NewCommonListEntity();
                try {
                    // Rows of the new page are appended in order to commonEntity's list data.
                    List<NewCommonListEntity> list=entity.getListEntity(responseInfo.result.toString());
                    if(list.size()>0){
                        for(int i=0;i<list.size();i++){
                            commonEntity.getListData().add(list.get(i));
                        }
                    } else{
                        Toast.makeText(CommonListTwoActivity.this, "没有更多数据了....",
                                Toast.LENGTH_SHORT).show();
                        pageindex=pageindex-1;
                    }
                } catch (Exception e) {
                    LogUtil.e("HTTPERROR", e.toString());
                    Toast.makeText(CommonListTwoActivity.this, "没有更多数据了....",
                            Toast.LENGTH_SHORT).show();
                    pageindex=pageindex-1;
                }
                // Runs after the append and after the empty or error paths alike, then ends the
                // load-more animation.
                listAdapter.notifyDataSetChanged();
                stats_common_layout_pull.finishRefreshLoadMore();
            }
        });
    }
    private View.OnClickListener failureClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry from the failure overlay: it hides the overlay and requests page 1 with the
            // current URL and filters.
            stats_common_layout_pull.autoRefresh();
            stats_common_layout_content.setVisibility(View.VISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };

}
