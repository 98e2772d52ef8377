/*
 * Shows a server-supplied list with pull-to-refresh, optional paging and optional year/month
 * filters in a header. initView wires the listeners and calls setOnRefresh, which runs
 * updateListData on the main thread. updateListData POSTs the session id, page and filters to the
 * URL from the "function_url" extra, then parses the reply into commonEntity, newYearEntity and
 * newMonthEntity, installs a new adapter and calls bindView to build the header choosers. Picking
 * a year or month, from a popup or the wheel dialog, stores its value in yearid or monthid and
 * refreshes again. Load-more runs addListData, which appends the next page to commonEntity's list.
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
import android.widget.BaseAdapter;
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

/**
 * Only createAdapter is protected, so a subclass can supply its own row adapter while the loading,
 * paging and filter logic stays here.
 */
public class CommonListOneActivity extends CustomActivity {
    /**
     * These annotated fields are null until ViewUtils.inject runs at the start of initView, which
     * fills each one from the current content view by id.
     */
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    @ViewInject(R.id.stats_common_layout_pull)
    private MaterialRefreshLayout stats_common_layout_pull;
    @ViewInject(R.id.stats_common_list)
    private ListView stats_common_list;
    @ViewInject(R.id.stats_common_tv_title)
    private TextView stats_common_tv_title;
    @ViewInject(R.id.stats_common_layout_failure)
    private FrameLayout stats_common_layout_failure;
    @ViewInject(R.id.stats_common_layout_content)
    private LinearLayout stats_common_layout_content;
    @ViewInject(R.id.stats_common_failure_tv_reload)
    private TextView stats_common_failure_tv_reload;
    @ViewInject(R.id.stats_common_failure_tv_info)
    private TextView stats_common_failure_tv_info;
    @ViewInject(R.id.stats_select_layout_head)
    private FrameLayout stats_select_layout_head;
    @ViewInject(R.id.stats_select_left_tv_choose)
    private TextView stats_select_left_tv_choose;
    @ViewInject(R.id.stats_select_right_layout_choose)
    private RelativeLayout stats_select_right_layout_choose;
    @ViewInject(R.id.stats_select_right_tv_choose)
    private TextView stats_select_right_tv_choose;
    @ViewInject(R.id.stats_select_left_layout_choose)
    private RelativeLayout stats_select_left_layout_choose;

    private Intent intent;
    /**
     * Endpoint for every request, both full refreshes and load-more; it is set once from the
     * launching intent.
     */
    private String functin_url="";
    /**
     * Filter values sent as "year" and "month". They start empty, so the first request sends empty
     * strings. They keep their last choice across refreshes and are only changed by a chooser.
     */
    private String yearid="";
    private String monthid="";
    /**
     * Page number sent as pageIndex. updateListData resets it to 1, and addListData moves it up by
     * one and steps it back when a page fails or comes back empty.
     */
    private int pageindex=1;
    /**
     * Replaced on each successful refresh by getEntity's result. bindView reads its title and
     * paging flag, createAdapter gets its rows and arrow, and row taps read its rows.
     */
    private CommonListOneEntity commonEntity;
    private BaseAdapter listAdapter;
    /**
     * Both are recreated at the start of every successful response and then filled by
     * getListEntity. They are null before the first response, which is why bindView wraps its
     * header work in try blocks.
     */
    private NewYearEntity newYearEntity;
    private NewMonthEntity newMonthEntity;

    /**
     * Reassigned each time initTimeView inflates a new dialog layout, so timeClickListener always
     * reads the wheels of the current timeDialog.
     */
    private WheelView stats_common_wv_year,stats_common_wv_month;
    private AlertDialog timeDialog;

    //弹出框布局
    private LinearLayout stats_popup_left_common_layout;
    /**
     * Row container of the right popup, replaced each time showRightPopWindow runs.
     */
    private LinearLayout stats_popup_right_common_layout;
    /**
     * Each popup is rebuilt whenever bindView runs, and the show listeners open whichever instance
     * is current.
     */
    private PopupWindow leftPopWin;
    private PopupWindow rightPopWin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_common_list_new_1_layout);
        // initView has to run after setContentView, because injection and every view lookup search
        // this layout.
        initView();
    }



    private void initView(){
        // Must come first, because every view field used below is null until injection.
        ViewUtils.inject(this);
        commonEntity=new CommonListOneEntity();
        intent=getIntent();
        intent.getStringExtra("function_title");
        functin_url=intent.getStringExtra("function_url");
        stats_common_tv_title.setText("");
        home_center_tv_title.setText("");
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);
        // Tapping the failure area retries the full load through failureClickListener.
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        stats_common_layout_pull.setMaterialRefreshListener(pullRefreshListener);
        stats_common_list.setOnItemClickListener(listItemClickListener);
        // Starts the first load. Titles and header stay blank until a successful response reaches
        // bindView.
        setOnRefresh();
    }
    /**
     * Runs only after a successful response with at least one row. It first hides the header and
     * both choosers so a rebinding starts from nothing, then shows only the choosers the new
     * response describes.
     */
    private void bindView(){
        home_center_tv_title.setText(commonEntity.getTitle());
        stats_select_layout_head.setVisibility(View.GONE);
        stats_select_left_layout_choose.setVisibility(View.GONE);
        stats_select_right_layout_choose.setVisibility(View.GONE);
        // Load-more is enabled only when the paging flag is exactly the string "true". Any other
        // value turns it off.
        if(commonEntity.getPaging().equals("true")){
            stats_common_layout_pull.setLoadMore(true);
        }else{
            stats_common_layout_pull.setLoadMore(false);
        }

        //头部为时间选择器，无页签
        try{
            // For type "both", a single chooser on the side given by loc opens the year/month
            // wheel dialog, which showAlertWindow builds (without showing it) after every
            // successful non-empty refresh.
            if(newYearEntity.getType().equals("both")){
                // loc "left" puts the chooser on the left. Any other value puts it on the right.
                if(newYearEntity.getLoc().equals("left")){
                    stats_select_left_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_left_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_left_layout_choose.setOnClickListener(showTimePopClickListener);
                }else{
                    stats_select_right_layout_choose.setVisibility(View.VISIBLE);
                    stats_select_right_tv_choose.setText(newYearEntity.getTitle());
                    stats_select_right_layout_choose.setOnClickListener(showTimePopClickListener);
                }
                showAlertWindow();
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }else{
                //头部无页签，有日期
                try{
                    // For any type other than "both", the year and month options each get a
                    // dropdown popup on the side their own loc names. If both name the same side,
                    // the month popup is built second and replaces the year one, along with the
                    // chooser's label and listener.
                    if(newYearEntity.getLoc().equals("left")){
                        // Names and values are parallel arrays. Index i holds one option's label
                        // and the value sent to the server. For example, a list of three options
                        // gives two arrays of length three.
                        String[] array=new String[newYearEntity.getList().size()];
                        String[] values=new String[newYearEntity.getList().size()];
                        for(int i=0;i<newYearEntity.getList().size();i++){
                            array[i]=newYearEntity.getList().get(i).getName();
                            values[i]=newYearEntity.getList().get(i).getValue();
                        }
                        stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                        showLeftPopWindow(newYearEntity.getTitle(),array,values,"year");
                    }else{
                        String[] array=new String[newYearEntity.getList().size()];
                        String[] values=new String[newYearEntity.getList().size()];
                        for(int i=0;i<newYearEntity.getList().size();i++){
                            array[i]=newYearEntity.getList().get(i).getName();
                            values[i]=newYearEntity.getList().get(i).getValue();
                        }
                        stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                        showRightPopWindow(newYearEntity.getTitle(),array,values,"year");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A separate try, so an exception while binding the year options still lets the
                // month options bind.
                try{
                    if(newMonthEntity.getLoc().equals("left")){
                        String[] array=new String[newMonthEntity.getList().size()];
                        String[] values=new String[newMonthEntity.getList().size()];
                        for(int i=0;i<newMonthEntity.getList().size();i++){
                            array[i]=newMonthEntity.getList().get(i).getName();
                            values[i]=newMonthEntity.getList().get(i).getValue();
                        }
                        stats_select_left_layout_choose.setOnClickListener(showLeftPopClickListener);
                        showLeftPopWindow(newMonthEntity.getTitle(),array,values,"month");
                    }else {
                        String[] array=new String[newMonthEntity.getList().size()];
                        String[] values=new String[newMonthEntity.getList().size()];
                        for(int i=0;i<newMonthEntity.getList().size();i++){
                            array[i]=newMonthEntity.getList().get(i).getName();
                            values[i]=newMonthEntity.getList().get(i).getValue();
                        }
                        stats_select_right_layout_choose.setOnClickListener(showRightPopClickListener);
                        showRightPopWindow(newMonthEntity.getTitle(),array,values,"month");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The header is made visible after both attempts, even if neither chooser was
                // bound.
                stats_select_layout_head.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //创建时间选择器
    private void showAlertWindow(){
        // Builds the year/month dialog without showing it; showTimePopClickListener shows it. Each
        // call replaces timeDialog with a new dialog.
        AlertDialog.Builder ab=new AlertDialog.Builder(this);
        ab.setView(initTimeView());
        timeDialog=ab.create();
    }
    /**
     * Only the names are shown on the wheels; OK takes the values at the selected indices. An offset
     * of 1 on each wheel leaves one spare row around the selected item.
     */
    private View initTimeView(){
        // The arrays are sized to the option lists. An empty list gives an empty wheel, and OK
        // would then fail to find a value at the selected index.
        String[] stryear=new String[newYearEntity.getList().size()];
        String[] strmonth=new String[newMonthEntity.getList().size()];
        for(int i=0;i<newYearEntity.getList().size();i++){
            stryear[i]=newYearEntity.getList().get(i).getName();
        }
        for(int i=0;i<newMonthEntity.getList().size();i++){
            strmonth[i]=newMonthEntity.getList().get(i).getName();
        }
        // The dialog's views are looked up in this freshly inflated layout, not the activity's, so
        // they are new on every call.
        View v=getLayoutInflater().inflate(R.layout.stats_common_time_dialog_layout,null);
        stats_common_wv_year= (WheelView) v.findViewById(R.id.stats_common_then_year);
        stats_common_wv_month= (WheelView) v.findViewById(R.id.stats_common_then_month);
        Button stats_common_btn_cancel= (Button) v.findViewById(R.id.stats_common_then_btn_cancel);
        Button stats_common_btn_ok= (Button) v.findViewById(R.id.stats_common_then_btn_ok);
        stats_common_wv_year.setOffset(1);
        stats_common_wv_year.setItems(Arrays.asList(stryear));
        stats_common_wv_month.setOffset(1);
        stats_common_wv_month.setItems(Arrays.asList(strmonth));
        stats_common_btn_cancel.setOnClickListener(timeClickListener);
        stats_common_btn_ok.setOnClickListener(timeClickListener);
        return v;
    }
    //创建左弹出view
    private void showLeftPopWindow(String title,String[] array,String[] values,String type) {

        // Shows the left chooser labelled with title. It then fills a fresh popup with one row per
        // option. The popup is 100 dp wide, wraps its content in height, and only appears when the
        // chooser is tapped.
        stats_select_left_layout_choose.setVisibility(View.VISIBLE);
        stats_select_left_tv_choose.setText(title);

        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout,null);
        stats_popup_left_common_layout= (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        // values must be at least as long as array. Row i shows array[i] and carries values[i].
        for(int i=0;i<array.length;i++){
            stats_popup_left_common_layout.addView(createLeftCommonView(array[i],values[i],type));
        }
        // A background drawable is set because, on older Android versions, a PopupWindow only
        // dismisses on an outside touch when it has one. Making it focusable keeps touches inside
        // the popup.
        leftPopWin = new PopupWindow(view, SystemUtils.dip2px(CommonListOneActivity.this, 100.0f), ViewGroup.LayoutParams.WRAP_CONTENT, false);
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
     * Each row stores two tags that leftCommonClickListener reads back. The row view holds the
     * option's value, and the title TextView holds "year" or "month" to say which filter the value
     * sets. Rows are 45 dp high.
     */
    private View createLeftCommonView(String title,String value,String type){
        View v=getLayoutInflater().inflate(R.layout.stats_popup_common_items,null);
        TextView stats_selector_tv_title= (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(CommonListOneActivity.this,45.0f));
        v.setLayoutParams(lp);
        v.setOnClickListener(leftCommonClickListener);
        return v;
    }
    //创建右弹出view
    private void showRightPopWindow(String title,String[] array,String[] values,String type) {
        stats_select_right_layout_choose.setVisibility(View.VISIBLE);
        stats_select_right_tv_choose.setText(title);

        View view = LayoutInflater.from(this).inflate(R.layout.stats_popup_common_layout,null);
        stats_popup_right_common_layout= (LinearLayout) view.findViewById(R.id.stats_popup_common_layout);
        for(int i=0;i<array.length;i++){
            stats_popup_right_common_layout.addView(createRightCommonView(array[i],values[i],type));
        }
        rightPopWin = new PopupWindow(view, SystemUtils.dip2px(CommonListOneActivity.this, 100.0f), ViewGroup.LayoutParams.WRAP_CONTENT, false);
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
     * Same two-tag scheme as createLeftCommonView, but wired to the right popup's listener.
     */
    private View createRightCommonView(String title,String value,String type){
        View v=getLayoutInflater().inflate(R.layout.stats_popup_common_items,null);
        TextView stats_selector_tv_title= (TextView) v.findViewById(R.id.stats_selector_tv_title);
        stats_selector_tv_title.setText(title);
        stats_selector_tv_title.setTag(type);
        v.setTag(value);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,SystemUtils.dip2px(CommonListOneActivity.this,45.0f));
        v.setLayoutParams(lp);
        v.setOnClickListener(rightCommonClickListener);
        return v;
    }
    /**
     * The position argument is not used. The row's index in commonEntity's list is read from the
     * tag on the row's title TextView, so the adapter must set that tag to the index as text.
     * "doc" and "chart" targets get the list's title; every other type gets the row's own name.
     */
    private AdapterView.OnItemClickListener listItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TextView stats_common_news_list_item_tv_title= (TextView) view.findViewById(R.id.stats_common_news_list_item_tv_title);
            int index=Integer.parseInt(stats_common_news_list_item_tv_title.getTag().toString());
            // IntentCommon chooses the target screen from the row's type, and the row's URL is
            // passed on as that screen's "function_url".
            Intent intent= IntentCommon.jumpIntent(CommonListOneActivity.this,commonEntity.getListData().get(index).getType());
            intent.putExtra("function_url",commonEntity.getListData().get(index).getUrl());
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
    /**
     * timeDialog exists by the time this runs, because bindView builds it before attaching this
     * listener.
     */
    private View.OnClickListener showTimePopClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            timeDialog.show();
        }
    };
    //弹出框事件
    private View.OnClickListener showLeftPopClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops the popup below the chooser, shifted 60 dp to the left of its left edge, with
            // no vertical offset.
            leftPopWin.showAsDropDown(view, -SystemUtils.dip2px(CommonListOneActivity.this, 60.0f), 0);
        }
    };
    private View.OnClickListener showRightPopClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            rightPopWin.showAsDropDown(view, -SystemUtils.dip2px(CommonListOneActivity.this, 60.0f), 0);
        }
    };
    private View.OnClickListener timeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cancel and OK buttons share this listener and are told apart by view id.
            switch (view.getId()){
                case R.id.stats_common_then_btn_cancel:
                    break;
                case R.id.stats_common_then_btn_ok:
                    // OK takes the values at the wheels' selected indices and reloads.
                    yearid=newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getValue();
                    monthid=newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getValue();
                    setOnRefresh();
                    break;
                default:
                    break;
            }
            // Both buttons end by dismissing the dialog.
            timeDialog.dismiss();
        }
    };
    private View.OnClickListener leftCommonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup is dismissed first. The chooser then shows the picked name, and the row's
            // value tag goes into yearid or monthid. The other filter keeps its last value, and
            // the list reloads from page 1.
            leftPopWin.dismiss();
            TextView tv= (TextView) view.findViewById(R.id.stats_selector_tv_title);
            stats_select_left_tv_choose.setText(tv.getText());
            // The title's tag reads "year" for year options. Any other tag is treated as a month.
            if(tv.getTag().toString().equals("year")){
                yearid=view.getTag().toString();
            }else{
                monthid=view.getTag().toString();
            }
            setOnRefresh();
        }
    };
    private View.OnClickListener rightCommonClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same steps as the left listener, applied to the right chooser.
            rightPopWin.dismiss();
            TextView tv= (TextView) view.findViewById(R.id.stats_selector_tv_title);
            stats_select_right_tv_choose.setText(tv.getText());
            if(tv.getTag().toString().equals("year")){
                yearid=view.getTag().toString();
            }else{
                monthid=view.getTag().toString();
            }
            setOnRefresh();
        }
    };
    /**
     * On a pull, updateListData is called directly. The 100 ms finishRefresh ends the animation
     * without waiting for the reply, and the success callback calls finishRefresh again when the
     * reply arrives.
     */
    private MaterialRefreshListener pullRefreshListener=new MaterialRefreshListener() {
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
        public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
            // The load-more gesture goes through onLoadMore and handlerLoadMore to addListData.
            onLoadMore();
        }

        @Override
        public void onfinish() {

        }
    };
    /**
     * After 100 ms this starts the refresh animation and sends message 1 to handlerRefresh, so
     * updateListData runs from the handler's message loop. Filter choices, the failure-free start
     * and the time dialog all reload through here.
     */
    public void setOnRefresh() {
        handlerRefresh.postDelayed(new Runnable() {
            public void run() {
                stats_common_layout_pull.autoRefresh();
                Message message=new Message();
                message.what=1;
                handlerRefresh.sendMessage(message);
            }
        }, 100);
    }
    /**
     * Same delayed pattern as setOnRefresh, except message 1 goes to handlerLoadMore, which calls
     * addListData.
     */
    public void onLoadMore() {
        handlerLoadMore.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=1;
                handlerLoadMore.sendMessage(message);
            }
        } , 100);
    }
    /**
     * A Handler built with no looper binds to the thread that creates it. Here that is the thread
     * constructing the activity, so handleMessage runs there. Only message 1 triggers work.
     */
    private Handler handlerRefresh = new Handler(){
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
     * Only message 1 leads to addListData. Every other message is ignored.
     */
    private Handler handlerLoadMore = new Handler(){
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
     * Full reload. Page 1 replaces the current rows and header, using the current filters.
     */
    private void updateListData(){
        pageindex=1;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        // Every request sends the SID from SystemConfig, the page as decimal text, and the
        // filters. Concatenating with "" leaves empty filters as empty strings.
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("pageIndex",""+pageindex);
        params.addBodyParameter("year",""+yearid);
        params.addBodyParameter("month",""+monthid);
        String url=functin_url;
        httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<Object>() {
            @Override
            public void onStart() {
                // Hides any earlier failure panel as soon as the request starts.
                stats_common_layout_failure.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json",responseInfo.result.toString());
                // Fresh entities are made before parsing, so a "false" reply leaves empty year and
                // month data instead of the previous reply's.
                newYearEntity=new NewYearEntity();
                newMonthEntity=new NewMonthEntity();
                try{
                    JSONObject obj=new JSONObject(responseInfo.result.toString());
                    // When the server reports success as "false", its "meg" text is shown in the
                    // failure panel without the reload link, and the method returns at once.
                    if(obj.optString("success").equals("false")){
                        stats_common_layout_content.setVisibility(View.VISIBLE);
                        stats_common_layout_failure.setVisibility(View.VISIBLE);
                        stats_common_failure_tv_reload.setVisibility(View.GONE);
                        stats_common_failure_tv_info.setText(obj.optString("meg"));
                        return;
                    }else{
                        // The same response text is parsed three times: into the list and title,
                        // the year options, and the month options.
                        commonEntity=commonEntity.getEntity(responseInfo.result.toString());
                        newYearEntity=newYearEntity.getListEntity(responseInfo.result.toString());
                        newMonthEntity=newMonthEntity.getListEntity(responseInfo.result.toString());
                        // A new adapter is made on every successful refresh, so page-1 rows
                        // replace what was shown before. An empty list leaves bindView uncalled,
                        // and the header keeps its earlier state.
                        if(commonEntity.getListData().size()>0){
                            listAdapter=createAdapter(commonEntity.getListData(),commonEntity.getArrow());
                            stats_common_list.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                            stats_common_layout_content.setVisibility(View.VISIBLE);
                            stats_common_layout_failure.setVisibility(View.GONE);
                            bindView();
                        }else{
                            stats_common_layout_failure.setVisibility(View.VISIBLE);
                            // 列表已不是适配器中的列表，不再加载更多
                            stats_common_layout_pull.setLoadMore(false);
                        }
                    }
                }catch (Exception e){
                    // Any parsing or binding exception shows the no-data text, with the reload
                    // link hidden.
                    e.printStackTrace();
                    LogUtil.e("error",e.toString());
                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                    stats_common_failure_tv_reload.setVisibility(View.GONE);
                    stats_common_failure_tv_info.setText( getResources().getString(R.string.stats_common_nodata));

                }
                // The refresh animation ends 100 ms after a handled reply, whether it parsed or
                // not.
                stats_common_layout_pull.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stats_common_layout_pull.finishRefresh();
                    }
                },100);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure is the only case that shows the reload link. The failure
                // layout itself retries when tapped in any case.
                stats_common_layout_pull.finishRefresh();
                stats_common_layout_content.setVisibility(View.VISIBLE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
                stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
                LogUtil.e("HTTPERROR",msg.toString());
                Toast.makeText(CommonListOneActivity.this,"网络不给力",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Increments before the request so the POST asks for the next page. Both failure paths and an
     * empty page step it back, so that page is asked for again. Example: after page 1 loads,
     * load-more sends 2; if that fails it returns to 1 and the next load-more sends 2 again.
     */
    private void addListData(){
        pageindex++;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("SID", SystemConfig.SID);
        params.addBodyParameter("pageIndex",""+pageindex);
        params.addBodyParameter("year",""+yearid);
        params.addBodyParameter("month",""+monthid);
        String url=functin_url;
        LogUtil.e("URL",url);
        httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtil.e("json",responseInfo.result.toString());
                // This entity is only used to call getListEntity, which turns the response into
                // the new rows.
                NewCommonListEntity entity=new NewCommonListEntity();

                try{
                    // New items are appended to commonEntity's list, and notifyDataSetChanged
                    // below redraws the list. A page with no items shows the toast and is asked for
                    // again next time.
                    List<NewCommonListEntity> list=entity.getListEntity(responseInfo.result.toString());
                    if(list.size()>0){
                        for(int i=0;i<list.size();i++){
                            // Rows are added one by one, in response order, after the rows already
                            // loaded.
                            commonEntity.getListData().add(list.get(i));
                        }
                    }else{
                        Toast.makeText(CommonListOneActivity.this,"没有更多数据了....",Toast.LENGTH_SHORT).show();
                        pageindex--;
                    }
                }catch (Exception e){
                    LogUtil.e("HTTPERROR",e.toString());
                    Toast.makeText(CommonListOneActivity.this,"没有更多数据了....",Toast.LENGTH_SHORT).show();
                    pageindex--;
                }
                // Runs after every parsed or failed reply, including an empty page. It uses the
                // adapter from the last full refresh, so addListData relies on a successful
                // refresh having set listAdapter.
                listAdapter.notifyDataSetChanged();
                stats_common_layout_pull.finishRefreshLoadMore();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                pageindex--;
                LogUtil.e("HTTPERROR",msg.toString());
                Toast.makeText(CommonListOneActivity.this,"网络不给力",Toast.LENGTH_SHORT).show();
                // The load-more animation is ended on both the success and failure paths.
                stats_common_layout_pull.finishRefreshLoadMore();

            }
        });
    }

    /**
     * The rows' adapter, built on each full refresh. CommonListThirdActivity gives its own.
     */
    protected BaseAdapter createAdapter(List<NewCommonListEntity> list,String arrow){
        // Gets the rows and the arrow value from the latest full response.
        return new CommonListOneAdapter(this,this,list,arrow);
    }

    /**
     * Shows the content, hides the failure panel and reloads page 1 right away. Unlike
     * setOnRefresh, there is no 100 ms delay.
     */
    private View.OnClickListener failureClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stats_common_layout_pull.autoRefresh();
            stats_common_layout_content.setVisibility(View.VISIBLE);
            stats_common_layout_failure.setVisibility(View.GONE);
            updateListData();
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                break;
            default:
                break;
        }
    }

}
