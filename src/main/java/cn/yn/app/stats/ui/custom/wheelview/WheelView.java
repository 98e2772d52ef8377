/*
 * A vertical scrolling picker of single-line text rows. The view's height is fixed to 2*offset+1
 * rows, and offset blank rows pad each end, so scrolling to index*itemHeight puts that item in the
 * middle row. onScrollChanged turns the scroll position into selectedIndex and recolours the rows.
 * When the finger lifts, snapTask waits for the fling to settle and then scrolls the nearest item
 * exactly into the middle. setItems and setOffset both rebuild every row from scratch.
 */
package cn.yn.app.stats.ui.custom.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：显示offset*2+1行，中间一行为选中项，停止滚动后对齐到最近的一项
 * 
 */
public class WheelView extends ScrollView {
	private static final int COLOR_SELECTED = Color.parseColor("#333333");
	private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");
	private final LinearLayout views;
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex = 0;
	/**
	 * A scroll position never equals -1, so the first snapTask run after a release always waits
	 * one more 50 ms round.
	 */
	private int lastScrollY = -1;

	// 停止滚动后对齐到选中项
	private final Runnable snapTask = new Runnable() {
		@Override
		public void run() {
			// Polls again every 50 ms while the view still moves; only two equal readings in a row
			// count as stopped.
			if (getScrollY() != lastScrollY) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
			} else {
				smoothScrollTo(0, selectedIndex * itemHeight);
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		// Rounded to the nearest pixel, giving 80 at density 2 or 60 at density 1.5.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	// 选中项上下各留的空行数
	public void setOffset(int offset) {
		this.offset = Math.max(0, offset);
		build();
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		build();
	}

	// 选中项的序号，没有项时为-1
	public int getSelectedIndex() {
		return items.isEmpty() ? -1 : selectedIndex;
	}

	private void build() {
		views.removeAllViews();
		for (int i = 0; i < offset; i++) {
			views.addView(createItem(""));
		}
		for (String item : items) {
			views.addView(createItem(item));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(createItem(""));
		}
		// Keeps the selection inside the new list. With no items the bounds give min(x, -1) and
		// then max(0, -1), so the selection becomes 0, and getSelectedIndex reports -1 instead.
		selectedIndex = Math.max(0, Math.min(selectedIndex, items.size() - 1));
		refreshItems();
		requestLayout();
		// Posted so the scroll runs after the new rows are laid out, because ScrollView clamps
		// scrollTo to the content height and would cut the position short before layout.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, selectedIndex * itemHeight);
			}
		});
	}

	private TextView createItem(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(text);
		return tv;
	}

	private void refreshItems() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(
					i - offset == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's height spec; with offset 1 and 80 px rows the view is always 240 px
		// tall.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row: with 80 px rows a scrollY of 130 is 1.625 rows and selects
		// item 2.
		int index = Math.round((float) t / itemHeight);
		index = Math.max(0, Math.min(index, items.size() - 1));
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshItems();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Drops any pending check so that only one snap loop runs per release.
			removeCallbacks(snapTask);
			lastScrollY = -1;
			postDelayed(snapTask, 50);
		}
		return handled;
	}
}
