/*
 * Tests the data page, the second page of HomeActivity. open() signs in, builds the activity
 * through a controller kept for later lifecycle steps, and clicks the second footer tab. It then
 * finds the DataFragmentActivity fragment and waits for its list adapter. The tests cover the
 * category list and its row and search launches, popup and wheel picks, footer-function paging,
 * and a failure toast that still appears after the activity is destroyed.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.entity.NewCommonListEntity;
import cn.yn.app.stats.ui.R;

/** J17: the data page (Home page 1). */
public class DataFragmentActivityTest extends StatsTestCase {
	/**
	 * The controller is kept so the failure test can pause, stop and destroy the activity while a
	 * request is still running.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private Fragment page;
	private ListView list;

	private void open() throws Exception {
		signIn();
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		home = controller.get();
		home.findViewById(R.id.home_foot_layout2).performClick();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// The loop keeps the last matching fragment. If none matches, page stays null and the
			// next line throws.
			page = f instanceof DataFragmentActivity ? f : page;
		}
		list = page.getView().findViewById(R.id.stats_common_list);
		waitFor(() -> list.getAdapter() != null);
	}

	private View view(int id) {
		return page.getView().findViewById(id);
	}

	private String name(int i) {
		return ((NewCommonListEntity) list.getItemAtPosition(i)).getName();
	}

	private void waitForRows(int n) throws InterruptedException {
		waitFor(() -> list.getAdapter().getCount() == n);
	}

	@Test
	public void listsCategoryNineAndOpensRowsAndSearch() throws Exception {
		open();
		waitForRows(7);
		assertEquals("统计公报", name(0));
		// Row 1 opens the list2 screen with category 12 and its title.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(CommonListTwoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.url() + "/Member/Index/cateList/id/12", next.getStringExtra("function_url"));
		assertEquals("主要指标", next.getStringExtra("function_title"));
		view(R.id.stats_select_layout_right).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Left item 2 gives 6 rows and left item 1 gives 7 again, so picking the first value
		// restores the full list. Right item 2 then gives 6.
		pick(view(R.id.stats_select_left_layout_choose), 2);
		waitForRows(6);
		pick(view(R.id.stats_select_left_layout_choose), 1);
		waitForRows(7);
		pick(view(R.id.stats_select_right_layout_choose), 2);
		waitForRows(6);
	}

	@Test
	public void footerFunctionPagingAndWheelDialog() throws Exception {
		open();
		view(R.id.stats_common_layout_foot_2).performClick();
		// Footer function 2 loads its first page of ten rows, headed by the expected name.
		waitFor(() -> name(0).equals("一季度工业经济分析"));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(View.GONE, view(R.id.stats_common_layout_foot_2).getVisibility());
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		// a touch and its release: one load of page 2, none of page 3 ("没有更多数据了....")
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Twelve rows means page 2 added two. The real 300 ms sleep and the 200 ms of looper time
		// give any further load or toast time to surface before the null-toast check.
		waitForRows(12);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("一季度经济运行分析", name(11));
		// Wheel picks 1 and 2 on the left leave a single row.
		pickInWheels(view(R.id.stats_select_left_layout_choose), 1, 2);
		waitForRows(1);
		assertEquals("春节消费市场分析", name(0));
	}

	@Test
	public void failureAfterLeavingHomeStillShowsItsToast() throws Exception {
		open();
		// The server is stopped before the pick, so the request fails. The activity is destroyed
		// before the failure arrives, and the toast must still be shown.
		server.stop();
		pick(view(R.id.stats_select_left_layout_choose), 2);
		controller.pause().stop().destroy();
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
	}
}
