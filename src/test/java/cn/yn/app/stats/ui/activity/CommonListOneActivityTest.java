package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.custom.mtpullrefresh.MaterialRefreshLayout;
import statsserver.StatsServer;

/** J19: list1 (CommonListOneActivity) and list3 (its subclass CommonListThirdActivity). */
public class CommonListOneActivityTest extends StatsTestCase {
	private Activity screen;
	private ListView list;

	@SuppressWarnings("unchecked")
	private void open(String type, String category, String title) throws Exception {
		signIn();
		Intent i = IntentCommon.jumpIntent(app(), type);
		i.putExtra("function_url", server.url() + "/Member/Index/cateList/id/" + category);
		i.putExtra("function_title", title);
		// The class comes from the component that jumpIntent chose, so the same helper builds
		// list1 or list3.
		Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
		screen = Robolectric.buildActivity(cls, i).setup().get();
		list = screen.findViewById(R.id.stats_common_list);
		// The adapter is set only once the first page has loaded, so its presence marks the end of
		// loading.
		waitFor(() -> list.getAdapter() != null);
	}

	private String name(int i) {
		return ((NewCommonListEntity) list.getItemAtPosition(i)).getName();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Intent tap(int i) {
		// A freshly built row view stands in for the on-screen one, and the position doubles as
		// the row id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return shadowOf(screen).getNextStartedActivity();
	}

	private void loadMore() throws Exception {
		MaterialRefreshLayout pull = screen.findViewById(R.id.stats_common_layout_pull);
		// Waits for any running load to end before the next drag starts.
		waitFor(() -> !pull.isRefreshing());
		// Selecting the last row scrolls the list to its end, where the pull-up starts.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// One down, move and up gesture drags the finger 300 px upward, from y 400 to 100, within
		// 100 ms.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void listsRowsUnderTitleAndOpensDoc() throws Exception {
		open("list1", "11", "统计公报");
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("2016年3月全省经济运行情况", name(0));
		assertEquals("统计公报", text(R.id.home_center_tv_title));
		Intent next = tap(0);
		assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.url() + "/Member/Index/page/id/d1101", next.getStringExtra("function_url"));
		assertEquals("统计公报", next.getStringExtra("function_title"));
	}

	@Test
	public void failedLoadMoreStepsThePageBack() throws Exception {
		open("list1", "11", "统计公报");
		// The port is kept so the restarted server sits at the same URL the screen already holds.
		int port = URI.create(server.url()).getPort();
		server.stop();
		loadMore();
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, list.getAdapter().getCount());
		server = StatsServer.start(port);
		// Signs in again against the restarted server before the retry.
		signIn();
		loadMore();
		// The test expects the retry to grow the list from 10 to 12 rows, with the failed load
		// leaving the paging where it was.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("2015年4月全省经济运行情况", name(11));
		loadMore();
		// A further pull brings no rows, so the count stays at 12 and the end-of-data toast shows.
		waitFor(() -> "没有更多数据了....".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void yearAndMonthPopupsReloadWithTheirValues() throws Exception {
		open("list1", "11", "统计公报");
		pick(screen.findViewById(R.id.stats_select_left_layout_choose), 2);
		// Each pick reloads the list: the third row of the left popup leaves 9 rows, then row 12
		// of the right popup narrows it to the single December 2015 report.
		waitFor(() -> list.getAdapter().getCount() == 9);
		pick(screen.findViewById(R.id.stats_select_right_layout_choose), 12);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("2015年12月全省经济运行情况", name(0));
	}

	@Test
	public void wheelDialogOpensFromChooserAndOkAppliesItsValues() throws Exception {
		open("list1", "15", "分地区指标");
		assertEquals(10, list.getAdapter().getCount());
		assertNull(ShadowDialog.getLatestDialog());
		// Rows 3 and 6 of the two wheels, confirmed with OK, reload the list to 8 regions.
		pickInWheels(screen.findViewById(R.id.stats_select_right_layout_choose), 3, 6);
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals("楚雄州", name(0));
	}

	@Test
	public void list3ShowsSummariesAndOpensChartAndYearbook() throws Exception {
		open("list3", "13", "统计图集");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("统计图集", text(R.id.home_center_tv_title));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("全省地区生产总值逐年增长",
				((TextView) row.findViewById(R.id.stats_common_news_list_item_tv_summary)).getText().toString());
		// list3 hides the chooser header that list1 shows.
		assertEquals(View.GONE, screen.findViewById(R.id.stats_select_layout_head).getVisibility());
		Intent next = tap(0);
		assertEquals(WebDetailChartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.url() + "/Member/Index/chart/id/c1", next.getStringExtra("function_url"));
		assertEquals("统计图集", next.getStringExtra("function_title"));
		// The fourth row opens the search screen rather than a chart.
		assertEquals(SearchDataActivity.class.getName(), tap(3).getComponent().getClassName());
	}
}
