/*
 * Extends PullRefreshLayout so that one listener hears refreshes from both ends of the wrapped
 * list, tagged TOP or BOTTOM. The superclass's refresh callback is bound once in the constructor
 * and forwarded as TOP. The pull-up hook is switched on, and each pull-up is forwarded as BOTTOM
 * after the refreshing state is shown.
 */
package cn.yn.app.stats.ui.custom.swipyrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import cn.yn.app.stats.ui.custom.pullrefresh.PullRefreshLayout;

/**
 * 上下两端都可拉动刷新，包住一个ListView：
 * 顶部下拉为TOP，底部上拉为BOTTOM。
 * 
 */
public class SwipyRefreshLayout extends PullRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh(SwipyRefreshLayoutDirection direction);
	}

	private OnRefreshListener refreshListener;

	public SwipyRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener field is read when the refresh fires, not here, so a listener set after
		// construction still gets top refreshes.
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshListener != null) {
					refreshListener.onRefresh(SwipyRefreshLayoutDirection.TOP);
				}
			}
		});
	}

	/**
	 * This overloads the superclass setter rather than replacing it, so the TOP forwarding bound
	 * in the constructor stays in place; a null listener silences both directions.
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	@Override
	protected boolean isPullUpEnabled() {
		return true;
	}

	@Override
	protected void onPullUp() {
		setRefreshing(true);
		if (refreshListener != null) {
			refreshListener.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
		}
	}
}
