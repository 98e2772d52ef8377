/*
 * Home page fragment. onCreate inflates the layout, wires a button that opens or closes the host
 * activity's left drawer, and puts a DefaultView for category "1" into the content frame.
 * onCreateView only returns the view built earlier, so it is built once for each fragment
 * instance. The drawer and its panel are looked up in the host activity's layout, so the host must
 * already have its content view set when this onCreate runs.
 */
package cn.yn.app.stats.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.view.DefaultView;

/**
 * 首页: the paged list of one category (DefaultView); a row opens NewsListActivity.
 */
@SuppressLint("ValidFragment")
public class IndexFragmentActivity extends Fragment {
	/**
	 * Inflated with a null parent, so the root's XML layout params are not resolved against a
	 * container.
	 */
	private View view;

	private LinearLayout stats_index_layout_left;// 打开左侧抽屉
	private FrameLayout stats_index_layout_content;// 内容显示
	private FrameLayout stats_home_left_layout; // 左侧抽屉布局
	private DrawerLayout stats_home_drawerLayout; // 左滑

	/**
	 * 左打开
	 */
	private OnClickListener showLeftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap closes the drawer when it is open and opens it otherwise.
			if (stats_home_drawerLayout.isDrawerOpen(stats_home_left_layout)) {
				stats_home_drawerLayout.closeDrawer(stats_home_left_layout);
			} else {
				stats_home_drawerLayout.openDrawer(stats_home_left_layout);
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here rather than in onCreateView, so every later onCreateView call gets this same
		// view object.
		view = getActivity().getLayoutInflater().inflate(
				R.layout.stats_index_layout, null);
		initView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built in onCreate instead of inflating a new one.
		return view;
	}

	/**
	 * 初始化信息
	 */
	private void initView() {
		stats_index_layout_left = (LinearLayout) view
				.findViewById(R.id.stats_index_layout_left);
		// This view and the one below come from the host activity, not from this fragment's
		// layout.
		stats_home_drawerLayout = (DrawerLayout) getActivity().findViewById(
				R.id.stats_home_drawerLayout);
		stats_home_left_layout = (FrameLayout) getActivity().findViewById(
				R.id.stats_home_left_layout);
		stats_index_layout_content = (FrameLayout) view
				.findViewById(R.id.stats_index_layout_content);

		stats_index_layout_left.setOnClickListener(showLeftClickListener);
		// 栏目 1 的列表, 首次加载由 DefaultView 自己发起
		stats_index_layout_content.addView(new DefaultView(getActivity(), 0, "1")
				.createView());
	}
}
