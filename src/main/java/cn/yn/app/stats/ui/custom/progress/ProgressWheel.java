/*
 * A ProgressBar made indeterminate on construction, giving a spinning loading circle.
 */
package cn.yn.app.stats.ui.custom.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 加载中的旋转圆圈
 * 
 */
public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
