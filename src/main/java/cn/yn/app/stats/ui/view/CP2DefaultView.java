/*
 * Builds a pull-to-refresh list of index entries loaded page by page from the server's
 * /Member/Index endpoint. The constructor only stores the activity and category id; createView
 * inflates the layout and initView wires the listeners and starts the first load. A pull from the
 * top or setParam calls setOnRefresh, and a pull from the bottom calls onLoadMore; each posts a
 * delayed message to a Handler, which then calls updateListData or addListData. Those methods POST
 * SID, cid, year, month and pageindex, and they share pageindex, listEntity and adapter.
 * createView must run before any load, because the callbacks use the views it finds.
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
import cn.yn.app.stats.ui.custom.swipyrefresh.SwipyRefreshLayout;
import cn.yn.app.stats.ui.custom.swipyrefresh.SwipyRefreshLayoutDirection;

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

public class CP2DefaultView {
	private Activity activity;
	private View v;
	private Map<Integer, View> picViewList;
	private FrameLayout common_loading_layout,common_failure_layout;
	private BitmapUtils bitmapUtils;
	private ListView app_common_list;
	private SwipyRefreshLayout app_common_layout_pull;
	private IndexDefaultListAdapter adapter;
	/**
	 * pageindex is the last page requested, starting at 1.
	 */
	private int pagesize=10,pageindex=1;
	private int index;
	/**
	 * Sent to the server as the "cid" parameter.
	 */
	private String id;
	/**
	 * Empty until setParam is called; sent with every request and passed on to NewsListActivity.
	 */
	private String year="",month="";
	/**
	 * Replaced by each successful refresh and appended to by load more; item clicks index into it.
	 */
	private List<IndexDefaultEntity> listEntity;
	
	/**
	 * Stores the arguments only; no view exists until createView is called.
	 */
	public CP2DefaultView(Activity ac,int index,String id){
		this.activity=ac;
		this.index=index;
		this.id=id;
	}
	
	public View createView(){
		v=activity.getLayoutInflater().inflate(R.layout.stats_home_index_default_list_layout, null);
		initView();
		return v;
	}
	
	private void initView(){
		bitmapUtils=BitmapHelp.getBitmapUtils(activity);
		picViewList=new HashMap<Integer, View>();
		app_common_layout_pull=(SwipyRefreshLayout) v.findViewById(R.id.app_common_layout_pull);
		app_common_list=(ListView)v.findViewById(R.id.app_common_list);
		common_loading_layout=(FrameLayout) v.findViewById(R.id.common_loading_layout);
		common_failure_layout=(FrameLayout)v.findViewById(R.id.common_failure_layout);
		app_common_layout_pull.setOnRefreshListener(pullRefreshListener);
		app_common_list.setOnItemClickListener(onItemClickListener);
		common_failure_layout.setOnClickListener(failureClickListener);
		// Shows the spinner at once, and the first load starts 100 ms later.
		app_common_layout_pull.setRefreshing(true);
		setOnRefresh();
	}
	
	/**
	 * Changes the year and month filters and reloads from page 1.
	 */
	public void setParam(String y,String m){
		this.year=y;
		this.month=m;
		setOnRefresh();
	}
	
	/**
	 * 刷新列表监听
	 */
	public void setOnRefresh() {
		// The Handler was created as a field, so its messages run on the looper of the thread that
		// constructed this object, 100 ms after the call.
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
	 * 加载更多监听
	 */
	public void onLoadMore()  {
		handlerLoadMore.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handlerLoadMore.sendMessage(message);
			}
		}, 100);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView stats_home_index_default_tv_title=(TextView) view.findViewById(R.id.stats_home_index_default_tv_title);
			// The position in listEntity is read from the title view's tag, not from the position
			// argument, so the tag must hold an integer string or parseInt throws.
			int index=Integer.parseInt(stats_home_index_default_tv_title.getTag().toString());
			Intent i=new Intent(activity,NewsListActivity.class);
			i.putExtra("function_id", listEntity.get(index).getId());
			i.putExtra("function_title", listEntity.get(index).getTitle());
			i.putExtra("function_year", year);
			i.putExtra("function_month", month);
			i.putExtra("ft", listEntity.get(index).getFt());
			activity.startActivity(i);
			
		}
	};
	
	private SwipyRefreshLayout.OnRefreshListener pullRefreshListener = new SwipyRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh(SwipyRefreshLayoutDirection direction) {
			// TOP reloads page 1 and BOTTOM fetches the next page; BOTH triggers neither.
			if (direction == SwipyRefreshLayoutDirection.TOP) {
				setOnRefresh();
			} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
				onLoadMore();
			}
		}
	};
	
    /**
     * 刷新列表
     */
    private Handler handlerRefresh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, as sent by setOnRefresh, starts a load; other codes are ignored.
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
	 * 刷新数据
	 */
	private void updateListData() {
		// A refresh always restarts at page 1, whatever has been loaded before.
		pageindex=1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID",SystemConfig.SID);
		params.addBodyParameter("cid", id);
		params.addBodyParameter("year", year);
		params.addBodyParameter("month", month);
		params.addBodyParameter("pageindex", ""+pageindex);
		String url = String.format(
				SystemConfig.SERVER_URL + "/Member/Index");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Stops the spinner and shows the failure panel, which retries when tapped.
				app_common_layout_pull.setRefreshing(false);
				common_failure_layout.setVisibility(View.VISIBLE);
				LogUtil.e("HTTPERROR", msg.toString());
				Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onStart() {
				common_failure_layout.setVisibility(View.GONE);
			};

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtil.e("json", responseInfo.result.toString());
				IndexDefaultEntity entity=new IndexDefaultEntity();
				try {
					listEntity=entity.getListEntity(responseInfo.result.toString());
					// A new adapter is built for each refresh, so the previous list is dropped
					// rather than merged.
					adapter = new IndexDefaultListAdapter(activity, activity,listEntity);
					app_common_list.setAdapter(adapter);
					if(listEntity.size()>0){
						adapter.notifyDataSetChanged();
						common_failure_layout.setVisibility(View.GONE);
					}else{
						// An empty result is shown with the same failure panel as a network error.
						common_failure_layout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e("error", e.toString());
					common_failure_layout.setVisibility(View.VISIBLE);
				}
				// Reached after both a successful parse and a parse exception, so the spinner
				// always stops.
				app_common_layout_pull.setRefreshing(false);
			}

		});
	}

	/**
	 * 加载更多数据
	 */
	private void addListData() { 
		// After a refresh pageindex is 1, so this requests page 2; if that page fails, comes back
		// empty or fails to parse, pageindex drops back to 1 and the next pull asks for page 2
		// again.
		pageindex=pageindex+1;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("SID",SystemConfig.SID);
		params.addBodyParameter("cid", id);
		params.addBodyParameter("year", year);
		params.addBodyParameter("month", month);
		params.addBodyParameter("pageindex", ""+pageindex);
		String url = String.format(
				SystemConfig.SERVER_URL + "/Member/Index");
		LogUtil.e("URL", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				app_common_layout_pull.setRefreshing(false);
				// Rolls back the increment so the failed page is requested again next time.
				pageindex--;
				LogUtil.e("HTTPERROR", msg.toString());
				Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				LogUtil.e("json", responseInfo.result.toString());
				IndexDefaultEntity entity=new IndexDefaultEntity();
				try {
					List<IndexDefaultEntity> l=entity.getListEntity(responseInfo.result.toString());
					if(l.size()>0){
						for(int i=0;i<l.size();i++){
							// New items are appended to the list the adapter already holds, so
							// notifyDataSetChanged below is enough to show them.
							listEntity.add(l.get(i));
						}
						
					}else{
						pageindex--;
					}
				} catch (Exception e) {
					LogUtil.e("HTTPERROR", e.toString());
					pageindex--;
				}
				// 首次加载失败时尚未创建适配器
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				app_common_layout_pull.setRefreshing(false);
			}

		});
	}

	
	private View.OnClickListener failureClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries the refresh directly, without the handler's 100 ms delay, and hides the
			// panel until the result arrives.
			app_common_layout_pull.setRefreshing(true);
			common_failure_layout.setVisibility(View.GONE);
			updateListData();
		}
	};
}
