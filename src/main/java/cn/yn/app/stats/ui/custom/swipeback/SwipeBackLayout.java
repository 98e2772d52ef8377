/*
 * A plain FrameLayout that only supplies the inflation constructor and adds no behaviour of its
 * own.
 */
package cn.yn.app.stats.ui.custom.swipeback;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * SwipeBackActivityBase返回的布局
 * 
 */
public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
