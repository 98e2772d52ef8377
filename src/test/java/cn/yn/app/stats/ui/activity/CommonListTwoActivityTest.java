/*
 * Tests the list2 screen against the test server. open() signs in, starts the screen with the
 * category-12 URL and a title, and blocks until seven rows have arrived. The tests then tap rows,
 * pick values in the two popups, switch footer functions and drag to load more. After each step
 * they wait for a row count before reading names. name() and tap() read the shared list field, so
 * open() has to run first in every test.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.custom.mtpullrefresh.MaterialRefreshLayout;

/** J19: list2 (CommonListTwoActivity). */
public class CommonListTwoActivityTest extends StatsTestCase {
	/**
	 * Both fields are set by open() and read by the helpers below.
	 */
	private CommonListTwoActivity screen;
	private ListView list;

	private void open() throws Exception {
		signIn();
		Intent i = IntentCommon.jumpIntent(app(), "list2");
		i.putExtra("function_url", server.url() + "/Member/Index/cateList/id/12");
		i.putExtra("function_title", "主要指标");
		screen = Robolectric.buildActivity(CommonListTwoActivity.class, i).setup().get();
		list = screen.findViewById(R.id.stats_common_list);
		// The null check on the adapter comes first, so polling before the first load finishes
		// does not throw. Seven is the row count the server gives for category 12.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
	}

	private String name(int i) {
		return ((NewCommonListEntity) list.getItemAtPosition(i)).getName();
	}

	private Intent tap(int i) {
		// Each tap builds a fresh row view and passes the position as both position and id.
		// getNextStartedActivity removes the intent it returns, so every call sees only the launch
		// its own tap caused.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(screen).getNextStartedActivity();
	}

	private void waitForRows(int n) throws InterruptedException {
		waitFor(() -> list.getAdapter().getCount() == n);
	}

	@Test
	public void listsRowsUnderTitleAndOpensEachRowsScreen() throws Exception {
		open();
		assertEquals("主要指标", ((TextView) screen.findViewById(R.id.home_center_tv_title)).getText().toString());
		assertEquals("地区生产总值", name(0));
		// Row 6 is a sub-category and opens the list1 screen with category 11. Row 0 is an
		// indicator and opens the chart detail, keeping the parent's title.
		Intent next = tap(6);
		assertEquals(CommonListOneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.url() + "/Member/Index/cateList/id/11", next.getStringExtra("function_url"));
		assertEquals("统计公报", next.getStringExtra("function_title"));
		next = tap(0);
		assertEquals(WebDetailChartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("主要指标", next.getStringExtra("function_title"));
	}

	@Test
	public void popupPicksReloadWithTheirValues() throws Exception {
		open();
		// The left popup's item 1 narrows the list to 6 rows. The right popup's item 2 then
		// narrows it to 5.
		pick(screen.findViewById(R.id.stats_select_left_layout_choose), 1);
		waitForRows(6);
		pick(screen.findViewById(R.id.stats_select_right_layout_choose), 2);
		waitForRows(5);
		assertEquals("2016年2月规模以上工业增加值", name(3));
	}

	@Test
	public void footerFunctionsSwitchListsAndWheelOkAppliesItsValues() throws Exception {
		open();
		screen.findViewById(R.id.stats_common_layout_foot_2).performClick();
		waitFor(() -> name(0).equals("昆明市"));
		assertEquals(View.GONE, screen.findViewById(R.id.stats_common_layout_foot_2).getVisibility());   // one function
		MaterialRefreshLayout pull = screen.findViewById(R.id.stats_common_layout_pull);
		// The drag is sent only after the refresh from the function switch has ended.
		waitFor(() -> !pull.isRefreshing());
		// The list is moved to row 9 and the main looper idled so the layout settles at the
		// bottom. A 300-pixel upward drag over 100 ms then asks for the next page, which brings
		// the list to 16 rows.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		waitForRows(16);
		assertEquals("迪庆州", name(15));
		// No dialog is expected to appear while the extra page loads.
		assertNull(ShadowDialog.getLatestDialog());

		// The right wheel is set to 2 and 12, giving 8 rows. Switching back to footer function 1
		// gives 5 rows, and row 3 is the expected name.
		pickInWheels(screen.findViewById(R.id.stats_select_right_layout_choose), 2, 12);
		waitForRows(8);
		screen.findViewById(R.id.stats_common_layout_foot_1).performClick();
		waitForRows(5);
		assertEquals("2015年财政收支", name(3));
	}
}
