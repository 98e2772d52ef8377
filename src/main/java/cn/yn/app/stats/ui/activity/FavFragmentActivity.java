/*
 * Shows the favourites stored in the local database (FavDao rows read through
 * CustomApplication.db) in a pull-to-refresh list, and switches between the content area and a
 * failure or empty page. Every reload goes through setOnRefresh, which sends a message to
 * handlerRefresh after 100 ms so that updateListData rebuilds the adapter from a fresh query. The
 * isEdit flag and the "true"/"false" checked strings on each item are shared by the listeners: in
 * edit mode a tap toggles an item's selection, and outside it a tap opens the item. Rows are
 * deleted either from the selection bar or by long-press with a confirmation dialog, and each
 * deletion is followed by a reload.
 */
package cn.yn.app.stats.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.dao.FavDao;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.adapter.FavListAdapter;
import cn.yn.app.stats.ui.base.CustomApplication;
import cn.yn.app.stats.ui.custom.pullrefresh.PullRefreshLayout;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹管理
 */
@SuppressLint("ValidFragment")
public class FavFragmentActivity extends Fragment {

    /**
     * Inflated once in onCreate with no parent and returned unchanged by onCreateView, so all
     * findViewById lookups on it can happen before the fragment view exists.
     */
    private View view; //Fragment View
    private Intent intent;

    /**
     * 内容区
     */
    private LinearLayout stats_common_layout_content; //内容区
    private ListView stats_common_list; //内容列表
    private PullRefreshLayout stats_common_layout_pull; //下拉刷新组件

    /**
     * 异常区
     */
    private FrameLayout stats_common_layout_failure; //异常页
    private TextView stats_common_failure_tv_reload; //重新加载按钮
    private TextView stats_common_failure_tv_info; //提示信息

    /**
     * 编辑区
     */
    private LinearLayout stats_common_layout_edit; //编辑区
    private TextView stats_common_tv_edit; //编辑按钮
    private TextView stats_common_tv_edit_all; //全选按钮
    private TextView stats_common_tv_edit_del; //删除按钮
    private TextView stats_common_tv_edit_cancel; //取消按钮

    /**
     * 左侧菜单
     */
    private LinearLayout stats_index_layout_left; //左侧菜单按钮
    private DrawerLayout stats_home_drawerLayout; //侧滑组件
    private FrameLayout stats_home_left_layout; //侧边栏

    /**
     * Replaced as a whole by each updateListData call, and null before the first load or after a
     * null query result. The listeners index it by list position, which works because the adapter
     * is built over this same list.
     */
    private List<FavDao> listEntity; //收藏列表Model
    private FavListAdapter listAdapter; //收藏列表适配器
    /**
     * Set by the edit button and cleared by cancel. Item click and select-all read it, and so does
     * updateListData, so a reload keeps the checkboxes in the same visibility.
     */
    private boolean isEdit = false; //是否编辑状态

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * android生命周期
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView also looks up the drawer and sidebar in the host activity, so the activity's
        // layout must already be set when this fragment is created.
        this.view = getActivity().getLayoutInflater().inflate(R.layout.stats_home_fav_layout, null);
        initView();
    }

    /**
     * onCreate调用后调用
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stops the spinner that initView started. The first load that initView posted runs later
        // and stops the spinner again when it finishes.
        stats_common_layout_pull.setRefreshing(false);
        return view;
    }

    private void initView() {

        stats_index_layout_left = (LinearLayout) view.findViewById(R.id.stats_index_layout_left);
        //侧滑组件
        stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.stats_home_drawerLayout);
        //侧边栏
        stats_home_left_layout = (FrameLayout) getActivity().findViewById(R.id.stats_home_left_layout);

        stats_common_layout_content = (LinearLayout) view.findViewById(R.id.stats_common_layout_content);
        stats_common_layout_failure = (FrameLayout) view.findViewById(R.id.stats_common_layout_failure);
        stats_common_list = (ListView) view.findViewById(R.id.stats_common_list);
        stats_common_layout_pull = (PullRefreshLayout) view.findViewById(R.id.stats_common_layout_pull);
        stats_common_tv_edit = (TextView) view.findViewById(R.id.stats_common_tv_edit);
        stats_common_failure_tv_reload = (TextView) view.findViewById(R.id.stats_common_failure_tv_reload);
        stats_common_layout_edit = (LinearLayout) view.findViewById(R.id.stats_common_layout_edit);
        stats_common_tv_edit_all = (TextView) view.findViewById(R.id.stats_common_tv_edit_all);
        stats_common_tv_edit_del = (TextView) view.findViewById(R.id.stats_common_tv_edit_del);
        stats_common_tv_edit_cancel = (TextView) view.findViewById(R.id.stats_common_tv_edit_cancel);
        stats_common_failure_tv_info = (TextView) view.findViewById(R.id.stats_common_failure_tv_info);

        // The content area starts visible with the spinner running until the first posted load
        // decides which area to show.
        stats_common_layout_content.setVisibility(View.VISIBLE);
        stats_common_layout_failure.setVisibility(View.GONE);

        stats_common_layout_pull.setRefreshing(true);

        //重新刷新
        stats_common_layout_failure.setOnClickListener(failureClickListener);
        //下拉刷新
        stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);

        // 点击事件
        stats_common_list.setOnItemClickListener(listItemClickListener);
        //长按事件
        stats_common_list.setOnItemLongClickListener(listItemLongClickListener);

        //编辑按钮
        stats_common_tv_edit.setOnClickListener(editClickListener);
        // 取消编辑
        stats_common_tv_edit_cancel.setOnClickListener(cancelClickListener);
        // 全选按钮
        stats_common_tv_edit_all.setOnClickListener(allClickListener);
        // 删除按钮
        stats_common_tv_edit_del.setOnClickListener(delClickListener);

        /**
         * 默认非编辑状态
         */
        stats_common_layout_edit.setVisibility(View.GONE);

        /**
         * 左侧菜单
         */
        stats_index_layout_left.setOnClickListener(showLeftClickListener);

        // 初始化列表
        setOnRefresh();
    }

    /**
     * 显示左侧菜单
     */
    private View.OnClickListener showLeftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Toggles the sidebar. The drawer and sidebar come from the activity, not from this
            // fragment's view.
            if (stats_home_drawerLayout.isDrawerOpen(stats_home_left_layout)) {
                stats_home_drawerLayout.closeDrawer(stats_home_left_layout);
            } else {
                stats_home_drawerLayout.openDrawer(stats_home_left_layout);
            }
        }
    };

    /**
     * 编辑按钮
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag is set even when no adapter exists yet, so the next load shows the
            // checkboxes from the start.
            isEdit = true;
            stats_common_layout_edit.setVisibility(View.VISIBLE);

            if (listAdapter != null) {
                listAdapter.setVisible("true");
            }

        }
    };

    /**
     * 取消编辑
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Clears every selection. With a null list this throws inside the try, and the
                // catch absorbs it so that edit mode is still exited below.
                for (int i = 0; i < listEntity.size(); i++) {
                    FavDao fd = listEntity.get(i);
                    fd.setChecked("false");
                    listEntity.set(i, fd);
                }

                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

                if (listAdapter != null) {
                    listAdapter.setVisible("false");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            isEdit = false;
            stats_common_layout_edit.setVisibility(View.GONE);
        }
    };

    /**
     * 删除所选
     */
    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // 待删除列表
            List<FavDao> list = new ArrayList<FavDao>();

            // Selection is kept as the strings "true" and "false" on each item, not as a boolean.
            // The list is null before the first load or after a null result; nothing is selected then.
            for (int i = 0; listEntity != null && i < listEntity.size(); i++) {
                if (listEntity.get(i).getChecked().equals("true")) {
                    list.add(listEntity.get(i));
                }
            }

            try {

                // Only a non-empty selection reaches the database. For example, with three rows of
                // which two are "true", deleteAll removes those two, and the reload then shows one
                // row. isEdit stays true, so the checkboxes remain visible after the reload.
                if (list.size() > 0) {

                    // 执行删除操作
                    CustomApplication.db.deleteAll(list);
                    stats_common_layout_pull.setRefreshing(true);
                    setOnRefresh();


                } else {
                    Toast.makeText(getActivity(), "请选择至少一项", Toast.LENGTH_LONG).show();
                }

            } catch (DbException e) {
                // A database failure only prints the trace. There is no reload, so the selection
                // stays on screen.
                e.printStackTrace();
            }
        }
    };

    /**
     * 列表单击事件
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 编辑状态不跳转链接
            if (isEdit) {

                // Any value other than "true", including "false", becomes "true", so the tap flips
                // the selection. The changed item is then redrawn through the adapter.
                FavDao fd = listEntity.get(position);

                if (!fd.getChecked().equals("true")) {
                    fd.setChecked("true");
                } else {
                    fd.setChecked("false");
                }

                listEntity.set(position, fd);
                listAdapter.notifyDataSetChanged();

            } else {

                // IntentCommon picks the target screen from the item's type. Title, URL and favid
                // travel as the function_title, function_url and function_id extras.
                Intent i = IntentCommon.jumpIntent(getActivity(),
                        listEntity.get(position).getType());

                i.putExtra("function_title",
                        listEntity.get(position).getTitle());
                i.putExtra("function_url",
                        listEntity.get(position).getUrl());
                i.putExtra("function_id",
                        listEntity.get(position).getFavid());

                startActivity(i);
            }

        }
    };

    /**
     * 全选
     */
    private View.OnClickListener allClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only marks items in edit mode and deletes nothing. The null check on the list lets
            // it run before the first load.
            if (isEdit) {
                for (int i = 0; listEntity != null && i < listEntity.size(); i++) {
                    FavDao fd = listEntity.get(i);
                    fd.setChecked("true");
                    listEntity.set(i, fd);
                }
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 列表单长按事件
     */
    private AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 删除
            final long favID = listEntity.get(position).getId();
            delFav(favID);
            return true;
        }
    };

    /**
     * 移除收藏
     */
    private void delFav(final long favID) {

        // Confirming deletes the row whose id column equals favID and reloads. Any exception only
        // dismisses the dialog, with no reload, so the row stays listed.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("系统提示");
        dialog.setMessage("请确认是否删除?");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //删除
                    CustomApplication.db.delete(
                            FavDao.class,
                            WhereBuilder.b("id", "=", favID)
                    );
                    dialog.dismiss();
                    stats_common_layout_pull.setRefreshing(true);
                    setOnRefresh();
                } catch (Exception e) {
                    dialog.dismiss();
                }

            }
        });
        dialog.show();

    }

    /**
     * 下拉刷新事件
     */
    private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setOnRefresh();
        }
    };

    /**
     * 下拉刷新
     */
    public void setOnRefresh() {
        // The delayed runnable does not load anything itself. It sends message 1, so
        // updateListData runs from handlerRefresh about 100 ms after the call. It is called by
        // initView, the pull gesture and both delete paths.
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
     * 下拉刷新界面处理
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 triggers a load. Other codes are ignored.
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
     * 加载更多
     */
    public void onLoadMore() {
        // Sends message 1 to handlerLoadMore after 2000 ms.
        handlerLoadMore.postDelayed(new Runnable() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handlerLoadMore.sendMessage(message);
            }
        }, 2000);
    }

    /**
     * 加载更多事件处理
     */
    private Handler handlerLoadMore = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * 获取数据
     */
    private void updateListData() {

        try {

            // Reads the whole favourites table on every reload. The second argument of orderBy
            // asks for descending order, so the highest id comes first.
            listEntity = CustomApplication.
                    db.findAll(Selector.from(FavDao.class).orderBy("id", true));

            // There are three outcomes. A non-empty result gets a new adapter, an empty result
            // gets the "no favourites" notice, and a null result or an exception shows the failure
            // page with whatever text it already holds.
            if (listEntity != null) {

                if (listEntity.size() > 0) {

                    listAdapter = new FavListAdapter(getActivity(),
                            getActivity(), listEntity);

                    // The new adapter starts with the checkbox visibility that matches the current
                    // mode.
                    if (isEdit) {
                        listAdapter.setVisible("true");
                    } else {
                        listAdapter.setVisible("false");
                    }

                    stats_common_list.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();

                    stats_common_layout_content.setVisibility(View.VISIBLE);
                    stats_common_layout_failure.setVisibility(View.GONE);

                } else {

                    // An empty table hides the old rows and shows the failure page as an "no
                    // favourites" notice, with the reload text blanked.
                    stats_common_layout_content.setVisibility(View.GONE);
                    stats_common_failure_tv_info.setText("暂无收藏内容");
                    stats_common_failure_tv_reload.setText("");
                    stats_common_layout_failure.setVisibility(View.VISIBLE);
                }

            } else {

                stats_common_layout_content.setVisibility(View.GONE);
                stats_common_layout_failure.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {

            stats_common_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.VISIBLE);

        }

        // Runs after every branch, including the catch, so the spinner always stops once a load
        // attempt ends.
        stats_common_layout_pull.setRefreshing(false);

    }

    /*
     * 没有数据区域处理
     */
    private View.OnClickListener failureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Hides both areas, then loads directly without the handler or the spinner.
            // updateListData makes one of the two areas visible again.
            stats_common_layout_content.setVisibility(View.GONE);
            stats_common_layout_failure.setVisibility(View.GONE);

            updateListData();

        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
