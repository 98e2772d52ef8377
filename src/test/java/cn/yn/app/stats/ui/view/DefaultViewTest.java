/*
 * Tests the index list of category 1 against the stats server, inside HomeActivity and on a bare
 * host. The first load shows ten rows. Clicking the footer or scrolling to the end adds the next
 * page until the footer reports no more data. A pull-down reloads only the first page, and a row
 * click opens NewsListActivity with that row's fields. When the server is down, a failure layout
 * appears and clicking it retries. setParam narrows the rows to a year and month.
 */
package cn.yn.app.stats.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.entity.IndexDefaultEntity;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.activity.HomeActivity;
import cn.yn.app.stats.ui.activity.IndexFragmentActivity;
import cn.yn.app.stats.ui.activity.NewsListActivity;
import statsserver.StatsServer;

/** J16: the index page (Home page 0, IndexFragmentActivity's DefaultView of category 1). */
public class DefaultViewTest extends StatsTestCase {
	private Activity host;
	private View page;
	private ListView list;

	/** Home as the app opens it after the login; page is the index page's view. */
	private void openHome() {
		host = Robolectric.setupActivity(HomeActivity.class);
		for (Fragment f : ((HomeActivity) host).getSupportFragmentManager().getFragments()) {
			// Keeps the view of the IndexFragmentActivity fragment; if there is none, page stays
			// null and the lookup below fails.
			page = f instanceof IndexFragmentActivity ? f.getView() : page;
		}
		list = page.findViewById(R.id.app_common_list);
	}

	/**
	 * Footer rows are not counted. Before the adapter is set this returns 0, so it can be polled
	 * from the start.
	 */
	private int rows() {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private String title(int i) {
		return ((IndexDefaultEntity) list.getItemAtPosition(i)).getTitle();
	}

	@Test
	public void listsCategoryLoadsMoreRefreshesAndOpensRows() throws Exception {
		signIn();
		openHome();
		waitFor(() -> rows() == 10);
		assertEquals("云南统计月报 2016年第3期", title(0));
		// For a footer position the adapter returns the footer view itself, so the click and the
		// text checks act on the view the list shows.
		View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
		footer.performClick();
		waitFor(() -> rows() == 12);
		assertEquals("云南统计月报 2015年第4期", title(11));
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Setting the selection fires no scroll-state change, so the idle state is sent by hand.
		// With all 12 rows loaded, the footer must then say there is no more data.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TextView state = footer.findViewById(R.id.common_list_loadmore_tv);
		waitFor(() -> state.getText().toString().equals("没有更多数据了...."));
		assertEquals(12, rows());

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = page.findViewById(R.id.stats_common_layout_pull);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Thirteen moves, from y 120 to 600 in steps of 40, drag 500 pixels down from the
		// touch-down at 100. The event times use y as a millisecond offset.
		for (int y = 120; y <= 600; y += 40) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		// Refreshing replaces the 12 rows with the first page of 10 and resets the footer text.
		waitFor(() -> rows() == 10);
		assertEquals("点击加载更多", state.getText().toString());

		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(NewsListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1512", next.getStringExtra("function_id"));
		assertEquals("云南统计月报 2015年第12期", next.getStringExtra("function_title"));
		assertEquals("1", next.getStringExtra("ft"));
	}

	@Test
	public void failurePageRetriesWhenTheServerIsBack() throws Exception {
		signIn();
		// The port is kept so the server can be started again at the address the app already uses.
		int port = URI.create(server.url()).getPort();
		server.stop();
		openHome();
		View failure = page.findViewById(R.id.common_failure_layout);
		waitFor(() -> failure.getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast("网络不给力"));
		server = StatsServer.start(port);
		// A new server starts with no sessions, so the old SID is unknown and the test signs in
		// again.
		signIn();
		failure.performClick();
		waitFor(() -> rows() == 10);
		assertEquals(View.GONE, failure.getVisibility());
	}

	/** No app screen calls setParam: a bare host stands in for one. */
	@Test
	public void setParamFiltersAndItsRowsCarryTheFilter() throws Exception {
		signIn();
		host = Robolectric.setupActivity(Activity.class);
		DefaultView view = new DefaultView(host, 0, "1");
		host.setContentView(view.createView());
		list = host.findViewById(R.id.app_common_list);
		waitFor(() -> rows() == 10);
		view.setParam("2015", "12");
		waitFor(() -> rows() == 1);
		assertEquals("云南统计月报 2015年第12期", title(0));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals("2015", next.getStringExtra("function_year"));
		assertEquals("12", next.getStringExtra("function_month"));
		// For a year with no rows, the list empties and the failure layout shows.
		view.setParam("2099", "1");
		View failure = host.findViewById(R.id.common_failure_layout);
		waitFor(() -> failure.getVisibility() == View.VISIBLE);
		assertEquals(0, rows());
	}
}
