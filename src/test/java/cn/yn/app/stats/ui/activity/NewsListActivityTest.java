/*
 * Runs one check on both NewsListActivity and CPNewsListActivity. It starts the screen for issue
 * 1603 with empty year and month and waits for ten rows. A footer tap loads two more, and a
 * pull-down reloads page one. Tapping rows opens a sub-list or a detail page. Finally the server
 * is restarted on the same port and the list is pulled again to reach the no-data state.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.entity.WebListEntity;
import cn.yn.app.stats.ui.R;
import statsserver.StatsServer;

/** J20: the news lists NewsListActivity and CPNewsListActivity. */
public class NewsListActivityTest extends StatsTestCase {

	@Test
	public void newsListPagesRefreshesFromPageOneAndOpensRows() throws Exception {
		check(NewsListActivity.class);
	}

	@Test
	public void cpNewsListPagesRefreshesFromPageOneAndOpensRows() throws Exception {
		check(CPNewsListActivity.class);
	}

	private void check(Class<? extends Activity> screenClass) throws Exception {
		signIn();
		Intent start = new Intent(app(), screenClass).putExtra("function_id", "1603")
				.putExtra("function_title", "云南统计月报 2016年第3期").putExtra("function_year", "")
				.putExtra("function_month", "").putExtra("ft", "1");
		Activity screen = Robolectric.buildActivity(screenClass, start).setup().get();
		ListView list = screen.findViewById(R.id.stats_common_list);
		waitFor(() -> rows(list) == 10);
		// The last adapter position is the footer view. Clicking it loads the next page, going
		// from 10 rows to 12.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals("州市主要指标", item(list, 11).getItem());

		View pull = screen.findViewById(R.id.stats_common_layout_pull);
		// Pulling down reloads from page one, so the list is back to 10 rows headed by 综述.
		pullDown(pull);
		waitFor(() -> rows(list) == 10);
		assertEquals("综述", item(list, 0).getItem());

		// Row 3 opens the same screen class again with child id 160304. Row 0 opens
		// WebDetailActivity with a URL built from SERVER_URL, the page id 160301 and the current
		// SID.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(screenClass.getName(), next.getComponent().getClassName());
		assertEquals("160304", next.getStringExtra("function_id"));
		assertEquals("工业", next.getStringExtra("function_title"));
		assertEquals("1", next.getStringExtra("ft"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(SystemConfig.SERVER_URL + "/Member/Index/page/id/160301/SID/" + SystemConfig.SID,
				next.getStringExtra("function_url"));

		// the server restarts: the old session gets a list without rows, shown as no data, not the old rows
		int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
		server.stop();
		server = StatsServer.start(port);
		pullDown(pull);
		waitFor(() -> screen.findViewById(R.id.stats_common_layout_failure).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) screen.findViewById(R.id.stats_common_failure_tv_info)).getText().toString());
	}

	/**
	 * The drag goes down from y 100 to 600 in 40-pixel steps, which is 13 moves from 120 to 600.
	 * Each move is timed at t plus its y value in milliseconds, and the release comes at t + 700.
	 */
	private static void pullDown(View pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 600; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	private static int rows(ListView list) {
		// Footer views are left out of the count. A missing adapter counts as zero, so waits can
		// poll before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static WebListEntity item(ListView list, int i) {
		return (WebListEntity) list.getItemAtPosition(i);
	}
}
