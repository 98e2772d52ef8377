/*
 * Maps PullRefreshLayout onto a listener with refresh, load-more and finish callbacks. A pull down
 * reaches onRefresh through the base class's notification on release. A pull up at the bottom,
 * when load-more is on, shows the spinner and calls onRefreshLoadMore. Both end through
 * finishRefresh, which hides the one spinner and calls onfinish.
 */
package cn.yn.app.stats.ui.custom.mtpullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import cn.yn.app.stats.ui.custom.pullrefresh.PullRefreshLayout;

/**
 * 下拉刷新、上拉加载更多，包住一个ListView。
 * 下拉调用onRefresh，打开加载更多时在列表底部上拉调用onRefreshLoadMore；
 * 两者都显示同一个圆形进度，直到finishRefresh/finishRefreshLoadMore。
 * 
 */
public class MaterialRefreshLayout extends PullRefreshLayout {
	private MaterialRefreshListener refreshListener;
	/**
	 * Off by default, so a pull up does nothing until setLoadMore(true).
	 */
	private boolean loadMore = false;

	public MaterialRefreshLayout(Context context) {
		this(context, null);
	}

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Installs the single internal listener through the base-class setter. The outer listener
		// is read at call time, so it may be set after construction.
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshListener != null) {
					refreshListener.onRefresh(MaterialRefreshLayout.this);
				}
			}
		});
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		this.refreshListener = listener;
	}

	// 是否可以上拉加载更多
	public void setLoadMore(boolean isLoadMore) {
		this.loadMore = isLoadMore;
	}

	// 进度圆圈总是盖在内容上面，这里不用另外设置
	public void setIsOverLay(boolean isOverLay) {

	}

	// 没有波浪背景，这里不用另外设置
	public void setWaveShow(boolean isWaveShow) {

	}

	// 只显示刷新进度，数据由调用者自己加载
	public void autoRefresh() {
		// Only shows the spinner; setRefreshing from code does not call onRefresh, so the caller
		// must start the load itself.
		setRefreshing(true);
	}

	public void finishRefresh() {
		setRefreshing(false);
		if (refreshListener != null) {
			refreshListener.onfinish();
		}
	}

	public void finishRefreshLoadMore() {
		// Load-more uses the same spinner, so finishing it is a normal finish and also calls
		// onfinish.
		finishRefresh();
	}

	@Override
	protected boolean isPullUpEnabled() {
		return loadMore;
	}

	@Override
	protected void onPullUp() {
		// The spinner is shown before the callback, so a finish called from inside
		// onRefreshLoadMore hides it again and does not leave it spinning.
		setRefreshing(true);
		if (refreshListener != null) {
			refreshListener.onRefreshLoadMore(this);
		}
	}
}
