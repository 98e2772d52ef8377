/*
 * Builds a paged list for one category inside a PullRefreshLayout, with a footer row that holds a
 * progress wheel and a status text. The first build, setParam and pull-down reach updateListData
 * through handlerRefresh after a 100 ms delay. A footer tap, or a scroll state change while the
 * footer is the last visible row, reaches addListData through handlerLoadMore the same way. Both
 * requests POST SID, cid, year, month and pageindex to one endpoint and share pageindex and
 * listEntity. A refresh resets to page 1 and binds a new adapter, while a load-more raises the
 * page first and appends to the list. The footer text follows the state, moving between loading,
 * tap to load more and no more data.
 */
package cn.yn.app.stats.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.entity.IndexDefaultEntity;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.activity.NewsListActivity;
import cn.yn.app.stats.ui.adapter.IndexDefaultListAdapter;
import cn.yn.app.stats.ui.custom.progress.ProgressWheel;
import cn.yn.app.stats.ui.custom.pullrefresh.PullRefreshLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A paged list for one category id. Pull-down only refreshes; the next page is fetched from the
 * list's footer (a progress wheel and status text), by a tap or by scrolling to the end.
 */
public class DefaultView {

	private Activity activity;
	private View rootView;
	private ProgressWheel app_common_list_loadmore_pb;
	private TextView app_common_list_loadmore_tv;
	private PullRefreshLayout app_common_layout_pull;
	private ListView app_common_list;
	private BitmapUtils bitmapUtils;
	private FrameLayout common_loading_layout, common_failure_layout;
	private List<IndexDefaultEntity> listEntity;
	private IndexDefaultListAdapter adapter;
	private Map<Integer, View> picViewList;
	/**
	 * Built by addFootView and added to the list as its footer, so it counts in the list's
	 * getCount, which the scroll check below relies on.
	 */
	private View footView;

	private int index;
	private String id;
	private int pagesize = 10;
	private int pageindex = 1;
	/**
	 * Sent as empty strings until setParam supplies values.
	 */
	private String year = "";
	private String month = "";

	/**
	 * The row index comes from the tag on the title TextView rather than from position. That tag
	 * must parse as an int that is a valid index into listEntity. The opened NewsListActivity gets
	 * that row's id, title and ft along with the current year and month filters.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView stats_home_index_default_tv_title = (TextView) view
					.findViewById(R.id.stats_home_index_default_tv_title);
			int index = Integer.parseInt(stats_home_index_default_tv_title
					.getTag().toString());
			Intent i = new Intent(activity, NewsListActivity.class);
			i.putExtra("function_id", listEntity.get(index).getId());
			i.putExtra("function_title", listEntity.get(index).getTitle());
			i.putExtra("function_year", year);
			i.putExtra("function_month", month);
			i.putExtra("ft", listEntity.get(index).getFt());
			activity.startActivity(i);
		}
	};

	/**
	 * Stores its arguments only. createView must run before setParam or any load, because those
	 * steps touch the views it finds.
	 */
	public DefaultView(Activity activity, int index, String id) {
		super();
		this.activity = activity;
		this.index = index;
		this.id = id;
	}

	public View createView() {
		rootView = activity.getLayoutInflater().inflate(
				R.layout.stats_home_index_default_list_layout, null);
		initView();
		return rootView;
	}

	/**
	 * addFootView runs first because footView must exist when addFooterView is called below.
	 * setRefreshing(true) shows the spinner for the first load, which setOnRefresh starts about
	 * 100 ms later.
	 */
	private void initView() {
		bitmapUtils = BitmapHelp.getBitmapUtils(activity);
		addFootView();
		picViewList = new HashMap<Integer, View>();
		app_common_layout_pull = (PullRefreshLayout) rootView
				.findViewById(R.id.stats_common_layout_pull);
		app_common_list = (ListView) rootView.findViewById(R.id.app_common_list);
		common_loading_layout = (FrameLayout) rootView
				.findViewById(R.id.common_loading_layout);
		common_failure_layout = (FrameLayout) rootView
				.findViewById(R.id.common_failure_layout);

		app_common_layout_pull.setOnRefreshListener(pullRefreshListener);
		app_common_list.setOnItemClickListener(onItemClickListener);
		app_common_list.addFooterView(footView);
		app_common_list.setOnScrollListener(onScrollListener);
		common_failure_layout.setOnClickListener(failureClickListener);
		app_common_layout_pull.setRefreshing(true);
		setOnRefresh();
	}
	
	public void setParam(String year,String month){
		this.year = year;
		this.month = month;
		setOnRefresh();
	}
	

	/**
	 * 增加底部点击加载更多
	 */
	private void addFootView() {
		// The footer is inflated with no parent, so its size is set here: full width and 80 dp,
		// converted to pixels by dip2px.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				SystemUtils.dip2px(activity, 80));
		footView = activity.getLayoutInflater().inflate(
				R.layout.stats_common_list_foot_layout, null);
		app_common_list_loadmore_pb = (ProgressWheel) footView
				.findViewById(R.id.common_list_loadmore_pb);
		app_common_list_loadmore_tv = (TextView) footView
				.findViewById(R.id.common_list_loadmore_tv);
		footView.setLayoutParams(lp);
		footView.setOnClickListener(loadMoreClickListener);
		// The wheel starts hidden; only the two load-more triggers make it visible.
		app_common_list_loadmore_pb.setVisibility(View.GONE);

	}

	/**
	 * Two hops: a Runnable runs after 100 ms and only sends message 1, which handlerRefresh turns
	 * into updateListData. Each call queues its own request.
	 */
	public void setOnRefresh() {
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
	 * Same delayed path, through handlerLoadMore to addListData.
	 */
	public void onLoadMore() {
		handlerLoadMore.postDelayed(new Runnable() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);

	}

	private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			setOnRefresh();
		}

	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so this holds when the footer is the last visible row.
			// With 10 rows plus the footer, getCount is 11 and the last visible position must be
			// 10. The check runs on every scroll state change, not only when scrolling stops.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				app_common_list_loadmore_pb.setVisibility(View.VISIBLE);
				app_common_list_loadmore_tv.setText("加载中....");
				onLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Bound to the looper of the thread that constructs this view, because it is created with the
	 * no-argument constructor in a field initializer. Only what 1 does anything.
	 */
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateListData();
				break;
			}
		}
	};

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
	 * Puts the footer in the same loading state as the scroll path, with the loading text and a
	 * visible wheel, then queues addListData.
	 */
	private android.view.View.OnClickListener loadMoreClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			app_common_list_loadmore_tv.setText("加载中....");
			app_common_list_loadmore_pb.setVisibility(View.VISIBLE);
			onLoadMore();
		}
	};

	/**
	 * Shows the pull spinner again and calls updateListData directly, without the 100 ms handler
	 * hop.
	 */
	private android.view.View.OnClickListener failureClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			app_common_layout_pull.setRefreshing(true);
			common_failure_layout.setVisibility(View.GONE);
			updateListData();
		}
	};

	/**
	 * 初次加载、下拉刷新 --->更新数据
	 */
	private void updateListData() {
		// Reset before the request is built, so every refresh asks for page 1 whatever earlier
		// load-mores reached.
		pageindex = 1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("cid", id);
		params.addBodyParameter("year", year);
		params.addBodyParameter("month", month);
		params.addBodyParameter("pageindex", "" + pageindex);
		String url = String.format(SystemConfig.SERVER_URL + "/Member/Index");
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Old rows and the adapter stay as they were. The spinner stops, and the
						// failure layer and a poor-network toast report the error.
						app_common_layout_pull.setRefreshing(false);
						common_failure_layout.setVisibility(View.VISIBLE);
						LogUtil.e("HTTPERROR", msg.toString());
						Toast.makeText(activity,"网络不给力", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						// Clears a failure layer left by an earlier attempt as soon as the request
						// starts.
						common_failure_layout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> response) {
						LogUtil.e("json", response.result.toString());
						IndexDefaultEntity entity = new IndexDefaultEntity();
						try {
							listEntity = entity.getListEntity(response.result
									.toString());
							// The adapter is bound to the new list even when it is empty, so
							// no rows of an earlier result stay on screen.
							adapter = new IndexDefaultListAdapter(activity,
									activity, listEntity);
							app_common_list.setAdapter(adapter);
							if (listEntity.size() > 0) {
								adapter.notifyDataSetChanged();
								common_failure_layout.setVisibility(View.GONE);
								// The footer offers tap to load more only when the first page had
								// rows. An empty result leaves the footer text unchanged.
								app_common_list_loadmore_tv
										.setText("点击加载更多");
							} else {
								common_failure_layout.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("error", e.toString());
							common_failure_layout.setVisibility(View.VISIBLE);
						}
						// Stops the spinner on both the success path and the parse-error path.
						app_common_layout_pull.setRefreshing(false);
					}
				});
	}

	/**
	 * 点击获取更多数据
	 */
	private void addListData() {
		// Raised before sending, so the request asks for the next page: after a refresh to page 1
		// this sends 2.
		pageindex += 1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("cid", id);
		params.addBodyParameter("year", year);
		params.addBodyParameter("month", month);
		params.addBodyParameter("pageindex", "" + pageindex);
		String url = String.format(SystemConfig.SERVER_URL + "/Member/Index");
		LogUtil.e("URL", url);
		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<Object>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Undoes the increment and puts the footer back to tap to load more, so a
						// retry asks for the same page.
						pageindex -= 1;
						app_common_list_loadmore_pb.setVisibility(View.GONE);
						app_common_list_loadmore_tv.setText("点击加载更多");
						LogUtil.e("HTTPERROR", msg.toString());
						Toast.makeText(activity,"网络不给力", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<Object> response) {
						LogUtil.e("json", response.result.toString());
						IndexDefaultEntity entity = new IndexDefaultEntity();
						try {
							List<IndexDefaultEntity> entitys = entity
									.getListEntity(response.result.toString());
							if (entitys.size() > 0) {
								for (int i = 0; i < entitys.size(); i++) {
									listEntity.add(entitys.get(i));
								}
							} else {
								// An empty page is stepped back. If page 3 comes back empty,
								// pageindex returns to 2 and the next tap sends 3 again.
								app_common_list_loadmore_tv
										.setText("没有更多数据了....");
								pageindex--;
							}

						} catch (Exception e) {
							LogUtil.e("HTTPERROR", e.toString());
							// A parse error shows the same no-more-data text and steps back like
							// an empty page. This also covers a null listEntity when no refresh
							// has succeeded, since add then throws.
							app_common_list_loadmore_tv.setText("没有更多数据了....");
							pageindex--;
						}
						// Runs after every successful response, whether rows were appended or not,
						// and the wheel is hidden after it.
						adapter.notifyDataSetChanged();
						app_common_list_loadmore_pb.setVisibility(View.GONE);
					}
				});
	}

}
