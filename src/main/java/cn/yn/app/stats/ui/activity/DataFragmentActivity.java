/*
 * Shows a server-driven list of statistics entries inside a fragment. It also offers optional year
 * and month choosers in a header bar, up to two footer buttons that switch the data URL, and
 * page-by-page loading at the bottom of the list. Every reload goes through setOnRefresh, which
 * posts to handlerRefresh and reaches updateListData. updateListData posts SID, page 1, year and
 * month, parses the reply into commonEntity, newYearEntity and newMonthEntity, installs a new
 * adapter and calls bindView to rebuild the header and footer. The choosers, footer buttons, pull
 * gesture and failure panel change yearid, monthid or functin_url and then request that same
 * refresh. Scrolling to the last row goes through onLoadMore and handlerLoadMore to addListData,
 * which appends the next page while pageindex and isLoading track the state.
 */
package cn.yn.app.stats.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import cn.yn.app.stats.ui.custom.pullrefresh.PullRefreshLayout;
import cn.yn.app.stats.ui.custom.wheelview.WheelView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class DataFragmentActivity extends Fragment {
	/**
	 * Inflated once in onCreate with no parent, so initView can look up views and start the first
	 * request before onCreateView runs; onCreateView then returns this same instance.
	 */
	private View view;

	/**
	 * Built by showAlertWindow only when the year entity's type is "both"; until then it stays
	 * null.
	 */
	private AlertDialog timeDialog;

	/**
	 * Both popups are rebuilt by showLeftPopWindow and showRightPopWindow on each bindView call
	 * that uses them, so they always list the choices from the latest response.
	 */
	private PopupWindow leftPopWin;
	private PopupWindow rightPopWin;

	/**
	 * Replaced on every successful refresh with entities parsed from the same JSON reply as
	 * commonEntity.
	 */
	private NewYearEntity newYearEntity;
	private NewMonthEntity newMonthEntity;

	private Intent intent;

	/**
	 * Holds the rows, footer functions, paging flag and arrow setting of the last successful
	 * refresh; its row list is the one the adapter shows and addListData appends to.
	 */
	private CommonListTwoEntity commonEntity;
	private String functin_url = "asdasd";// 功能的URL
	private String yearid = ""; // yearid
	private String monthid = ""; // monthid
	/**
	 * Page number sent as pageIndex. A refresh resets it to 1, and each load-more moves it forward
	 * by one before its request.
	 */
	private int pageindex = 1; // 页数
	/**
	 * Set by the scroll listener and cleared only in addListData's callbacks, so at most one
	 * load-more request runs at a time.
	 */
	private boolean isLoading = false; // 是否正在加载更多

	private TextView stats_common_failure_tv_info;// 错误的内容提示
	private TextView stats_common_failure_tv_reload; // 是否更新
	private TextView stats_select_right_tv_choose;// 右边的内容
	private TextView stats_select_left_tv_choose; // 左边的内容
	private LinearLayout stats_common_layout_content;// 内容显示
	private LinearLayout stats_index_layout_left;// 打开左侧抽屉
	private LinearLayout stats_common_layout_foot_1;// 详细一
	private LinearLayout stats_common_layout_foot_2;// 详细二
	private LinearLayout stats_common_layout_foot;// 底部功能栏
	private LinearLayout stats_popup_left_common_layout; // 左条件
	private LinearLayout stats_popup_right_common_layout; // 右条件

	private ListView stats_common_list;// listview
	private CommonListTwoAdapter listAdapter;
	private RelativeLayout stats_select_right_layout_choose; // 右边布局
	private RelativeLayout stats_select_left_layout_choose; // 左边布局
	private FrameLayout stats_common_layout_failure; // 加载失败提示
	private FrameLayout stats_home_left_layout; // 左侧抽屉布局
	private FrameLayout stats_select_layout_head; // 头部条件栏

	private DrawerLayout stats_home_drawerLayout; // 左滑

	private PullRefreshLayout stats_common_layout_pull;

	private RelativeLayout stats_select_layout_right;

	/**
	 * Reassigned each time initTimeView builds the dialog. The OK handler reads their selected
	 * indices.
	 */
	private WheelView stats_common_wv_year;
	private WheelView stats_common_wv_month;

	/**
	 * 左打开
	 */
	private OnClickListener showLeftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The drawer and its panel belong to the hosting activity, not to this fragment's
			// view. The same button both opens and closes the drawer.
			if (stats_home_drawerLayout.isDrawerOpen(stats_home_left_layout)) {
				stats_home_drawerLayout.closeDrawer(stats_home_left_layout);
			} else {
				stats_home_drawerLayout.openDrawer(stats_home_left_layout);
			}
		}
	};

	/**
	 * 搜索
	 */
	private OnClickListener searchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens SearchActivity; no extras are passed.
			Intent i = new Intent(getActivity(), SearchActivity.class);
			startActivity(i);
		}
	};

	/**
	 * item点击
	 */
	private OnItemClickListener listItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// The row index is read from the title view's tag, not from the position argument. It
			// must therefore index commonEntity.getListData() as shown by the current adapter.
			TextView stats_common_news_list_item_tv_title = (TextView) view
					.findViewById(R.id.stats_common_news_list_item_tv_title);
			int index = Integer.parseInt(stats_common_news_list_item_tv_title
					.getTag().toString());
			// The entry's type chooses the target screen through IntentCommon.jumpIntent, and its
			// URL and name travel as the function_url and function_title extras.
			Intent intent = IntentCommon.jumpIntent(getActivity(),
					commonEntity.getListData().get(index).getType());
			intent.putExtra("function_url", commonEntity.getListData()
					.get(index).getUrl());
			intent.putExtra("function_title", commonEntity.getListData()
					.get(index).getName());
			startActivity(intent);
		}
	};

	/**
	 * 滑动到最底部加载更多
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on every scroll-state change while the last row is visible, but starts no
			// second load while one is still running.
			if (!isLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
				isLoading = true;
				onLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 底部功能的点击键
	 */
	private OnClickListener functionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same index picks the highlight and the function URL. The refresh that follows
			// reloads page 1 from the new URL.
			int index = Integer.parseInt(v.getTag().toString());
			setCheckView(index);
			functin_url = commonEntity.getListFunction().get(index).getUrl();
			setOnRefresh();
		}
	};

	/**
	 * 显示时间框
	 */
	private OnClickListener showTimePopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// timeDialog is only assigned when bindView saw type "both", and only then is this
			// listener attached to a chooser.
			timeDialog.show();
		}
	};

	/**
	 * 显示左子条件
	 */
	private OnClickListener showLeftPopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Drops the popup below the tapped chooser, shifted 60dp to the left; the popup itself
			// is 100dp wide.
			leftPopWin
					.showAsDropDown(
							v,
							-(SystemUtils.dip2px(getActivity(),
									60)), 0);
		}
	};

	/**
	 * 显示右边条件
	 */
	private OnClickListener showRightPopClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			rightPopWin
					.showAsDropDown(
							v,
							-(SystemUtils.dip2px(getActivity(),
									60)), 0);
		}
	};

	/**
	 * 时间的点击事件
	 */
	private OnClickListener timeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// OK takes the values at the wheels' selected indices and reloads, then falls
				// through to close the dialog as cancel does.
				case R.id.stats_common_then_btn_ok:
					// The wheels were filled from these same lists in the same order, so a
					// selected index maps straight to the entry whose value is posted.
					yearid = newYearEntity.getList().get(stats_common_wv_year.getSelectedIndex()).getValue();
					monthid = newMonthEntity.getList().get(stats_common_wv_month.getSelectedIndex()).getValue();
					setOnRefresh();
				default:
					timeDialog.dismiss();
			}
		}
	};

	/**
	 * 左条件列表点击
	 */
	private OnClickListener leftCommonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed first, then the chooser label takes the tapped row's text, so
			// the header shows the current choice.
			leftPopWin.dismiss();
			TextView tv = (TextView) v.findViewById(R.id.stats_selector_tv_title);
			stats_select_left_tv_choose.setText(tv.getText());
			// The title view's tag marks the kind and the row's own tag holds the value, both set
			// in createLeftCommonView. Any kind other than "year" updates monthid. Choosing a row
			// reloads the list.
			if (tv.getTag().toString().equals("year")) {
				yearid = v.getTag().toString();
			} else {
				monthid = v.getTag().toString();
			}
			setOnRefresh();
		}
	};

	/**
	 * 右条件列表点击
	 */
	private OnClickListener rightCommonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Mirrors leftCommonClickListener for the right-hand chooser, using the same tags:
			// "year" or "month" on the title view, and the value on the row.
			rightPopWin.dismiss();
			TextView tv = (TextView) v.findViewById(R.id.stats_selector_tv_title);
			stats_select_right_tv_choose.setText(tv.getText());
			if (tv.getTag().toString().equals("year")) {
				yearid = v.getTag().toString();
			} else {
				monthid = v.getTag().toString();
			}
			setOnRefresh();
		}
	};

	/**
	 * 刷新
	 */
	private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// The pull gesture goes through the same delayed refresh path as every other reload.
			setOnRefresh();
		}
	};

	/**
	 * 加载或刷新列表数据
	 */
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only message code 1 is acted on; setOnRefresh is what sends it.
			switch (msg.what) {
				case 1:
					updateListData();
					break;
			}
		};
	};

	/**
	 * 加载更多
	 */
	private Handler handlerLoadMore = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only message code 1 is acted on; onLoadMore is what sends it.
			switch (msg.what) {
				case 1:
					addListData();
					break;
			}
		};
	};

	/**
	 * 数据不见了 重新刷新
	 */
	private OnClickListener failureClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The retry calls updateListData directly, with no 100 ms delay, and first hides the
			// failure panel.
			stats_common_layout_pull.setRefreshing(false);
			stats_common_layout_content.setVisibility(View.VISIBLE);
			stats_common_layout_failure.setVisibility(View.GONE);
			updateListData();
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflation happens here rather than in onCreateView, so the first request is already
		// under way by the time the fragment's view is attached.
		view = getActivity().getLayoutInflater().inflate(
				R.layout.stats_home_data_layout, null);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return view;
	}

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

	/**
	 * 初始化信息
	 */
	private void initView() {
		commonEntity = new CommonListTwoEntity();

		// The hosting activity's intent is read.
		intent = getActivity().getIntent();

		intent.getStringExtra("function_title");
		// The URL is set to a fixed category path on SystemConfig.SERVER_URL, replacing the
		// field's initial value, and is formatted with no arguments.
		functin_url = String
				.format(SystemConfig.SERVER_URL + "/Member/Index/cateList/id/9");

		stats_index_layout_left = (LinearLayout) view
				.findViewById(R.id.stats_index_layout_left);
		// These two views are looked up in the activity's layout, so that layout must contain
		// them.
		stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.stats_home_drawerLayout);
		stats_home_left_layout = (FrameLayout) getActivity().findViewById(
				R.id.stats_home_left_layout);
		stats_common_layout_content = (LinearLayout) view
				.findViewById(R.id.stats_common_layout_content);
		stats_common_layout_failure = (FrameLayout) view
				.findViewById(R.id.stats_common_layout_failure);
		stats_common_list = (ListView) view.findViewById(R.id.stats_common_list);
		stats_common_layout_pull = (PullRefreshLayout) view
				.findViewById(R.id.stats_common_layout_pull);
		stats_common_failure_tv_info = (TextView) view
				.findViewById(R.id.stats_common_failure_tv_info);
		stats_common_failure_tv_reload = (TextView) view
				.findViewById(R.id.stats_common_failure_tv_reload);
		stats_select_right_tv_choose = (TextView) view
				.findViewById(R.id.stats_select_right_tv_choose);
		stats_select_left_tv_choose = (TextView) view
				.findViewById(R.id.stats_select_left_tv_choose);
		stats_select_right_layout_choose = (RelativeLayout) view
				.findViewById(R.id.stats_select_right_layout_choose);
		stats_select_left_layout_choose = (RelativeLayout) view
				.findViewById(R.id.stats_select_left_layout_choose);
		stats_select_layout_head = (FrameLayout) view
				.findViewById(R.id.stats_select_layout_head);
		stats_common_layout_foot_1 = (LinearLayout) view
				.findViewById(R.id.stats_common_layout_foot_1);
		stats_common_layout_foot_2 = (LinearLayout) view
				.findViewById(R.id.stats_common_layout_foot_2);
		stats_common_layout_foot = (LinearLayout) view
				.findViewById(R.id.stats_common_layout_foot);

		// The spinner runs until the first response arrives; both callbacks of updateListData turn
		// it off.
		stats_common_layout_pull.setRefreshing(true);
		stats_common_layout_content.setVisibility(View.VISIBLE);
		stats_common_layout_failure.setVisibility(View.GONE);
		stats_common_layout_failure.setOnClickListener(failureClickListener);

		stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
		stats_common_list.setOnItemClickListener(listItemClickListener);

		stats_select_layout_right = (RelativeLayout) view
				.findViewById(R.id.stats_select_layout_right);
		stats_select_layout_right.setOnClickListener(searchClickListener);

		stats_index_layout_left.setOnClickListener(showLeftClickListener);

		// Starts the first load about 100 ms later through handlerRefresh.
		setOnRefresh();
	}

	/**
	 * 主界面信息处理
	 */
	private void bindView() {
		// Runs after each successful refresh. All header parts are hidden first, and only those
		// the new response asks for are shown again.
		stats_select_layout_head.setVisibility(View.GONE);
		stats_select_left_layout_choose.setVisibility(View.GONE);
		stats_select_right_layout_choose.setVisibility(View.GONE);

		// Only two footer slots exist, tagged 0 and 1. The second one shows only when there is a
		// second entry in getListFunction().
		if (commonEntity.getListFunction().size() > 0) {
			stats_common_layout_foot.setVisibility(View.VISIBLE);
			stats_common_layout_foot_2.setVisibility(commonEntity.getListFunction().size() > 1 ? View.VISIBLE : View.GONE);
			stats_common_layout_foot_1.setTag(0);
			stats_common_layout_foot_2.setTag(1);
			stats_common_layout_foot_1.setOnClickListener(functionClickListener);
			stats_common_layout_foot_2.setOnClickListener(functionClickListener);
		} else {
			stats_common_layout_foot.setVisibility(View.GONE);
		}

		// Attached only when paging is the string "true", and removed again when a later refresh
		// says otherwise.
		if (commonEntity.getPaging().equals("true")) {
			stats_common_list.setOnScrollListener(onScrollListener);
		} else {
			stats_common_list.setOnScrollListener(null);
		}
		try {
			// Type "both" gives one chooser on the loc side that opens the year/month wheel
			// dialog. Any other type gives year and month each their own drop-down popup on their
			// own loc side.
			if (newYearEntity.getType().equals("both")) {
				if (newYearEntity.getLoc().equals("left")) {
					stats_select_left_layout_choose.setVisibility(View.VISIBLE);
					stats_select_left_tv_choose.setText(newYearEntity.getTitle());
					stats_select_left_layout_choose
							.setOnClickListener(showTimePopClickListener);
				} else {
					stats_select_right_layout_choose
							.setVisibility(View.VISIBLE);
					stats_select_right_tv_choose.setText(newYearEntity.getTitle());
					stats_select_right_layout_choose
							.setOnClickListener(showTimePopClickListener);
				}
				// The dialog is rebuilt here, so its wheels hold this response's year and month
				// lists.
				showAlertWindow();
				stats_select_layout_head.setVisibility(View.VISIBLE);
			} else {
				if (newYearEntity.getLoc().equals("left")) {
					// The rows show the names and carry the values, which are posted as year or
					// month.
					String[] array = new String[newYearEntity.getList().size()];
					String[] values = new String[newYearEntity.getList().size()];
					for (int i = 0; i < newYearEntity.getList().size(); i++) {
						array[i] = newYearEntity.getList().get(i).getName();
						values[i] = newYearEntity.getList().get(i).getValue();
					}
					stats_select_left_layout_choose
							.setOnClickListener(showLeftPopClickListener);
					showLeftPopWindow(newYearEntity.getTitle(), array, values,
							"year");
				} else {
					String[] array = new String[newYearEntity.getList().size()];
					String[] values = new String[newYearEntity.getList().size()];
					for (int i = 0; i < newYearEntity.getList().size(); i++) {
						array[i] = newYearEntity.getList().get(i).getName();
						values[i] = newYearEntity.getList().get(i).getValue();
					}
					stats_select_right_layout_choose
							.setOnClickListener(showRightPopClickListener);
					showRightPopWindow(newYearEntity.getTitle(), array, values,
							"year");
				}

				// The month popup is set up after the year popup. If both share a side, for
				// example both "left", leftPopWin and the label end up with the month choices and
				// the year popup is no longer reachable.
				if (newMonthEntity.getLoc().equals("left")) {
					String[] array = new String[newMonthEntity.getList().size()];
					String[] values = new String[newMonthEntity.getList().size()];
					for (int i = 0; i < newMonthEntity.getList().size(); i++) {
						array[i] = newMonthEntity.getList().get(i).getName();
						values[i] = newMonthEntity.getList().get(i).getValue();
					}
					stats_select_left_layout_choose
							.setOnClickListener(showLeftPopClickListener);
					showLeftPopWindow(newMonthEntity.getTitle(), array, values,
							"month");
				} else {
					String[] array = new String[newMonthEntity.getList().size()];
					String[] values = new String[newMonthEntity.getList().size()];
					for (int i = 0; i < newMonthEntity.getList().size(); i++) {
						array[i] = newMonthEntity.getList().get(i).getName();
						values[i] = newMonthEntity.getList().get(i).getValue();
					}
					stats_select_right_layout_choose
							.setOnClickListener(showRightPopClickListener);
					showRightPopWindow(newMonthEntity.getTitle(), array, values,
							"month");
				}
				// An exception anywhere in this block is printed by the catch below, and the
				// header keeps whatever visibility it had reached.
				stats_select_layout_head.setVisibility(View.VISIBLE);
			}
		}catch (Exception e){e.printStackTrace();}
	}

	/**
	 * 设置底部详细按钮被选中显示的 效果
	 *
	 * @param index
	 *            按钮序号
	 */
	private void setCheckView(int index) {
		// Index 0 gives the first slot colour bg_1 and the second bg_2, and index 1 swaps them.
		// Any other index changes nothing.
		switch (index) {
			case 0:
				stats_common_layout_foot_1.setBackgroundColor(getResources()
						.getColor(R.color.app_index_list_function_bg_1));
				stats_common_layout_foot_2.setBackgroundColor(getResources()
						.getColor(R.color.app_index_list_function_bg_2));
				break;
			case 1:
				stats_common_layout_foot_1.setBackgroundColor(getResources()
						.getColor(R.color.app_index_list_function_bg_2));
				stats_common_layout_foot_2.setBackgroundColor(getResources()
						.getColor(R.color.app_index_list_function_bg_1));
				break;
		}

	}

	private void showAlertWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The dialog is built around the wheel view that initTimeView inflates.
		builder.setView(initTimeView());
		// Only built here; the header chooser (showTimePopClickListener) shows it. With type
		// "both", timeDialog is replaced after every successful refresh.
		timeDialog = builder.create();
	}

	private View initTimeView() {
		// The wheels only get names. The values are looked up later by index in the OK handler.
		String[] stryear = new String[newYearEntity.getList().size()];
		String[] strmonth = new String[newMonthEntity.getList().size()];

		for (int i = 0; i < newYearEntity.getList().size(); i++) {
			stryear[i] = newYearEntity.getList().get(i).getName();
		}
		for (int i = 0; i < newMonthEntity.getList().size(); i++) {
			strmonth[i] = newMonthEntity.getList().get(i).getName();
		}

		View v = getActivity().getLayoutInflater().inflate(
				R.layout.stats_common_time_dialog_layout, null);
		stats_common_wv_year = (WheelView) v.findViewById(R.id.stats_common_then_year);
		stats_common_wv_month = (WheelView) v.findViewById(R.id.stats_common_then_month);
		Button stats_common_btn_cancel = (Button) v
				.findViewById(R.id.stats_common_then_btn_cancel);
		Button stats_common_btn_ok = (Button) v
				.findViewById(R.id.stats_common_then_btn_ok);
		// Both wheels get the same offset of 1 before their items are set.
		stats_common_wv_year.setOffset(1);
		stats_common_wv_year.setItems(Arrays.asList(stryear));
		stats_common_wv_month.setOffset(1);
		stats_common_wv_month.setItems(Arrays.asList(strmonth));

		stats_common_btn_cancel.setOnClickListener(timeClickListener);
		stats_common_btn_ok.setOnClickListener(timeClickListener);
		return v;
	}

	/**
	 * 左边条件改变
	 */
	private void showLeftPopWindow(String title, String[] array,
			String[] values, String type) {
		// The chooser is made visible with the title as its label until a row is picked.
		stats_select_left_layout_choose.setVisibility(View.VISIBLE);
		stats_select_left_tv_choose.setText(title);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.stats_popup_common_layout, null);
		stats_popup_left_common_layout = (LinearLayout) view
				.findViewById(R.id.stats_popup_common_layout);
		// Row i pairs the name array[i] with values[i], so values must be at least as long as
		// array.
		for (int i = 0; i < array.length; i++) {
			stats_popup_left_common_layout.addView(createLeftCommonView(
					array[i], values[i], type));
		}

		// The popup is 100dp wide and wraps its height. It is created non-focusable and made
		// focusable at the end of this method.
		leftPopWin = new PopupWindow(view,
				SystemUtils.dip2px(getActivity(),
						100), LayoutParams.WRAP_CONTENT, false);
		// An empty BitmapDrawable background is set before setOutsideTouchable, together with
		// focusability, so a touch outside can close the popup.
		leftPopWin.setBackgroundDrawable(new BitmapDrawable());
		leftPopWin.setOutsideTouchable(true);
		// The dismiss listener does nothing; the selection is handled in leftCommonClickListener.
		leftPopWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		leftPopWin.setFocusable(true);
	}

	// 动态添加左边条件
	private View createLeftCommonView(String title, String value, String type) {
		// The title view's tag carries the kind ("year" or "month") and the row's tag carries the
		// value; leftCommonClickListener reads both back.
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.stats_popup_common_items, null);
		TextView stats_selector_tv_title = (TextView) v
				.findViewById(R.id.stats_selector_tv_title);
		stats_selector_tv_title.setText(title);
		stats_selector_tv_title.setTag(type);
		v.setTag(value);
		// Each row is 45dp high and as wide as its content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(getActivity(),
				45.0f));
		v.setLayoutParams(lp);
		v.setOnClickListener(leftCommonClickListener);
		return v;
	}

	/**
	 * 右边条件改变
	 */
	private void showRightPopWindow(String title, String[] array,
			String[] values, String type) {
		// Same as showLeftPopWindow, but it fills rightPopWin and the right-hand chooser.
		stats_select_right_layout_choose.setVisibility(View.VISIBLE);
		stats_select_right_tv_choose.setText(title);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.stats_popup_common_layout, null);
		stats_popup_right_common_layout = (LinearLayout) view
				.findViewById(R.id.stats_popup_common_layout);
		for (int i = 0; i < array.length; i++) {
			stats_popup_right_common_layout.addView(createRightCommonView(
					array[i], values[i], type));
		}

		rightPopWin = new PopupWindow(view,
				SystemUtils.dip2px(getActivity(),
						100), LayoutParams.WRAP_CONTENT, false);
		rightPopWin.setBackgroundDrawable(new BitmapDrawable());
		rightPopWin.setOutsideTouchable(true);
		rightPopWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		rightPopWin.setFocusable(true);
	}

	// 动态添加右边条件
	private View createRightCommonView(String title, String value, String type) {
		// Same tag scheme as createLeftCommonView; clicks go to rightCommonClickListener.
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.stats_popup_common_items, null);
		TextView stats_selector_tv_title = (TextView) v
				.findViewById(R.id.stats_selector_tv_title);
		stats_selector_tv_title.setText(title);
		stats_selector_tv_title.setTag(type);
		v.setTag(value);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, SystemUtils.dip2px(getActivity(),
				45.0f));
		v.setLayoutParams(lp);
		v.setOnClickListener(rightCommonClickListener);
		return v;
	}

	/**
	 * 刷新
	 */
	public void setOnRefresh() {
		// Waits 100 ms, then sends message 1 to the same handler, which calls updateListData. Each
		// call posts its own runnable, so two calls within the delay cause two requests.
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
	 * 加载更多
	 */
	public void onLoadMore() {
		// Same delayed pattern as setOnRefresh, leading to addListData. isLoading was already set
		// by the scroll listener, so no second call is made while this one is pending.
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);
	}

	/**
	 * 初始化数据
	 */
	private void updateListData() {
		// A refresh always restarts at page 1 and replaces the adapter on success. Paging then
		// continues from here.
		pageindex = 1;

		// A new HttpUtils and a new parameter set are built for each request; nothing is shared
		// between requests.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// SID comes from SystemConfig and is sent with every list request, both refresh and
		// load-more.
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("pageIndex", pageindex + "");
		// These stay empty strings until a year or month is chosen.
		params.addBodyParameter("year", yearid + "");
		params.addBodyParameter("month", monthid + "");
		String url = functin_url;
		// Each refresh posts to the current functin_url, so a footer button tap changes what the
		// next refresh loads.
		httpUtils.send(HttpMethod.POST,
				url,
				params, new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException exception,
										  String message) {
						// On network failure the spinner stops and the failure panel is shown with
						// its reload hint visible; tapping the panel retries through
						// failureClickListener.
						stats_common_layout_pull.setRefreshing(false);
						stats_common_layout_content.setVisibility(View.VISIBLE);
						stats_common_layout_failure.setVisibility(View.VISIBLE);
						stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
						LogUtil.e("HTTPERROR", message.toString());
						Toast.makeText(
								view.getContext(),
								"网络不给力",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						// Called when the request starts; any earlier failure panel is hidden.
						stats_common_layout_failure.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtil.e("json", responseInfo.result.toString());
						// Both entities are reset before parsing, so a parse that throws leaves
						// empty entities instead of the previous reply's.
						newYearEntity = new NewYearEntity();
						newMonthEntity = new NewMonthEntity();
						try {
							// The reply is parsed three times: once for the rows and functions,
							// once for the year chooser and once for the month chooser.
							commonEntity = commonEntity.getEntity(responseInfo.result
									.toString());
							newYearEntity = newYearEntity
									.getListEntity(responseInfo.result.toString());
							newMonthEntity = newMonthEntity
									.getListEntity(responseInfo.result.toString());
							// A new adapter is created over the parsed row list. Later pages are
							// appended to that same list, so notifyDataSetChanged is enough to
							// show them.
							listAdapter = new CommonListTwoAdapter(
									getActivity(),
									getActivity(),
									commonEntity.getListData(),
									commonEntity.getArrow());
							stats_common_list.setAdapter(listAdapter);
							listAdapter.notifyDataSetChanged();
							stats_common_layout_content
									.setVisibility(View.VISIBLE);
							stats_common_layout_failure.setVisibility(View.GONE);
							// bindView runs only after the adapter is set, and only on a
							// successful parse.
							bindView();
						} catch (Exception e) {
							// A parse failure shows the no-data text with the reload hint hidden;
							// the panel itself still accepts taps.
							e.printStackTrace();
							LogUtil.e("error", e.toString());
							stats_common_layout_content
									.setVisibility(View.VISIBLE);
							stats_common_layout_failure.setVisibility(View.VISIBLE);
							stats_common_failure_tv_reload
									.setVisibility(View.GONE);
							stats_common_failure_tv_info
									.setText(view.getContext().getResources()
											.getString(R.string.stats_common_nodata));
						}
						// Runs after both the success and the catch branch, so the spinner never
						// stays on after a reply.
						stats_common_layout_pull.setRefreshing(false);
					}
				});
	}

	/**
	 * 加载更多数据
	 */
	private void addListData() {
		// The page is advanced before the request. Network and parse failures and an empty page
		// step it back, so the same page is asked for again.
		pageindex++;

		// Uses the same URL, year and month as the last refresh, so the pages stay within one
		// query.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("pageIndex", pageindex + "");
		params.addBodyParameter("year", yearid + "");
		params.addBodyParameter("month", monthid + "");
		String url = functin_url;
		LogUtil.e("URL", url);
		httpUtils.send(HttpMethod.POST,
				url,
				params, new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException exception,
										  String message) {
						// Steps back the page that was never received. For example, a failed
						// request for page 3 leaves pageindex at 2, so the next scroll asks for
						// page 3 again.
						pageindex--;
						isLoading = false;
						LogUtil.e("HTTPERROR", message.toString());
						Toast.makeText(
								view.getContext(),
								"网络不给力",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtil.e("json", responseInfo.result.toString());
						NewCommonListEntity entity = new NewCommonListEntity();
						try {
							// Only list rows are parsed here; the footer, paging flag and choosers
							// stay as they were after the last refresh.
							List<NewCommonListEntity> list = entity
									.getListEntity(responseInfo.result
											.toString());
							// Rows are appended in reply order. An empty page shows the
							// no-more-data toast and steps pageindex back, so every later scroll
							// asks for that page again.
							if (list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									commonEntity.getListData().add(
											list.get(i));
								}
							} else {
								Toast.makeText(view.getContext(),
										"没有更多数据了....", Toast.LENGTH_SHORT)
										.show();
								pageindex--;
							}
						} catch (Exception e) {
							LogUtil.e("HTTPERROR", e.toString());
							Toast.makeText(view.getContext(),
									"没有更多数据了....", Toast.LENGTH_SHORT)
									.show();
							pageindex--;
						}
						// The adapter is notified even when nothing was added. isLoading is
						// cleared last, which lets the next scroll to the bottom start a new load.
						listAdapter.notifyDataSetChanged();
						isLoading = false;
					}
				});
	}



}
