/*
 * Tests the favourites page using records written directly into CustomApplication.db. open() saves
 * two FavDao records and then calls show(). show() signs in, starts HomeActivity, clicks the third
 * footer tab and finds the FavFragmentActivity fragment and its list. The tests cover row types
 * and opening by type, the edit mode's select, select-all, delete and cancel, pressing the edit
 * buttons before any load, and long-press delete with a confirm dialog. saved() counts stored
 * records, so each delete is checked in the database as well as in the list.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.dao.FavDao;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.base.CustomApplication;

/** J18: the favourites page (Home page 2). */
public class FavFragmentActivityTest extends StatsTestCase {
	private HomeActivity home;
	private Fragment page;
	private ListView list;

	private void open() throws Exception {
		// The doc record is saved first and the weblist record second. The list shows the weblist
		// record as row 0.
		save("统计工作简介", "doc", "r904", server.url() + "/Member/Index/page/id/r904");
		save("云南统计月报 2016年第3期", "weblist", "1603", server.url() + "/Member/Index/page/id/1603");
		show();
		// This waits only for the adapter to exist. The count is asserted by the test itself.
		waitFor(() -> list.getAdapter() != null);
	}

	private void show() throws Exception {
		signIn();
		home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.home_foot_layout3).performClick();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// The loop keeps the last matching fragment. If none matches, page stays null.
			page = f instanceof FavFragmentActivity ? f : page;
		}
		list = page.getView().findViewById(R.id.stats_common_list);
	}

	/**
	 * Only title, type, favid and url are filled. These are the fields the page's rows and
	 * launches use in these tests.
	 */
	private static void save(String title, String type, String favid, String url) throws Exception {
		FavDao fav = new FavDao();
		fav.setTitle(title);
		fav.setType(type);
		fav.setFavid(favid);
		fav.setUrl(url);
		CustomApplication.db.save(fav);
	}

	private static int saved() throws Exception {
		return CustomApplication.db.findAll(Selector.from(FavDao.class)).size();
	}

	/**
	 * Passing a null convertView builds a new row each time. checked() therefore reads the
	 * adapter's current state rather than an old view.
	 */
	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private void tap(int i) {
		list.performItemClick(row(i), i, i);
	}

	private void click(int id) {
		page.getView().findViewById(id).performClick();
	}

	private boolean checked(int i) {
		return ((CheckBox) row(i).findViewById(R.id.stats_common_fav_list_item_cb)).isChecked();
	}

	@Test
	public void showsFavouritesWithTypesAndOpensEachByType() throws Exception {
		open();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("weblist", ((TextView) row(0).findViewById(R.id.stats_common_news_list_item_tv_type)).getText().toString());
		assertEquals("doc", ((TextView) row(1).findViewById(R.id.stats_common_news_list_item_tv_type)).getText().toString());
		// A weblist row opens WebListActivity, with favid as function_id. A doc row opens
		// WebDetailActivity with the stored url.
		tap(0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(WebListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1603", next.getStringExtra("function_id"));
		assertEquals("云南统计月报 2016年第3期", next.getStringExtra("function_title"));
		tap(1);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(server.url() + "/Member/Index/page/id/r904", next.getStringExtra("function_url"));
	}

	@Test
	public void editModeSelectsDeletesAndCancels() throws Exception {
		open();
		click(R.id.stats_common_tv_edit);
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.stats_common_fav_list_item_cb).getVisibility());
		// In edit mode a tap checks the row's box and launches nothing.
		tap(0);
		assertTrue(checked(0));
		assertNull(shadowOf(home).getNextStartedActivity());
		// Cancel hides the edit bar, clears the checks and hides the check boxes again.
		click(R.id.stats_common_tv_edit_cancel);
		assertEquals(View.GONE, page.getView().findViewById(R.id.stats_common_layout_edit).getVisibility());
		assertFalse(checked(0));
		assertEquals(View.GONE, row(0).findViewById(R.id.stats_common_fav_list_item_cb).getVisibility());

		click(R.id.stats_common_tv_edit);
		// Delete with nothing checked only shows the toast.
		click(R.id.stats_common_tv_edit_del);
		assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
		tap(0);
		// Row 0, the weblist record, is checked, so deleting leaves only the doc record in the
		// list and in the database.
		click(R.id.stats_common_tv_edit_del);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, saved());
		assertEquals("统计工作简介", ((FavDao) list.getItemAtPosition(0)).getTitle());
		// Select-all checks the one remaining row. Deleting it empties the list, shows the
		// no-favourites text and hides the content layout.
		click(R.id.stats_common_tv_edit_all);
		assertTrue(checked(0));
		click(R.id.stats_common_tv_edit_del);
		TextView info = page.getView().findViewById(R.id.stats_common_failure_tv_info);
		waitFor(() -> info.getText().toString().equals("暂无收藏内容"));
		assertEquals(0, saved());
		assertEquals(View.GONE, page.getView().findViewById(R.id.stats_common_layout_content).getVisibility());
	}

	@Test
	public void editButtonsBeforeTheFirstLoadSelectNothing() throws Exception {
		// show() is called without saving or waiting, so edit, select-all and delete run before
		// the first load. They still end in the nothing-selected toast.
		show();
		click(R.id.stats_common_tv_edit);
		click(R.id.stats_common_tv_edit_all);
		click(R.id.stats_common_tv_edit_del);
		assertEquals("请选择至少一项", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressDeletesAfterConfirming() throws Exception {
		open();
		// The long-click listener is called directly on row 1, the doc record. Confirming with the
		// positive button removes it and leaves the weblist record.
		list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确认是否删除?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("云南统计月报 2016年第3期", ((FavDao) list.getItemAtPosition(0)).getTitle());
		assertEquals(1, saved());
	}
}
