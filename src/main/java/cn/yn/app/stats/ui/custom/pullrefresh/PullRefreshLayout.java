/*
 * Extends SwipeRefreshLayout in three ways. The refresh listener fires as soon as a touch or
 * nested scroll leaves the layout refreshing, without waiting for the spinner animation. The
 * top-of-content check searches nested layouts for the first visible list, web or scroll view.
 * Subclasses may also turn on a pull-up gesture at the bottom. The stored pullListener is never
 * passed to the superclass, so only notifyIfPulled calls it.
 */
package cn.yn.app.stats.ui.custom.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 下拉刷新（基于SwipeRefreshLayout），包住一个ListView或WebView。
 * 子类可打开上拉：内容已到底时向上拉，调用onPullUp()。
 * 
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private SwipeRefreshLayout.OnRefreshListener pullListener;
	/**
	 * Three touch slops in pixels; for example, a slop of 8 px needs more than 24 px of upward
	 * drag before a pull up counts.
	 */
	private final int pullUpDistance;
	/**
	 * -1 means no gesture is in progress; it is set on down and cleared on up or cancel.
	 */
	private float downY = -1;
	/**
	 * Keeps onPullUp to at most one call per gesture, reset on the next down.
	 */
	private boolean pulledUp = false;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullUpDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
	}

	/**
	 * Wraps this class's own listener type; null clears the stored listener.
	 */
	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	// 松手时就通知（不等进度圆圈的动画结束）；代码调用setRefreshing不通知
	@Override
	public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		this.pullListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Records the state before the superclass handles the event, so a release past the trigger
		// point shows up as a change from false to true.
		boolean wasRefreshing = isRefreshing();
		boolean handled = super.onTouchEvent(ev);
		notifyIfPulled(wasRefreshing);
		return handled;
	}

	@Override
	public void onStopNestedScroll(View target) {
		boolean wasRefreshing = isRefreshing();
		// Same check for nested scrolling, where the release arrives through the scrolling child
		// instead of onTouchEvent.
		super.onStopNestedScroll(target);
		notifyIfPulled(wasRefreshing);
	}

	private void notifyIfPulled(boolean wasRefreshing) {
		// Only a change from not refreshing to refreshing notifies, so a touch while already
		// refreshing does nothing, and setRefreshing(true) from code does not notify.
		if (!wasRefreshing && isRefreshing() && pullListener != null) {
			pullListener.onRefresh();
		}
	}

	// 内容包在其他布局中时，按其中能滚动的控件判断是否到顶
	@Override
	public boolean canChildScrollUp() {
		View v = findScrollable(this);
		// Falls back to the superclass check when no scrollable view is found.
		return v != null ? v.canScrollVertically(-1) : super.canChildScrollUp();
	}

	// 内容是否还能向下滚动（没有到底）
	protected boolean canChildScrollDown() {
		View v = findScrollable(this);
		// With no scrollable view the content counts as at the bottom, so a pull up may fire.
		return v != null && v.canScrollVertically(1);
	}

	// 是否打开上拉，默认关闭
	protected boolean isPullUpEnabled() {
		return false;
	}

	// 到底后上拉
	protected void onPullUp() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulledUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with a 24 px distance: down at y=500 and a move to y=470 gives 30 > 24, so
			// onPullUp fires once, provided pull-up is on, the layout is enabled, it is not
			// refreshing, and the content cannot scroll further down.
			if (!pulledUp && downY >= 0 && downY - ev.getY() > pullUpDistance
					&& isPullUpEnabled() && isEnabled() && !isRefreshing()
					&& !canChildScrollDown()) {
				pulledUp = true;
				onPullUp();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		// Every event still goes to the superclass, so the pull-up check never consumes a touch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Depth-first in child order, skipping views that are not VISIBLE; the first list, web or
	 * scroll view found wins when there are several.
	 */
	private static View findScrollable(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof AbsListView || child instanceof WebView
					|| child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View v = findScrollable((ViewGroup) child);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}
}
