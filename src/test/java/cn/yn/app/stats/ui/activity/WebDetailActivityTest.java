/*
 * Tests the web detail page and its chart subclass: the URL it loads, its text zoom, link
 * handling, favourites and retry after a load error. open builds whichever WebDetailActivity
 * subclass the jump intent for a type names, passing id, title and URL extras. No real page loads,
 * so page events are fed straight to the WebViewClient held by the Robolectric shadow. The last
 * loaded URL and the started intents show what the page did.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.common.dao.FavDao;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomApplication;

import com.lidroid.xutils.db.sqlite.Selector;

/** J21: web detail pages, their favourites and their retry. */
public class WebDetailActivityTest extends StatsTestCase {

	private WebDetailActivity open(String type, String id, String title, String url) throws Exception {
		Intent i = IntentCommon.jumpIntent(app(), type).putExtra("function_id", id)
				.putExtra("function_title", title).putExtra("function_url", url);
		// asSubclass fails at once if the type maps to a class outside WebDetailActivity.
		return (WebDetailActivity) Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(WebDetailActivity.class), i).setup().get();
	}

	@Test
	public void pageLoadsWithSidInTheStoredTextSizeAndKeepsOnlyServerLinks() throws Exception {
		signIn();
		// Text size index 2 yields the zoom of 120 asserted below.
		SystemUtils.setSharedPreferences(app(), "sizeindex", "2");
		String url = server.url() + "/Member/Index/page/id/d1101";
		WebDetailActivity a = open("doc", "d1101", "统计公报", url);
		WebView web = a.findViewById(R.id.stats_web_detail_wb_content);
		assertEquals("统计公报", ((TextView) a.findViewById(R.id.home_center_tv_title)).getText().toString());
		// A plain page URL gets the SID appended as a query parameter.
		assertEquals(url + "?SID=" + SystemConfig.SID, shadowOf(web).getLastLoadedUrl());
		assertEquals(120, web.getSettings().getTextZoom());
		String link = server.url() + "/Member/Index/page/id/d1102";
		// A link on the same server loads inside the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// An outside link leaves the WebView on the last page and is handed to another activity as
		// intent data.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/");
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://example.org/", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void chartIsSavedAsFavouriteOnce() throws Exception {
		signIn();
		String url = server.url() + "/Member/Index/chart/id/c1";
		WebDetailActivity a = open("chart", "r1201", "地区生产总值", url);
		assertTrue(a instanceof WebDetailChartActivity);
		a.findViewById(R.id.stats_detail_layout_fav).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The second click finds the stored favourite and saves nothing, so exactly one row
		// remains.
		a.findViewById(R.id.stats_detail_layout_fav).performClick();
		assertEquals("请不要重复收藏", ShadowToast.getTextOfLatestToast());
		List<FavDao> favs = CustomApplication.db.findAll(Selector.from(FavDao.class).where("title", "=", "地区生产总值"));
		assertEquals(1, favs.size());
		assertEquals("r1201", favs.get(0).getFavid());
		assertEquals(url, favs.get(0).getUrl());
		// The stored type must map back to a WebDetailActivity subclass so the favourite can be
		// reopened.
		assertTrue(WebDetailActivity.class.isAssignableFrom(
				Class.forName(IntentCommon.jumpIntent(app(), favs.get(0).getType()).getComponent().getClassName())));
	}

	@Test
	public void retryReloadsTheWayTheFirstLoadChose() throws Exception {
		signIn();
		String result = server.url() + "/Member/YearBook/searchResult?year=2015&area=530100&target=t11&SID="
				+ SystemConfig.SID;
		String doc = server.url() + "/Member/Index/page/id/d1101";
		WebDetailActivity a = null;
		// Each case holds the id, the URL given and the URL expected to load. A URL that already
		// carries the SID loads as is, while a page URL gets the SID appended, and retry must load
		// that same URL.
		for (String[] c : new String[][] {{"1001", result, result}, {"d1101", doc, doc + "?SID=" + SystemConfig.SID}}) {
			a = open("doc", c[0], "页面", c[1]);
			WebView web = a.findViewById(R.id.stats_web_detail_wb_content);
			View failure = a.findViewById(R.id.stats_common_layout_failure);
			assertEquals(c[2], shadowOf(web).getLastLoadedUrl());
			// A faked connection error must show the failure layer and hide the loading one.
			shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", c[2]);
			assertEquals(View.VISIBLE, failure.getVisibility());
			assertEquals(View.GONE, a.findViewById(R.id.stats_common_layout_loading).getVisibility());
			// Loading a blank page first means the wait below can only pass if retry loads the
			// page again.
			web.loadUrl("about:blank");
			failure.performClick();
			assertEquals(View.GONE, failure.getVisibility());
			waitFor(() -> c[2].equals(shadowOf(web).getLastLoadedUrl()));
		}
		// With the server down, retry on the last page opened shows the network toast and keeps
		// the failure layer.
		server.stop();
		a.findViewById(R.id.stats_common_layout_failure).performClick();
		waitFor(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.stats_common_layout_failure).getVisibility());
	}
}
