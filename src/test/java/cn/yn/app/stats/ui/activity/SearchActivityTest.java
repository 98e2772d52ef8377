/*
 * Drives the keyword search screen under Robolectric against the test server. Each test types a
 * key into SearchActivity, reads the intent it starts, then builds that target list activity and
 * waits for the rows the server sends. The helpers share one pattern: act on a view, then read the
 * next started activity from the shadow, while rows and drag read and move the list. Tests that
 * stop the server start it again on the same port, parsed from server.url(), so later requests in
 * the same test still reach it.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import statsserver.StatsServer;

/** J23: the keyword search. */
public class SearchActivityTest extends StatsTestCase {

	/**
	 * Builds and fully sets up the search screen with the given start intent, so its extras decide
	 * which list the search opens. Returns null when the screen starts nothing, as with an empty
	 * key.
	 */
	private Intent search(Intent start, String key) {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
		((EditText) s.findViewById(R.id.stats_search_et_key)).setText(key);
		s.findViewById(R.id.stats_search_btn_search).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	private static int rows(ListView list) {
		// Counts data rows only, because the adapter count includes footer views: 10 loaded items
		// plus one load-more footer gives 11 - 1 = 10. A result of -1 means there is no adapter
		// yet, which keeps waitFor conditions false instead of throwing.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static Intent click(Activity a, ListView list, int row) {
		// Builds the row's view from the adapter and clicks it with position and id both set to
		// row, so the activity's item listener sees the same index the adapter used.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void keywordListsMatchingPagesPageByPage() throws Exception {
		signIn();
		Intent next = search(new Intent(app(), SearchActivity.class), "综述");
		assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("综述", next.getStringExtra("function_title"));
		SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class, next).setup().get();
		ListView list = a.findViewById(R.id.stats_common_list);
		// The first page holds 10 rows, so the footer sits at adapter position 10, just after
		// them. It is kept so it can be clicked later.
		waitFor(() -> rows(list) == 10);
		View footer = list.getAdapter().getView(10, null, list);
		View pull = a.findViewById(R.id.stats_common_layout_pull);
		// Scrolls to the footer and idles the main looper so the list position is settled before
		// the drag starts.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 400, 100);   // the scroll states of one drag at the end load one page
		waitFor(() -> rows(list) >= 20);
		Thread.sleep(300);   // time for a second page to land, were one asked for
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly 20 proves the drag loaded one page, not two.
		assertEquals(20, rows(list));
		// The first footer click adds a page of only one row, 21 in all. The second click finds
		// nothing more and changes the footer text instead.
		footer.performClick();
		waitFor(() -> rows(list) == 21);
		footer.performClick();
		TextView more = footer.findViewById(R.id.common_list_loadmore_tv);
		waitFor(() -> "没有更多数据了....".equals(more.getText().toString()));
		assertEquals(21, rows(list));

		// Row 11 is on the second page, so this checks that later pages carry their own id and
		// title. Here the SID is appended as a path segment.
		Intent detail = click(a, list, 11);
		assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("150401", detail.getStringExtra("function_id"));
		assertEquals("综述", detail.getStringExtra("function_title"));
		assertEquals(server.url() + "/Member/Index/page/id/150401/SID/" + SystemConfig.SID,
				detail.getStringExtra("function_url"));

		// the server restarts: the old session gets a list without rows, shown as no data, not the old rows
		int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
		// The greedy pattern strips everything up to the last colon, leaving the port. Restarting
		// there keeps the app's stored address valid while dropping every server session.
		server.stop();
		server = StatsServer.start(port);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pulling down from the top refreshes page one with the old session, and the failure layer
		// must replace the list.
		drag(pull, 100, 600);
		waitFor(() -> a.findViewById(R.id.stats_common_layout_failure).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) a.findViewById(R.id.stats_common_failure_tv_info)).getText().toString());
	}

	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void functionUrlSearchesItsOwnListTitledByTheAnswer() throws Exception {
		signIn();
		String url = server.url() + "/Member/Index/cateSearch";
		// A jump intent for the 'other2' type plus a function_url makes the search open
		// SearchListOneActivity on that URL instead of the keyword list.
		Intent next = search(IntentCommon.jumpIntent(app(), "other2").putExtra("function_url", url)
				.putExtra("function_title", "栏目搜索"), "分析");
		assertEquals(SearchListOneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("function_url"));
		SearchListOneActivity a = Robolectric.buildActivity(SearchListOneActivity.class, next).setup().get();
		ListView list = a.findViewById(R.id.stats_common_list);
		View pull = a.findViewById(R.id.stats_common_layout_pull);
		// Also waits for the refresh spinner to stop, so the later drag is not lost to a load
		// still running.
		waitFor(() -> rows(list) == 10 && !((SwipeRefreshLayout) pull).isRefreshing());
		assertEquals("搜索：分析", ((TextView) a.findViewById(R.id.home_center_tv_title)).getText().toString());

		list.setSelection(9);
		// Waits until the list cannot scroll further down, the bottom position the load-more drag
		// needs.
		waitFor(() -> !list.canScrollVertically(1));
		drag(pull, 400, 100);
		// The second page brings only two rows, making 12.
		waitFor(() -> rows(list) == 12);

		Intent detail = click(a, list, 11);
		assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("一季度经济运行分析", detail.getStringExtra("function_title"));
		assertEquals(server.url() + "/Member/Index/page/id/d1412", detail.getStringExtra("function_url"));
		// This list hides the selection header, unlike the cateList list in the next test, whose
		// time chooser is used.
		assertEquals(View.GONE, a.findViewById(R.id.stats_select_layout_head).getVisibility());
	}

	@Test
	public void functionUrlListReloadsWithTheTimeChosen() throws Exception {
		signIn();
		SearchListOneActivity a = Robolectric.buildActivity(SearchListOneActivity.class, search(IntentCommon.jumpIntent(app(),
				"other2").putExtra("function_url", server.url() + "/Member/Index/cateList/id/14"), "分析")).setup().get();
		ListView list = a.findViewById(R.id.stats_common_list);
		waitFor(() -> rows(list) == 10);
		// No dialog exists yet, so the dialog checked after the pick can only come from the
		// reload.
		assertNull(ShadowDialog.getLatestDialog());
		// Uses the inherited wheel helper with 2 and 12 on the time chooser. The list must then
		// reload to the single row the server has for that choice.
		pickInWheels(a.findViewById(R.id.stats_select_left_layout_choose), 2, 12);
		waitFor(() -> rows(list) == 1);
		assertEquals("旅游业发展分析", ((NewCommonListEntity) list.getItemAtPosition(0)).getName());
		// A dialog appeared during the reload and must be gone once it ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void emptyKeyNoResultAndFailedLoadMore() throws Exception {
		signIn();
		// An empty key starts nothing and only shows a toast.
		assertNull(search(new Intent(app(), SearchActivity.class), ""));
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		SearchListActivity none = Robolectric.buildActivity(SearchListActivity.class,
				search(new Intent(app(), SearchActivity.class), "没有这个词")).setup().get();
		View failure = none.findViewById(R.id.stats_common_layout_failure);
		waitFor(() -> failure.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) none.findViewById(R.id.stats_common_failure_tv_info)).getText().toString());
		// An empty result is not an error, so the reload button stays hidden.
		assertEquals(View.GONE, none.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());

		SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class,
				search(new Intent(app(), SearchActivity.class), "综述")).setup().get();
		ListView list = a.findViewById(R.id.stats_common_list);
		waitFor(() -> rows(list) == 10);
		View footer = list.getAdapter().getView(10, null, list);
		int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
		// The server stays down for one footer click, which must fail with the network toast.
		server.stop();
		footer.performClick();
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		// The restarted server has no session for the old SID, so the test signs in again before
		// the retry loads the second page, 20 rows.
		server = StatsServer.start(port);
		signIn();
		footer.performClick();
		waitFor(() -> rows(list) == 20);
	}
}
