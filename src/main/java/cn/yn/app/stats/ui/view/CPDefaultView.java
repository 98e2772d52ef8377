/*
 * Shows one category's paged list inside a MaterialRefreshLayout: pull-down reloads page 1 and
 * pull-up appends the next page. The first build, setParam and both gestures post a Runnable with
 * a 100 ms delay. That Runnable sends message 1 to handlerRefresh or handlerLoadMore, whose
 * handlers run updateListData or addListData. Both requests POST SID, cid, year, month and
 * pageindex to the same endpoint and share pageindex and listEntity. A refresh sets pageindex to 1
 * and swaps in a new list and adapter, while a load-more raises pageindex first and appends to
 * that list. createView must run before anything that starts a load, because every callback
 * touches the views it finds.
 */
package cn.yn.app.stats.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.entity.IndexDefaultEntity;
import cn.yn.app.stats.common.util.BitmapHelp;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.activity.NewsListActivity;
import cn.yn.app.stats.ui.adapter.IndexDefaultListAdapter;
import cn.yn.app.stats.ui.custom.mtpullrefresh.MaterialRefreshLayout;
import cn.yn.app.stats.ui.custom.mtpullrefresh.MaterialRefreshListener;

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

public class CPDefaultView {
	private Activity activity;
	private View rootView;

	private MaterialRefreshLayout app_common_layout_pull;
	private ListView app_common_list;
	private BitmapUtils bitmapUtils;
	private FrameLayout common_loading_layout, common_failure_layout;
	private List<IndexDefaultEntity> listEntity;
	private IndexDefaultListAdapter adapter;
	private Map<Integer, View> picViewList;

	private int index;
	/**
	 * Sent as cid on every request. year and month below start empty and are sent as empty strings
	 * until setParam sets them.
	 */
	private String id;
	private int pagesize = 10;
	private int pageindex = 1;
	private String year = "";
	private String month = "";

	/**
	 * The row index is read from the tag on the row's title TextView, not from position. The tag's
	 * text must parse as an int that is a valid index into listEntity, or parseInt or get throws.
	 * NewsListActivity receives that row's id, title and ft plus the current year and month
	 * filters.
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
	 * Only stores its arguments; no view exists until createView runs.
	 */
	public CPDefaultView(Activity activity, int index, String id) {
		super();
		this.activity = activity;
		this.index = index;
		this.id = id;
	}

	/**
	 * Inflates with no parent, then wires the listeners and schedules the first load, so the
	 * request starts about 100 ms after this returns.
	 */
	public View createView() {
		rootView = activity.getLayoutInflater().inflate(
				R.layout.stats_home_index_default_list_layout, null);
		initView();
		return rootView;
	}

	private void initView() {
		bitmapUtils = BitmapHelp.getBitmapUtils(activity);
		picViewList = new HashMap<Integer, View>();
		app_common_layout_pull = (MaterialRefreshLayout) rootView
				.findViewById(R.id.app_common_layout_pull);
		app_common_list = (ListView) rootView.findViewById(R.id.app_common_list);
		common_loading_layout = (FrameLayout) rootView
				.findViewById(R.id.common_loading_layout);
		common_failure_layout = (FrameLayout) rootView
				.findViewById(R.id.common_failure_layout);

		app_common_layout_pull
				.setMaterialRefreshListener(pullRefreshListener);
		app_common_layout_pull.setIsOverLay(false);
		app_common_layout_pull.setWaveShow(false);
		// Enables the pull-up gesture that reaches onRefreshLoadMore below.
		app_common_layout_pull.setLoadMore(true);

		app_common_list.setOnItemClickListener(onItemClickListener);
		common_failure_layout.setOnClickListener(failureClickListener);
		setOnRefresh();
	}
	
	/**
	 * New filters restart from page 1. The result replaces the list instead of adding to it.
	 */
	public void setParam(String year,String month){
		this.year = year;
		this.month = month;
		setOnRefresh();
	}
	
	/**
	 * The delayed Runnable does not load anything itself: it sends message 1, so updateListData
	 * runs inside handlerRefresh's handleMessage. Each call queues its own request, and calls made
	 * within the delay are not merged.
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
	 * Same two-step path as setOnRefresh, ending in addListData.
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

	private MaterialRefreshListener pullRefreshListener = new MaterialRefreshListener() {
		@Override
		public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
			setOnRefresh();
		}

		@Override
		public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
			onLoadMore();
		}
	};

	/**
	 * Built with the no-argument constructor in a field initializer, so it is bound to the looper
	 * of the thread that runs the constructor. Any what value other than 1 is dropped.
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
	 * Calls updateListData directly, without the 100 ms handler hop, after closing the refresh
	 * animation and hiding the failure layer.
	 */
	private android.view.View.OnClickListener failureClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			app_common_layout_pull.finishRefresh();
			common_failure_layout.setVisibility(View.GONE);
			updateListData();
		}
	};

	/**
	 * 初次加载、下拉刷新 --->更新数据
	 */
	private void updateListData() {
		// Reset before the request is built, so a refresh always asks for page 1, whatever page
		// earlier load-mores reached.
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
						app_common_layout_pull.finishRefresh();
						common_failure_layout.setVisibility(View.VISIBLE);
						LogUtil.e("HTTPERROR", msg.toString());
						Toast.makeText(activity,"网络不给力", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						common_failure_layout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<Object> response) {
						LogUtil.e("json", response.result.toString());
						IndexDefaultEntity entity = new IndexDefaultEntity();
						try {
							// listEntity is replaced, and a new adapter is bound to it even when
							// the result is empty.
							listEntity = entity.getListEntity(response.result
									.toString());
							adapter = new IndexDefaultListAdapter(activity,
									activity, listEntity);
							app_common_list.setAdapter(adapter);
							if (listEntity.size() > 0) {
								adapter.notifyDataSetChanged();
								common_failure_layout.setVisibility(View.GONE);
							} else {
								common_failure_layout.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e("error", e.toString());
							common_failure_layout.setVisibility(View.VISIBLE);
						}
						// Reached after both success and a parse error, so the refresh animation
						// always stops.
						app_common_layout_pull.finishRefresh();
					}
				});
	}

	/**
	 * 上拉加载更多数据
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
						app_common_layout_pull.finishRefreshLoadMore();
						// Undoes the increment. After a failed request for page 2, pageindex is 1
						// again and the next pull-up asks for 2 once more.
						pageindex -= 1;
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
							// New rows go into listEntity, the list handed to the adapter on the
							// last refresh. An empty page is stepped back like a failure.
							if (entitys.size() > 0) {
								for (int i = 0; i < entitys.size(); i++) {
									listEntity.add(entitys.get(i));
								}
							} else {
								pageindex--;
							}

						} catch (Exception e) {
							LogUtil.e("HTTPERROR", e.toString());
							// This branch is also reached when no refresh has set listEntity yet:
							// add throws on the null list, and the page is stepped back.
							pageindex--;
						}
						// No adapter yet when the first page failed.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						// Closes the pull-up indicator on every success path, including an empty
						// or unparsable page.
						app_common_layout_pull.finishRefreshLoadMore();
					}
				});
	}

}
