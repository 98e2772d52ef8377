/*
 * Draws its own toggle: a rounded track filled with the on or off colour, and a white circular
 * thumb at the right end when checked or the left end otherwise. Clicks toggle the checked state
 * through CompoundButton. The setChecked override forces a redraw, so onDraw always paints the
 * current state.
 */
package cn.yn.app.stats.ui.custom.switchbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换，开为绿色滑块在右，关为灰色滑块在左
 * 
 */
public class SwitchButton extends CompoundButton {
	private static final int COLOR_ON = Color.parseColor("#4CAF50");
	private static final int COLOR_OFF = Color.parseColor("#CCCCCC");
	/**
	 * The paint and rectangle are reused across draws so onDraw allocates nothing.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 50 x 30 dp scaled to pixels, which is 100 x 60 at density 2. resolveSize keeps
		// that size unless the parent's spec is exact or smaller.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Skips drawing before layout, or when padding takes the whole area, which would give a
		// zero or negative radius.
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// Half the inner height makes the track ends semicircles. With 100 x 60 and no padding, r
		// is 30, the thumb centre is at 70 when checked or 30 when not, and a thumb radius of 28
		// leaves a 2 px ring of track colour.
		float r = h / 2;
		rect.set(left, top, left + w, top + h);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = isChecked() ? left + w - r : left + r;
		canvas.drawCircle(cx, top + r, r - 2, paint);
	}
}
