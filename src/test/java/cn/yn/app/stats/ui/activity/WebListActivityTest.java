/*
 * Tests the web list page. It fetches an issue's items from the server, shows them as tabs down
 * the left, and loads the chosen tab's page in the WebView. open builds the activity from the
 * 'weblist' jump intent with a page URL for the id, and tab reads a tab's title. The tests cover
 * tabs and link handling, saving and reopening the list as a favourite, and the failure layer for
 * an unknown id or a stopped server.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.dao.FavDao;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomApplication;

import com.lidroid.xutils.db.sqlite.Selector;

/** J22: the web list. */
public class WebListActivityTest extends StatsTestCase {
	/**
	 * Also serves as the lookup key, since favourites are queried by title.
	 */
	private static final String TITLE = "云南统计月报 2016年第3期";

	private WebListActivity open(String id) throws Exception {
		Intent i = IntentCommon.jumpIntent(app(), "weblist").putExtra("function_id", id)
				.putExtra("function_title", TITLE).putExtra("function_url", server.url() + "/Member/Index/page/id/" + id);
		return Robolectric.buildActivity(WebListActivity.class, i).setup().get();
	}

	private static String tab(LinearLayout tabs, int i) {
		return ((TextView) tabs.getChildAt(i).findViewById(R.id.stats_web_detail_list_title)).getText().toString();
	}

	@Test
	public void itemsAreTabsThatLoadTheirPages() throws Exception {
		signIn();
		WebListActivity a = open("1603");
		LinearLayout tabs = a.findViewById(R.id.stats_web_detail_layout_left);
		WebView web = a.findViewById(R.id.stats_web_detail_wb_content);
		// Tabs are added after the async fetch, so the test waits before counting them.
		waitFor(() -> tabs.getChildCount() > 0);
		assertEquals(12, tabs.getChildCount());
		assertEquals("综述", tab(tabs, 0));
		assertEquals("价格", tab(tabs, 9));
		TextView title = a.findViewById(R.id.home_center_tv_title);
		assertEquals(TITLE, title.getText().toString());
		String pages = server.url() + "/Member/Index/page/id/";
		// The first tab's page loads without a click. The SID goes in the path, and theight is
		// appended with an ampersand.
		assertEquals(pages + "160301/SID/" + SystemConfig.SID + "&theight=40", shadowOf(web).getLastLoadedUrl());

		// Clicking a tab loads its page and gives only that tab's title the title colour.
		tabs.getChildAt(1).performClick();
		assertEquals(pages + "160302/SID/" + SystemConfig.SID + "&theight=40", shadowOf(web).getLastLoadedUrl());
		int chosen = a.getResources().getColor(R.color.app_base_title_color);
		assertEquals(chosen, ((TextView) tabs.getChildAt(1).findViewById(R.id.stats_web_detail_list_title)).getCurrentTextColor());
		assertTrue(chosen != ((TextView) tabs.getChildAt(0).findViewById(R.id.stats_web_detail_list_title)).getCurrentTextColor());
		String link = pages + "160303/SID/" + SystemConfig.SID;
		// Links on the server load in place, while outside links go to another activity, as on the
		// detail page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/");
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://example.org/", shadowOf(a).getNextStartedActivity().getDataString());

		((ViewGroup) title.getParent()).getChildAt(0).performClick();
		// The first child of the title bar, clicked above, opens the keyword search.
		assertEquals(SearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteReopensInTheWebList() throws Exception {
		signIn();
		WebListActivity a = open("1603");
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.stats_web_detail_layout_left)).getChildCount() > 0);
		a.findViewById(R.id.stats_detail_layout_fav).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored with the list type and the URL as given, without the SID.
		FavDao fav = CustomApplication.db.findFirst(Selector.from(FavDao.class).where("title", "=", TITLE));
		assertEquals("weblist", fav.getType());
		assertEquals(server.url() + "/Member/Index/page/id/1603", fav.getUrl());

		// Rebuilds the intent from the stored fields alone, so the favourite must be enough to
		// reopen the list.
		Intent again = IntentCommon.jumpIntent(app(), fav.getType()).putExtra("function_title", fav.getTitle())
				.putExtra("function_url", fav.getUrl()).putExtra("function_id", fav.getFavid());
		assertEquals(WebListActivity.class.getName(), again.getComponent().getClassName());
		WebListActivity b = Robolectric.buildActivity(WebListActivity.class, again).setup().get();
		LinearLayout tabs = b.findViewById(R.id.stats_web_detail_layout_left);
		waitFor(() -> tabs.getChildCount() > 0);
		assertEquals("综述", tab(tabs, 0));
		// Saving again from the reopened list is refused, leaving a single row.
		b.findViewById(R.id.stats_detail_layout_fav).performClick();
		assertEquals("请不要重复收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(1, CustomApplication.db.findAll(Selector.from(FavDao.class).where("title", "=", TITLE)).size());
	}

	@Test
	public void unknownItemAndDownServerShowTheFailureLayer() throws Exception {
		signIn();
		WebListActivity a = open("9999");
		View failure = a.findViewById(R.id.stats_common_layout_failure);
		// An unknown id leaves no tabs and shows the failure layer.
		waitFor(() -> failure.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.stats_web_detail_layout_left)).getChildCount());
		server.stop();
		failure.performClick();
		// Retry hides the layer at once, and the failed request then shows it again along with the
		// network toast.
		assertEquals(View.GONE, failure.getVisibility());
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, failure.getVisibility());
	}
}
