package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import statsserver.StatsServer;

/** J23: the keyword search. */
public class SearchActivityTest extends StatsTestCase {

	private Intent search(Intent start, String key) {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, start).setup().get();
		((EditText) s.findViewById(R.id.stats_search_et_key)).setText(key);
		s.findViewById(R.id.stats_search_btn_search).performClick();
		return shadowOf(s).getNextStartedActivity();
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static Intent click(Activity a, ListView list, int row) {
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
		waitFor(() -> rows(list) == 10);
		View footer = list.getAdapter().getView(10, null, list);
		footer.performClick();
		waitFor(() -> rows(list) == 12);
		footer.performClick();
		TextView more = footer.findViewById(R.id.common_list_loadmore_tv);
		waitFor(() -> "没有更多数据了....".equals(more.getText().toString()));
		assertEquals(12, rows(list));

		Intent detail = click(a, list, 11);
		assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("150401", detail.getStringExtra("function_id"));
		assertEquals("综述", detail.getStringExtra("function_title"));
		assertEquals(server.url() + "/Member/Index/page/id/150401/SID/" + SystemConfig.SID,
				detail.getStringExtra("function_url"));
	}

	@Test
	public void functionUrlSearchesItsOwnListTitledByTheAnswer() throws Exception {
		signIn();
		String url = server.url() + "/Member/Index/cateSearch";
		Intent next = search(IntentCommon.jumpIntent(app(), "other2").putExtra("function_url", url)
				.putExtra("function_title", "栏目搜索"), "分析");
		assertEquals(SearchListOneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("function_url"));
		SearchListOneActivity a = Robolectric.buildActivity(SearchListOneActivity.class, next).setup().get();
		ListView list = a.findViewById(R.id.stats_common_list);
		View pull = a.findViewById(R.id.stats_common_layout_pull);
		waitFor(() -> rows(list) == 10 && !((SwipeRefreshLayout) pull).isRefreshing());
		assertEquals("搜索：分析", ((TextView) a.findViewById(R.id.home_center_tv_title)).getText().toString());

		list.setSelection(9);
		waitFor(() -> !list.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor(() -> rows(list) == 12);

		Intent detail = click(a, list, 11);
		assertEquals(WebDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("一季度经济运行分析", detail.getStringExtra("function_title"));
		assertEquals(server.url() + "/Member/Index/page/id/d1412", detail.getStringExtra("function_url"));
		assertEquals(View.GONE, a.findViewById(R.id.stats_select_layout_head).getVisibility());
	}

	@Test
	public void emptyKeyNoResultAndFailedLoadMore() throws Exception {
		signIn();
		assertNull(search(new Intent(app(), SearchActivity.class), ""));
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		SearchListActivity none = Robolectric.buildActivity(SearchListActivity.class,
				search(new Intent(app(), SearchActivity.class), "没有这个词")).setup().get();
		View failure = none.findViewById(R.id.stats_common_layout_failure);
		waitFor(() -> failure.getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", ((TextView) none.findViewById(R.id.stats_common_failure_tv_info)).getText().toString());
		assertEquals(View.GONE, none.findViewById(R.id.stats_common_failure_tv_reload).getVisibility());

		SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class,
				search(new Intent(app(), SearchActivity.class), "综述")).setup().get();
		ListView list = a.findViewById(R.id.stats_common_list);
		waitFor(() -> rows(list) == 10);
		View footer = list.getAdapter().getView(10, null, list);
		int port = Integer.parseInt(server.url().replaceAll(".*:", ""));
		server.stop();
		footer.performClick();
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		server = StatsServer.start(port);
		signIn();
		footer.performClick();
		waitFor(() -> rows(list) == 12);
	}
}
