/*
 * Lets the user pick years, areas and targets and then opens a search-result page built from those
 * picks. Creating the activity shows a loading dialog and fetches the option lists on a worker
 * thread. The reply is parsed on the main thread into the year list and the area and target
 * wrappers, and the year multi-choice dialog is built from it. Clicks open the year dialog, or
 * slide in a TreeFragment panel for areas or targets; that fragment reports back through onFinish,
 * keyed by its tag. The search button needs all three selections to be non-empty.
 */
package cn.yn.app.stats.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.entity.ItemEntity;
import cn.yn.app.stats.common.util.AppHttpConnection;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnFinishListener for both tree fragments, which it tells apart by the tags
 * "treeArea" and "treeTarget".
 */
public class SearchDetailActivity extends CustomActivity implements TreeFragment.OnFinishListener {
    private Activity context;
    private List<ItemEntity> listYear;
    private MaterialDialog dialogYear, dialogLoad;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    Fragment fragmentArea;
    Fragment fragmentTarget;
    TranslateAnimation mShowAction, mHiddenAction;

    /**
     * Current selections. Each is replaced as a whole when a choice is confirmed, never merged,
     * and intoQueryList reads them to build the query.
     */
    private List<ItemEntity> yearSt = new ArrayList<>();
    private List<ItemEntity> areaSt = new ArrayList<>();
    private List<ItemEntity> targetSt = new ArrayList<>();

    /**
     * Holders whose datas carry the full area and target option lists. They are passed to
     * TreeFragment under the "data" key, and the size of listArea's datas is the test for whether
     * loading succeeded.
     */
    private ItemEntity listArea = new ItemEntity();
    private ItemEntity listTarget = new ItemEntity();
    /**
     * Set while a request is in flight, so that clicks made before the data arrives do not start a
     * second request.
     */
    private boolean isLoading = false;

    @ViewInject(R.id.item_year)
    private LinearLayout layoutYear;
    @ViewInject(R.id.item_area)
    private LinearLayout layoutArea;
    @ViewInject(R.id.item_target)
    private LinearLayout layoutTarget;

    @ViewInject(R.id.tv_year)
    private TextView tvYear;
    @ViewInject(R.id.tv_area)
    private TextView tvArea;
    @ViewInject(R.id.tv_target)
    private TextView tvTarget;

    //顶部Title
    @ViewInject(R.id.home_center_tv_title)
    private TextView home_center_tv_title;
    //搜索按钮
    @ViewInject(R.id.btn_search_detail)
    private Button btnSh;
    //树型布局
    @ViewInject(R.id.layout_tree_area)
    private View layoutTreeArea;
    @ViewInject(R.id.layout_tree_target)
    private View layoutTreeTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_search_detail_layout);
        context = this;
        fragmentManager = getFragmentManager();
        // Each fragment is later added with its own freshly begun transaction, so this one is not
        // what commits them.
        transaction = fragmentManager.beginTransaction();

        // The injection must run before any @ViewInject field is used, since the title and the
        // listeners in initSearch depend on it.
        ViewUtils.inject(this);
        home_center_tv_title.setText("高级搜索");
        initSearch();
        // The show animation slides the panel down from one full own height above into place over
        // 500 ms. The hide animation slides it from its place up by its own height.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        mShowAction.setDuration(500);
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        mHiddenAction.setDuration(500);
    }

    private void initSearch() {
        dialogLoad = new MaterialDialog.Builder(context)
                .title("提示")
                .content("请求数据..")
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .build();
        dialogLoad.show();
        // isLoading is raised before the request starts, so a click in this window does not call
        // initSearch again.
        isLoading = true;
        getColumnData();
        layoutYear.setOnClickListener(clickListener);
        layoutArea.setOnClickListener(clickListener);
        layoutTarget.setOnClickListener(clickListener);
        btnSh.setOnClickListener(clickListener);
    }

    private void getColumnData() {
        // The session id is appended as the SID query parameter. The assembled string holds no
        // format specifiers, so format returns it as built.
        String url = String.format(SystemConfig.SERVER_URL + "/Member/YearBook/searchPage?SID=" + SystemConfig.SID);
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppHttpConnection conn = new AppHttpConnection(context, url);
                final String result = conn.getConnectionResult();
                // The loading flag is cleared before the result is checked, so a later click can
                // retry even after a network failure.
                dialogLoad.dismiss();
                isLoading = false;
                // The result is handled on the main thread through a Handler created on the
                // calling (UI) thread, because building the dialog and showing toasts must run
                // there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AppHttpConnection.RESULT_FAIL.equals(result)) {
                            Toast.makeText(context, "获取参数失败,请检查网络", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                //建立查询对象
                                buildQuery(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                                //参数不全时点击重新请求
                                listArea.setDatas(new ArrayList<ItemEntity>());
                                Toast.makeText(context, "获取参数失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void buildQuery(String json) throws Exception {
        ItemEntity entity = new ItemEntity();
        // All three lists are parsed from the same JSON. A parse failure is thrown to
        // getColumnData, which resets the area datas so the screen counts as unloaded.
        listYear = entity.getYearListEntity(json);
        listArea.setDatas(entity.getAreaListEntity(json));
        listTarget.setDatas(entity.getTargetListEntity(json));
        //列表数组处理
        String[] years = new String[listYear.size()];
        for (int i = 0; i < listYear.size(); i++) {
            years[i] = listYear.get(i).getName();
        }
        //对话框初始化
        dialogYear = new MaterialDialog.Builder(context)
                .title(R.string.item_years)
                .items(years)
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        StringBuilder str = new StringBuilder();
                        for (int i = 0; i < which.length; i++) {
                            str.append(text[i]);
                            str.append(",");
                        }
                        String label = getString(R.string.item_years) + ":" + str.toString();
                        label = label.substring(0, label.length()-1);
                        tvYear.setText(label);
                        return true;
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .autoDismiss(false)
                .neutralText("清除")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the dialog's checked indices are cleared here; yearSt keeps its old
                        // value until the positive button is pressed.
                        dialog.clearSelectedIndices();
                    }
                })
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The selected indices map back to ItemEntity objects by position in
                        // listYear, which has the same order as the years array the dialog shows.
                        Integer[] ids = dialogYear.getSelectedIndices();
                        yearSt = new ArrayList<>();
                        for (int i = 0; i < ids.length; i++) {
                            yearSt.add(listYear.get(ids[i]));
                        }
                        dialogYear.dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (yearSt.size() > 0) {
            String label = getString(R.string.item_years) + ":";
            for (ItemEntity et : yearSt) {
                label += et.getName() + ",";
            }
            String text = label.substring(0,label.length()-1);
            tvYear.setText(text);
        }
        if (areaSt.size() > 0) {
            String label = getString(R.string.item_areas) + ":";
            for (ItemEntity et : areaSt) {
                label += et.getName() + ",";
            }
            String text = label.substring(0,label.length()-1);
            tvArea.setText(text);
        }
        if (targetSt.size() > 0) {
            String label = getString(R.string.item_targets) + ":";
            for (ItemEntity et : targetSt) {
                label += et.getName() + ",";
            }
            String text = label.substring(0,label.length()-1);
            tvTarget.setText(text);
        }
    }

    //数据未加载时重新请求,否则处理点击
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Data counts as loaded only when the area list holds at least one item. Until then,
            // every click, including the search button, only retries the request.
            if (listArea == null || listArea.getDatas().size() <= 0) {
                if (!isLoading) {
                    initSearch();
                }
            } else {
                switch (v.getId()) {
                    case R.id.item_year:
                        //选择查询条件
                        dialogYear.show();
                        break;
                    case R.id.item_area:
                        // Each tree fragment is created once, on the first click, and is kept
                        // afterwards. Later clicks only slide its container back in, so choices
                        // made inside the fragment survive.
                        if (fragmentArea == null) {
                            transaction = fragmentManager.beginTransaction();
                            fragmentArea = new TreeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", listArea);
                            bundle.putString("treeRoot", "地区选择");
                            fragmentArea.setArguments(bundle);
                            transaction.add(R.id.layout_tree_area, fragmentArea, "treeArea");
                            transaction.commit();
                        }
                        layoutTreeArea.startAnimation(mShowAction);
                        layoutTreeArea.setVisibility(View.VISIBLE);
                        break;
                    case R.id.item_target:
                        //选择查询条件
                        if (fragmentTarget == null) {
                            transaction = fragmentManager.beginTransaction();
                            fragmentTarget = new TreeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", listTarget);
                            bundle.putString("treeRoot", "指标选择");
                            fragmentTarget.setArguments(bundle);
                            transaction.add(R.id.layout_tree_target, fragmentTarget, "treeTarget");
                            transaction.commit();
                        }
                        layoutTreeTarget.startAnimation(mShowAction);
                        layoutTreeTarget.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_search_detail:
                        intoQueryList();
                        break;

                }
            }
        }
    };

    /**
     * 跳转
     */
    private void intoQueryList() {
        // All three selections must be non-empty; otherwise a toast asks the user to complete the
        // choice.
        if (yearSt.size() > 0 && areaSt.size() > 0 && targetSt.size() > 0) {
            String  title = "高级搜索[";
            String yearstr = "";
            for (ItemEntity et : yearSt) {
                // Ids go into the query and names into the title. For years with ids 5 and 7 and
                // names A and B, yearstr becomes "5,7" after the trailing comma is cut, and the
                // title grows by "A,B,".
                yearstr += et.getId() + ",";
                title += et.getName() + ",";
            }
            yearstr = yearstr.substring(0, yearstr.length() - 1);
            String areastr = "";
            for (ItemEntity et : areaSt) {
                areastr += et.getId() + ",";
                title += et.getName() + ",";
            }
            areastr = areastr.substring(0, areastr.length() - 1);
            String targetstr = "";
            for (ItemEntity et : targetSt) {
                targetstr += et.getId() + ",";
                title += et.getName() + ",";
            }
            targetstr = targetstr.substring(0, targetstr.length() - 1);
            // The last comma, left by the target loop, is swapped for the closing bracket, giving
            // for example "高级搜索[A,B,X,Y]".
            title = title.substring(0, title.length() - 1) + "]";
            //发起搜索
            String query = SystemConfig.SERVER_URL + "/Member/YearBook/searchResult?year=" + yearstr + "&area=" + areastr + "&target=" + targetstr;
            // The logged query leaves out SID; only the URL handed to WebDetailActivity carries
            // it.
            String url = query + "&SID=" + SystemConfig.SID;
            LogUtil.e("url", query);
            Intent i = new Intent(context, WebDetailActivity.class);
            i.putExtra("function_id", WebDetailActivity.ACTION_GOTOURL);
            i.putExtra("function_url", url);
            i.putExtra("function_title", title);
            startActivity(i);
        } else {
            Toast.makeText(context, "请完整选择!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFinish(List<ItemEntity> list, String text, String tag) {
        // The tag is the one passed to transaction.add when the fragment was created, and it
        // decides which selection and label are updated. Other tags are ignored.
        if ("treeArea".equals(tag)) {
            areaSt = list;
            String label = getString(R.string.item_areas) + ":" + text;
            // The last character of the text from the fragment is cut, in the same way the year
            // label drops its trailing character.
            label = label.substring(0, label.length() - 1);
            tvArea.setText(label);
            layoutTreeArea.startAnimation(mHiddenAction);
            layoutTreeArea.setVisibility(View.GONE);
        } else if ("treeTarget".equals(tag)) {
            targetSt = list;
            String label = getString(R.string.item_targets) + ":" + text;
            label = label.substring(0, label.length() - 1);
            tvTarget.setText(label);
            layoutTreeTarget.startAnimation(mHiddenAction);
            layoutTreeTarget.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open tree panel first, the area panel before the target panel. Only when
        // neither is shown does it finish the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (layoutTreeArea.isShown()) {
                    layoutTreeArea.startAnimation(mHiddenAction);
                    layoutTreeArea.setVisibility(View.GONE);
                } else if (layoutTreeTarget.isShown()) {
                    layoutTreeTarget.startAnimation(mHiddenAction);
                    layoutTreeTarget.setVisibility(View.GONE);
                } else
                    finish();
                break;
        }
        // False is returned for every key, whether or not the back press was handled above.
        return false;
    }
}
