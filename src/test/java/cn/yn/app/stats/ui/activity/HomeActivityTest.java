/*
 * Tests HomeActivity. home() signs in and starts it with a given function_push extra, where null
 * means an ordinary launch. The tests cover switching pages by footer tab and by swiping, opening
 * and closing the drawer from each page's left button, routing push payloads, the push switch,
 * text size, and clearing caches. shown() and drawn() are package-visible so
 * MoreFragmentActivityTest can reuse them.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;
import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** J4-J9: HomeActivity's pages, drawer, push routing, push switch, text size and clear cache. */
public class HomeActivityTest extends StatsTestCase {
	/**
	 * The arrays are parallel, and index i describes page i: footer tab, icon, label, selected
	 * drawable, unselected drawable and fragment class.
	 */
	private static final int[] TABS = { R.id.home_foot_layout1, R.id.home_foot_layout2,
			R.id.home_foot_layout3, R.id.home_foot_layout4 };
	private static final int[] IMAGES = { R.id.home_foot_img1, R.id.home_foot_img2, R.id.home_foot_img3,
			R.id.home_foot_img4 };
	private static final int[] TEXTS = { R.id.home_foot_tv1, R.id.home_foot_tv2, R.id.home_foot_tv3,
			R.id.home_foot_tv4 };
	private static final int[] ON = { R.drawable.stats_home_foot_img1, R.drawable.stats_home_foot_img2,
			R.drawable.stats_home_foot_img3, R.drawable.stats_home_foot_img4 };
	private static final int[] OFF = { R.drawable.stats_home_foot_uimg1, R.drawable.stats_home_foot_uimg2,
			R.drawable.stats_home_foot_uimg3, R.drawable.stats_home_foot_uimg4 };
	private static final Class<?>[] PAGES = { IndexFragmentActivity.class, DataFragmentActivity.class,
			FavFragmentActivity.class, MoreFragmentActivity.class };

	private HomeActivity home(String push) throws Exception {
		signIn();
		Intent i = new Intent(app(), HomeActivity.class).putExtra("function_push", push);
		return Robolectric.buildActivity(HomeActivity.class, i).setup().get();
	}

	/**
	 * The visible page is the first fragment whose user-visible hint is set. Null means none is.
	 */
	static Fragment shown(HomeActivity a) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getUserVisibleHint()) {
				return f;
			}
		}
		return null;
	}

	/** Draws the window, which is what moves a DrawerLayout's animation on; then the condition. */
	static boolean drawn(Activity a, boolean condition) {
		View decor = a.getWindow().getDecorView();
		// The condition is an argument, so the caller evaluates it before this draw runs. A change
		// the draw causes is therefore seen on the next poll of waitFor.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		return condition;
	}

	private void assertPage(HomeActivity a, int page) {
		assertEquals(page, ((ViewPager) a.findViewById(R.id.stats_home_content_layout)).getCurrentItem());
		assertEquals(PAGES[page], shown(a).getClass());
		for (int i = 0; i < 4; i++) {
			ImageView image = a.findViewById(IMAGES[i]);
			// For each of the four footer items, only the current page shows its ON drawable and
			// white label. The others show OFF and the unselected colour.
			assertEquals((i == page ? ON : OFF)[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			assertEquals(a.getResources().getColor(i == page ? R.color.white : R.color.app_index_foot_unselect),
					((TextView) a.findViewById(TEXTS[i])).getCurrentTextColor());
		}
	}

	@Test
	public void footerTabsAndSwipesShowTheFourPages() throws Exception {
		HomeActivity a = home(null);
		assertPage(a, 0);
		// The order 3, 1, 2, 0 reaches every page by jumps, not only by neighbours, and ends on
		// page 0.
		for (int page : new int[] { 3, 1, 2, 0 }) {
			a.findViewById(TABS[page]).performClick();
			assertPage(a, page);
		}
		ViewPager pager = a.findViewById(R.id.stats_home_content_layout);
		for (int page : new int[] { 1, 2, 3, 2 }) {
			// The smooth pager moves include going back from 3 to 2, and must update the footer as
			// well.
			pager.setCurrentItem(page, true);
			assertPage(a, page);
		}
	}

	@Test
	public void leftButtonsOpenAndCloseTheDrawer() throws Exception {
		HomeActivity a = home(null);
		DrawerLayout drawer = a.findViewById(R.id.stats_home_drawerLayout);
		View menu = a.findViewById(R.id.stats_home_left_layout);
		// Only the first three pages are checked; the left button is looked up inside each page's
		// view.
		for (int page = 0; page < 3; page++) {
			a.findViewById(TABS[page]).performClick();
			View button = shown(a).getView().findViewById(R.id.stats_index_layout_left);
			button.performClick();
			waitFor(() -> drawn(a, drawer.isDrawerOpen(menu)));
			button.performClick();
			// The test waits until the menu is no longer visible, not just not open, so the close
			// animation has finished before the next tab.
			waitFor(() -> drawn(a, !drawer.isDrawerVisible(menu)));
		}
	}

	@Test
	public void pushOpensTheScreenItsTypeNames() throws Exception {
		String url = server.url() + "/Member/Index/cateList/id/11";
		// A list1 payload opens CommonListOneActivity with the payload's title and url.
		HomeActivity a = home("{\"type\":\"list1\",\"title\":\"统计公报\",\"url\":\"" + url + "\"}");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonListOneActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("统计公报", next.getStringExtra("function_title"));
		assertEquals(url, next.getStringExtra("function_url"));
	}

	@Test
	public void pushOfUnknownTypeStillOpensHome() throws Exception {
		// An unknown type launches nothing and leaves home on page 0.
		HomeActivity a = home("{\"type\":\"nosuch\",\"title\":\"x\"}");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertPage(a, 0);
	}

	@Test
	public void pushSwitchStopsAndResumesPush() throws Exception {
		HomeActivity a = home(null);
		View check = a.findViewById(R.id.stats_more_function_check_4);
		check.performClick();
		// The preference holds the string "false", not a boolean.
		assertEquals("false", SystemUtils.getSharedPreferences(a, "isPush"));
		assertTrue(JPushInterface.isPushStopped(a));
		assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());
		// the next launch keeps it off
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause();
		Robolectric.setupActivity(HomeActivity.class);
		assertTrue(JPushInterface.isPushStopped(a));
		check.performClick();
		assertEquals("true", SystemUtils.getSharedPreferences(a, "isPush"));
		assertFalse(JPushInterface.isPushStopped(a));
		assertEquals("消息推送已开启", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textSizeIsSavedAndAppliedToWebDetail() throws Exception {
		HomeActivity a = home(null);
		String[] names = { "小号", "中号", "大号" };
		// Zooms line up with names: size 0 gives 80, 1 gives 100, 2 gives 120.
		int[] zooms = { 80, 100, 120 };
		int before = 0;
		// The sizes are visited as 2, 1, 0. The dialog must show the previous choice checked: 0 at
		// first, then 2, then 1.
		for (int size : new int[] { 2, 1, 0 }) {
			a.findViewById(R.id.stats_more_function_5).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(before, dialog.getListView().getCheckedItemPosition());
			shadowOf(dialog).clickOnItem(size);
			assertEquals(String.valueOf(size), SystemUtils.getSharedPreferences(a, "sizeindex"));
			assertEquals(names[size], SystemUtils.getSharedPreferences(a, "textsize"));
			Intent i = new Intent(a, WebDetailActivity.class).putExtra("function_id", "r904")
					.putExtra("function_title", "统计工作简介")
					.putExtra("function_url", server.url() + "/Member/Index/page/id/r904");
			// A new WebDetailActivity each round reads the size just saved. For size 2 its WebView
			// must zoom to 120.
			WebDetailActivity web = Robolectric.buildActivity(WebDetailActivity.class, i).setup().get();
			assertEquals(zooms[size],
					((WebView) web.findViewById(R.id.stats_web_detail_wb_content)).getSettings().getTextZoom());
			before = size;
		}
	}

	@Test
	public void clearCacheRemovesCachesAndDatabases() throws Exception {
		// External storage is marked mounted so getExternalCacheDir gives a directory to put a
		// file in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomeActivity a = home(null);
		File cached = new File(a.getCacheDir(), "webviewCache/page.html");
		assertTrue(cached.getParentFile().mkdirs());
		File external = new File(a.getExternalCacheDir(), "file.apk");
		assertTrue(cached.createNewFile() && external.createNewFile());
		// The database is created so the clear action has one to remove.
		a.openOrCreateDatabase("webview.db", 0, null).close();
		a.findViewById(R.id.stats_more_function_6).performClick();
		assertFalse(cached.exists());
		assertFalse(external.exists());
		assertFalse(Arrays.asList(a.databaseList()).contains("webview.db"));
		assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
	}
}
