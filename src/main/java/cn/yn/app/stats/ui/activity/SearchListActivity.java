/*
 * Shows paged search results in a list. On start and on each pull-down, a short delayed message
 * makes updateListData POST the first page to the searchList endpoint. Scrolling to the footer, or
 * tapping it, posts a longer delayed message that makes addListData fetch the next page and append
 * it. The query is built from Intent extras (month, year, title) plus SystemConfig.SID, and
 * pageindex is the shared cursor: a refresh resets it to 1, each load-more advances it first, and
 * it steps back when that page fails or comes back empty. Tapping a row opens WebDetailActivity
 * for that entry.
 */
package cn.yn.app.stats.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.entity.SearchListEntity;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.adapter.SearchListAdapter;
import cn.yn.app.stats.ui.base.CustomActivity;
import cn.yn.app.stats.ui.custom.progress.ProgressWheel;
import cn.yn.app.stats.ui.custom.pullrefresh.PullRefreshLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SearchListActivity extends CustomActivity {
	@ViewInject(R.id.stats_common_list)
	private ListView stats_common_list;
	@ViewInject(R.id.stats_common_failure_tv_info)
	private TextView stats_common_failure_tv_info;
	@ViewInject(R.id.stats_common_failure_tv_reload)
	private TextView stats_common_failure_tv_reload;
	@ViewInject(R.id.stats_common_layout_failure)
	private FrameLayout stats_common_layout_failure;
	@ViewInject(R.id.stats_common_layout_pull)
	private PullRefreshLayout stats_common_layout_pull;
	@ViewInject(R.id.stats_common_layout_content)
	private LinearLayout stats_common_layout_content;
	private View footView;
	private ProgressWheel foot_pbload = null;
	private TextView stats_common_list_loadmore_tv;
	private SearchListAdapter listAdapter;
	/**
	 * Rows of the current result: each first-page load replaces it, each later page extends it in
	 * place, and tapped rows read their extras from it.
	 */
	private List<SearchListEntity> listEntity;
	private String CID = "";
	private String Month = "";
	private String Year = "";
	private String Types = "";
	private String function_address = "";
	private String Title = "";
	private int pagesize = 10;
	/**
	 * Number of the last page requested; it is 1 after a refresh and stays higher only when a
	 * later page arrives with rows.
	 */
	private int pageindex = 1;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_common_news_layout);
		initView();
	}
	
	private void initView() {
		ViewUtils.inject(this);
		// The query values come from the launching Intent; getStringExtra gives null for any extra
		// that was not put.
		intent = getIntent();
		CID = intent.getStringExtra("function_id");
		Types = intent.getStringExtra("function_type");
		Month = intent.getStringExtra("function_month");
		Year = intent.getStringExtra("function_year");
		Title = intent.getStringExtra("function_title");
		function_address = intent.getStringExtra("function_address");
		intent.getStringExtra("function_title");
		stats_common_layout_content.setVisibility(View.VISIBLE);
		stats_common_layout_failure.setVisibility(View.GONE);
		// Shows the pull spinner at once; both the failure and the success callback of
		// updateListData clear it.
		stats_common_layout_pull.setRefreshing(true);
		stats_common_layout_failure.setOnClickListener(failureClickListener);
		stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
		stats_common_list.setOnItemClickListener(listItemClickListener);
		stats_common_list.setOnScrollListener(onScrollListener);
		// The footer must be built before addFooterView, which adds one extra last row, so
		// getCount() is the data rows plus one.
		addFootView();
		stats_common_list.addFooterView(footView);
		setOnRefresh();
	}
	
	private void addFootView(){
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(this, 80));
		footView = this.getLayoutInflater().inflate(R.layout.stats_common_list_foot_layout, null);
		foot_pbload = (ProgressWheel) footView.findViewById(R.id.common_list_loadmore_pb);
		stats_common_list_loadmore_tv = (TextView) footView.findViewById(R.id.common_list_loadmore_tv);
		footView.setLayoutParams(lp);
		footView.setOnClickListener(loadMoreClickListener);
		// The wheel starts hidden; the scroll listener reads its visibility, so hidden means no
		// page is loading.
		foot_pbload.setVisibility(View.GONE);
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs when the scroll state changes while the last row, the footer, is visible: with
			// 10 items the count is 11, so position 10 must be showing. The visible-wheel check
			// stops a second scroll from queuing another load before addListData hides the wheel
			// again.
			if(view.getLastVisiblePosition() == view.getCount() -1 && foot_pbload.getVisibility() != View.VISIBLE){
				foot_pbload.setVisibility(View.VISIBLE);
				stats_common_list_loadmore_tv.setText("加载中....");
				onLoadMore();
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	private android.view.View.OnClickListener loadMoreClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the footer starts the same load but does not check whether one is already
			// running.
			foot_pbload.setVisibility(View.VISIBLE);
			stats_common_list_loadmore_tv.setText("加载中....");
			onLoadMore();
		}
	};
	
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The entry index is read from the tag on the row's title view, not from position, so
			// the adapter must store an int there; a missing or non-numeric tag throws here.
			TextView stats_home_index_default_tv_title = (TextView) view.findViewById(R.id.stats_home_index_default_tv_title);
			int index = Integer.parseInt(stats_home_index_default_tv_title.getTag().toString());
			Intent i = new Intent(SearchListActivity.this,WebDetailActivity.class);
			i.putExtra("function_id", listEntity.get(index).getId());
			i.putExtra("function_title", listEntity.get(index).getTitle());
			i.putExtra("function_url", listEntity.get(index).getFunction());
			startActivity(i);
		}
	};
	
	private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			setOnRefresh();
		}
	};
	
	/**
	 * Both handlers are created as fields on the UI thread, so their messages run on the main
	 * looper; only what == 1 does any work.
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
	
	private android.view.View.OnClickListener failureClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry hides both layouts and fetches page one directly, without the pull spinner or
			// the 100 ms delay.
			stats_common_layout_content.setVisibility(View.GONE);
			stats_common_layout_failure.setVisibility(View.GONE);
			updateListData();
		}
	};
	
	/**
	 * 下拉刷新
	 */
	public void setOnRefresh(){
		// Waits 100 ms, then the runnable sends what = 1 back through the same handler, whose
		// handleMessage runs updateListData on the main thread.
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
	 * 上拉加载
	 */
	public void onLoadMore(){
		// The 2000 ms delay keeps the footer's loading text and wheel on screen before addListData
		// sends its request.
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
	 * 获取第一页数据
	 */
	private void updateListData(){
		// A refresh always restarts paging from page 1, dropping however far load-more had got.
		pageindex = 1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("month", Month);
		params.addBodyParameter("year", Year);
		params.addBodyParameter("title", Title);
		params.addBodyParameter("pageindex",pageindex+"");
		LogUtil.e("ap", params.toString());
		String url = String.format(SystemConfig.SERVER_URL + "/Member/Index/searchList");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
			@Override
			public void onFailure(HttpException error, String errorMsg) {
				// Network failure: the spinner stops and the failure layout shows with its reload
				// prompt, while the old list stays underneath.
				stats_common_layout_pull.setRefreshing(false);
				stats_common_layout_failure.setVisibility(View.VISIBLE);
				stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
				LogUtil.e("HTTPERROR", errorMsg.toString());
				Toast.makeText(SearchListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();				
			}
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtil.e("json", responseInfo.result.toString());
				SearchListEntity entity = new SearchListEntity();
				try {
					// getListEntity parses the raw response; any exception it throws lands in the
					// catch and is shown as no data.
					listEntity = entity.getListEntity(responseInfo.result.toString());
					if(listEntity.size() > 0){
						listAdapter = new SearchListAdapter(SearchListActivity.this, SearchListActivity.this, listEntity);
						stats_common_list.setAdapter(listAdapter);
					}else{
						// 无数据时同首次加载：不留旧适配器，由catch提示暂无数据
						listAdapter = null;
					}
					// When no rows came back, listAdapter is null here, so this call throws and
					// control moves to the catch block; with rows it refreshes the new adapter.
					listAdapter.notifyDataSetChanged();
					stats_common_layout_content.setVisibility(View.VISIBLE);
					stats_common_layout_failure.setVisibility(View.GONE);
					// The footer text goes back to its tap prompt for the new result.
					stats_common_list_loadmore_tv.setText("点击加载更多");
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("error", e.toString());
					// No-data state: the failure layout shows the no-data string with the reload
					// text hidden, and its click listener still retries.
					stats_common_layout_failure.setVisibility(View.VISIBLE);
					stats_common_failure_tv_reload.setVisibility(View.GONE);
					stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
				}
				// Runs after both the success path and the catch path, so the spinner stops either
				// way.
				stats_common_layout_pull.setRefreshing(false);
			}
			@Override
			public void onStart() {
				// Hides any earlier failure view as the request begins.
				stats_common_layout_failure.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 *分页加载
	 */
	private void addListData(){
		// Advanced before sending so the request asks for the next page, for example 1 becomes 2;
		// each failure path below subtracts it back so the same page is asked for again.
		pageindex += 1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID", SystemConfig.SID);
		params.addBodyParameter("month", Month);
		params.addBodyParameter("year", Year);
		params.addBodyParameter("title", Title);
		params.addBodyParameter("pageindex",pageindex+"");
		String url = String.format(SystemConfig.SERVER_URL + "/Member/Index/searchList");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<Object>() {
					@Override
					public void onFailure(HttpException error, String errorMsg) {
						pageindex = pageindex-1;
						LogUtil.e("HTTPERROR", errorMsg.toString());
						Toast.makeText(SearchListActivity.this, "网络不给力",Toast.LENGTH_SHORT).show();
						// Hiding the wheel re-arms scroll-triggered loading after a failed
						// request.
						foot_pbload.setVisibility(View.GONE);
						stats_common_list_loadmore_tv.setText("点击加载更多");
					}
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtil.e("json", responseInfo.result.toString());
						SearchListEntity entity = new SearchListEntity();
						try {
							List<SearchListEntity> l = entity.getListEntity(responseInfo.result.toString());
							if (l.size() > 0) {
								for (int i = 0; i < l.size(); i++) {
									// Appends in place to the list the adapter was built with;
									// notifyDataSetChanged below then redraws.
									listEntity.add(l.get(i));
								}
								stats_common_list_loadmore_tv.setText("点击加载更多");
							} else {
								stats_common_list_loadmore_tv.setText("没有更多数据了....");								
								// An empty page means the end, and stepping back keeps the next
								// attempt on the same page number.
								pageindex = pageindex - 1;
							}
						} catch (Exception e) {
							// A parse error is treated as the end of data, with the same step
							// back.
							LogUtil.e("HTTPERROR", e.toString());
							stats_common_list_loadmore_tv.setText("没有更多数据了....");
							pageindex = pageindex - 1;
						}
						// 首次加载无数据时没有适配器
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
						// The wheel is hidden on every success path, which re-enables the scroll
						// trigger.
						foot_pbload.setVisibility(View.GONE);
					}
				});
	}

}
