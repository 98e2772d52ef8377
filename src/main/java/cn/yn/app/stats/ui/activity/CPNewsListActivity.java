/*
 * Shows a paged list of items fetched by POST from the server's itemList endpoint, filtered by the
 * id, year, month and ft taken from the launching intent. The first load, pull-to-refresh and a
 * tap on the failure panel all reload page 1 and replace the adapter. Scrolling to the footer or
 * tapping it appends the next page to the same listEntity list. Refresh and load-more each run a
 * delayed Runnable that sends message 1 to its own Handler, so the request starts on the main
 * thread after 100 ms or 2 s. pageindex is shared state: refresh resets it to 1, and load-more
 * increments it and rolls it back when a page fails or comes back empty.
 */
package cn.yn.app.stats.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.entity.WebListEntity;
import cn.yn.app.stats.common.util.LogUtil;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.adapter.NewsListAdapter;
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

public class CPNewsListActivity  extends  CustomActivity{
	 /**
	    * 内容部分
	    */
	   @ViewInject(R.id.stats_common_layout_content)
	   private LinearLayout stats_common_layout_content;
	   

	   /**
	    * Shows the rows from listAdapter plus footView as a footer row, so getCount includes the
	    * footer.
	    */
	   @ViewInject(R.id.stats_common_list)
	   private ListView stats_common_list;
	   
	   /**
	    * 加载错误界面
	    */
	   @ViewInject(R.id.stats_common_layout_failure)
	   private FrameLayout stats_common_layout_failure;

	   /**
	    * 刷新布局
	    */
	   @ViewInject(R.id.stats_common_layout_pull)
	   private PullRefreshLayout stats_common_layout_pull;
	   /**
	    * 错误提示信息
	    */
	   @ViewInject(R.id.stats_common_failure_tv_info)
	   private TextView stats_common_failure_tv_info;
	   /**
	    * 错误界面 重新加载按钮
	    */
	   @ViewInject(R.id.stats_common_failure_tv_reload)
	   private TextView stats_common_failure_tv_reload;
	   
	   /**
	    * 加载更多
	    */
	   private View footView;
	   
	   /**
	    * The wheel inside footView; its visibility also acts as the busy flag that stops the
	    * scroll listener from starting a second load-more while one is pending.
	    */
	   private ProgressWheel foot_pbload = null;
	   /**
	    * Footer text that switches between "tap to load more", "loading" and "no more data".
	    */
	   private TextView stats_common_list_loadmore_tv;
	   
	   private NewsListAdapter listAdapter;
	   /**
	    * Backing list shared with listAdapter: replaced on each refresh and appended to in place
	    * by addListData, after which the adapter is notified.
	    */
	   private List<WebListEntity> listEntity;
	   
	   private Intent intent;
	   
	   /**
	    * Month, Year, ft and functionid come from the launching intent and are sent as the month,
	    * year, ft and id body parameters of every request; a child list inherits Month and Year
	    * from its parent.
	    */
	   private String Month = "";
	   private String Year="";
	   private String ft="";
	   
	   private String Title = "";
	   private int pagesize = 10;
	   /**
	    * 1-based number of the last page merged into listEntity.
	    */
	   private int pageindex = 1;
	   private String functionid = "";
	   
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.stats_common_news_layout);
	        // initView must run after setContentView, because view injection looks up ids in this
	        // layout.
	        initView();
	    }
	   
	   /**
	    * 滑到底部时加载更多
	    */
	   private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	        	// The footer is the last position, so this fires on any scroll state change while
	        	// the footer is in view; the visibility check keeps a load already in flight from
	        	// being started again.
	        	if (view.getLastVisiblePosition() == view.getCount() - 1 && foot_pbload.getVisibility() != View.VISIBLE) {
	        		foot_pbload.setVisibility(View.VISIBLE);
	    			stats_common_list_loadmore_tv.setText("加载中....");
	    			onLoadMore();
	    		}
	        }

	        @Override
	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	        }
	    };
	    
	    
		private View.OnClickListener loadMoreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Unlike the scroll path, a tap does not check whether a load is already
					// running, so each tap queues its own page request.
					foot_pbload.setVisibility(View.VISIBLE);
					stats_common_list_loadmore_tv.setText("加载中....");
					onLoadMore();
			}
		};

		/**
		 * 列表项的点击事件
		 */
		private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index comes from the title view's tag, not the position argument, so the tag
				// must hold an integer index into listEntity; Integer.parseInt throws
				// NumberFormatException otherwise.
				TextView stats_web_detail_list_title = (TextView) view.findViewById(R.id.stats_web_detail_list_title);
				int index = Integer.parseInt(stats_web_detail_list_title.getTag().toString());
				// A son value of exactly "true" reopens this activity for the child id, keeping
				// this page's year and month but taking the child's own ft.
				if(listEntity.get(index).getSon().equals("true")){
					Intent i = new Intent(CPNewsListActivity.this,CPNewsListActivity.class);
					i.putExtra("function_id", listEntity.get(index).getId());
					i.putExtra("function_title", listEntity.get(index).getItem());
					i.putExtra("function_month", Month);
					i.putExtra("function_year", Year);
					i.putExtra("ft", listEntity.get(index).getFt());
					startActivity(i);
				}else{
					 // Leaf items open WebDetailActivity and pass the item's function value as the
					 // page URL.
					 Intent i = new Intent(CPNewsListActivity.this, WebDetailActivity.class);
					 i.putExtra("function_id",listEntity.get(index).getId());
					 i.putExtra("function_title",listEntity.get(index).getItem());
					 i.putExtra("function_url",listEntity.get(index).getFunction());
					 startActivity(i);
				}
			}
		};
		
		/**
		 * 刷新监听
		 */
		private PullRefreshLayout.OnRefreshListener pullRefreshListener = new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				setOnRefresh();
			}
		};
		
		/**
		 * Both handlers are built during construction on the main thread, so their messages run on
		 * the UI thread, where the request callbacks touch views; only what == 1 is acted on.
		 */
		@SuppressLint("HandlerLeak")
	    private Handler handlerRefresh = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 1:
	                	updateListData();
	                    break;
	            }
	        }
	    };
	    
	    @SuppressLint("HandlerLeak")
	    private Handler handlerLoadMore = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 1:
	                	addListData();
	                    break;
	            }
	        }
	    };
	    
	    private View.OnClickListener failureClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides both panels and calls updateListData at once, skipping the 100 ms delay
				// and the pull spinner; the request callbacks then reveal content or failure
				// again.
				stats_common_layout_content.setVisibility(View.GONE);
				stats_common_layout_failure.setVisibility(View.GONE);
				updateListData();
			}
		};
	   
		/**
		 * 初始化页面
		 */
		private void initView(){
			ViewUtils.inject(this);
			intent = getIntent();
			this.functionid = intent.getStringExtra("function_id");
			this.Year = intent.getStringExtra("function_year");
			this.Month = intent.getStringExtra("function_month");
			this.ft =intent.getStringExtra("ft");
			this.Title =  intent.getStringExtra("function_title");
			stats_common_layout_content.setVisibility(View.VISIBLE);
			stats_common_layout_failure.setVisibility(View.GONE);
			// Shows the pull spinner for the first load; updateListData's callbacks turn it off.
			stats_common_layout_pull.setRefreshing(true);
			stats_common_layout_failure.setOnClickListener(failureClickListener);
			stats_common_layout_pull.setOnRefreshListener(pullRefreshListener);
			stats_common_list.setOnItemClickListener(listItemClickListener);
			stats_common_list.setOnScrollListener(onScrollListener);
			// addFootView must run first because addFooterView needs footView, which is attached
			// before any adapter is set.
			addFootView();
			stats_common_list.addFooterView(footView);
			// Starts the first page load.
			setOnRefresh();
		}
		/**
		 * 加载更多的布局
		 */
		private void addFootView() {
			// The footer height is 80 dp, converted to pixels by SystemUtils.dip2px.
			AbsListView.LayoutParams lp =
		            new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemUtils.dip2px(this, 80));
			footView  = getLayoutInflater().inflate(R.layout.stats_common_list_foot_layout, null);
			foot_pbload = (ProgressWheel) footView.findViewById(R.id.common_list_loadmore_pb);
			stats_common_list_loadmore_tv = (TextView) footView.findViewById(R.id.common_list_loadmore_tv);
			footView.setLayoutParams(lp);
			footView.setOnClickListener(loadMoreClickListener);
			// Hidden at rest; the scroll listener reads a visible wheel as "loading".
			foot_pbload.setVisibility(View.GONE);
		}
		   
	   /**
	    * 刷新列表
	    */
	   public void setOnRefresh() {
	        // Waits 100 ms, then sends what = 1 so that handlerRefresh runs updateListData;
	        // several calls within the delay each lead to a separate request.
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
	        // Waits 2000 ms before handlerLoadMore runs addListData, so the footer shows its
	        // loading state for at least two seconds.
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
	    * 刷新列表数据
	    */
	    private void updateListData(){
	    	// A refresh always restarts at page 1, discarding how far load-more had advanced.
	    	pageindex = 1;
	    	HttpUtils httpUtils = new HttpUtils();
	    	RequestParams params = new RequestParams();
	    	params.addBodyParameter("SID", SystemConfig.SID);
	    	params.addBodyParameter("id",functionid);
	    	params.addBodyParameter("year",Year);
	    	params.addBodyParameter("month", Month);
	    	params.addBodyParameter("ft",ft);
	    	params.addBodyParameter("pageindex",pageindex+"");
	    	String url = String .format(SystemConfig.SERVER_URL + "//index.php/Member/Index/itemList");
	    	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					// On network failure the spinner stops and the failure panel appears with its
					// reload button; tapping the panel retries through failureClickListener.
					stats_common_layout_pull.setRefreshing(false);
					stats_common_layout_failure.setVisibility(View.VISIBLE);
					stats_common_failure_tv_reload.setVisibility(View.VISIBLE);
					LogUtil.e("HTTPERROR",msg.toString());
					Toast.makeText(CPNewsListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onStart() {
					stats_common_layout_failure.setVisibility(View.GONE);
				}
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					LogUtil.e("json",responseInfo.result.toString());
					WebListEntity entity = new WebListEntity();
					try {
						// The parsed list replaces listEntity, so items appended by earlier
						// load-more calls are dropped.
						listEntity = entity.getListEntity(responseInfo.result.toString());
						if(listEntity.size()>0){
							listAdapter = new NewsListAdapter(CPNewsListActivity.this,CPNewsListActivity.this,
									listEntity);
							stats_common_list.setAdapter(listAdapter);
						}else{
							// 无数据时同首次加载：不留旧适配器，由catch提示暂无数据
							listAdapter = null;
						}
						// When listAdapter is null this call throws, so for an empty result the
						// lines after it are skipped.
						listAdapter.notifyDataSetChanged();
						stats_common_layout_content.setVisibility(View.VISIBLE);
						stats_common_layout_failure.setVisibility(View.GONE);
						stats_common_list_loadmore_tv.setText("点击加载更多");
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("error",e.toString());
						// Any exception shows the failure panel with the no-data text and the
						// reload button hidden; the panel itself still reloads on tap.
						stats_common_layout_failure.setVisibility(View.VISIBLE);
						stats_common_failure_tv_reload.setVisibility(View.GONE);
						stats_common_failure_tv_info.setText(getResources().getString(R.string.stats_common_nodata));
					}
					// Runs after both success and a caught exception, so the spinner stops
					// whenever a response arrives.
					stats_common_layout_pull.setRefreshing(false);
				}
			});
	    }
	    
	    /**
	     * 加载更多 添加数据源
	     */
	    private void addListData(){
	    	// Advances before the request, and each failure path below subtracts 1 again. Example:
	    	// after page 1, load-more asks for page 2; if page 2 is empty, pageindex returns to 1
	    	// and the next attempt asks for 2 again.
	    	pageindex = pageindex+1;
	    	HttpUtils httpUtils = new HttpUtils();
	    	RequestParams params = new RequestParams();
	    	params.addBodyParameter("SID", SystemConfig.SID);
	    	params.addBodyParameter("id",functionid);
	    	params.addBodyParameter("year",Year);
	    	params.addBodyParameter("month", Month);
	    	params.addBodyParameter("ft",ft);
	    	params.addBodyParameter("pageindex",pageindex+"");
	    	String url = String .format(SystemConfig.SERVER_URL + "//index.php/Member/Index/itemList");
	    	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					// A network error rolls the page back and resets the footer so the user can
					// retry the same page.
					pageindex = pageindex-1;
					LogUtil.e("HTTPERROR",msg.toString());
					Toast.makeText(CPNewsListActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					foot_pbload.setVisibility(View.GONE);
					stats_common_list_loadmore_tv.setText("点击加载更多");
				}
				
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					LogUtil.e("json",responseInfo.result.toString());
					WebListEntity entity = new WebListEntity();
					try {
						// The parsed items are appended in order to the shared listEntity that the
						// adapter displays.
						List<WebListEntity> l = entity.getListEntity(responseInfo.result.toString());
						if(l.size()>0){
							for(int i = 0;i<l.size();i++){
								listEntity.add(l.get(i));
							}
							stats_common_list_loadmore_tv.setText("点击加载更多");
						}else{
							stats_common_list_loadmore_tv.setText("没有更多数据了....");
							pageindex = pageindex-1;
						}
						
					} catch (Exception e) {
						// Any exception is treated like an empty page, whether from a parse error
						// or from listEntity still being null because no refresh has succeeded.
						LogUtil.e("HTTPERROR",e.toString());
						stats_common_list_loadmore_tv.setText("没有更多数据了....");
						pageindex = pageindex-1;
					}
					// 首次加载无数据时没有适配器
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					// Hiding the wheel re-arms the scroll listener for the next load-more.
					foot_pbload.setVisibility(View.GONE);
				}
			});
	    }
}
