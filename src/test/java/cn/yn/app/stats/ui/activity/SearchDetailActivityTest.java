/*
 * Tests the yearbook search form. The form gathers years from a MaterialDialog list and areas and
 * indicators from two checkbox trees, then opens a result page. open builds whichever
 * SearchDetailActivity subclass the intent names and waits for the activity's dialogYear field to
 * be set. years, tree and row then click through the live picker views. An incomplete choice is
 * refused with a toast and starts nothing.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;

/** J24: the yearbook search. */
public class SearchDetailActivityTest extends StatsTestCase {

	private SearchDetailActivity open(Intent i) throws Exception {
		// Class.forName with asSubclass lets the jump intent pick the subclass, such as
		// SearchDataActivity for 'other1'. It fails at once if the named class is not a
		// SearchDetailActivity.
		SearchDetailActivity a = Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(SearchDetailActivity.class), i).setup().get();
		// dialogYear is private, so it is read by reflection. The tests wait until it is non-null
		// before opening any picker.
		waitFor(() -> ReflectionHelpers.getField(a, "dialogYear") != null);
		return a;
	}

	/**
	 * Depth-first search for the first TextView whose text equals text. It returns that view's
	 * parent, the tree row that holds the checkbox, or null when nothing matches; the tests use
	 * the null to assert a heading exists.
	 */
	private static View row(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (View) v.getParent();
		}
		// The instanceof check in the loop condition makes a non-group view end the loop with zero
		// iterations.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = row(((ViewGroup) v).getChildAt(i), text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	private static void years(SearchDetailActivity a, int... rows) {
		a.findViewById(R.id.item_year).performClick();
		MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
		// Idling lays out the dialog's RecyclerView. Before that, findViewHolderForAdapterPosition
		// can return null for the positions clicked below.
		shadowOf(Looper.getMainLooper()).idle();
		for (int r : rows) {
			d.getRecyclerView().findViewHolderForAdapterPosition(r).itemView.performClick();
		}
		d.getActionButton(DialogAction.POSITIVE).performClick();
	}

	/** Opens the tree and checks the nodes named; returns the tree's view. */
	private static View tree(SearchDetailActivity a, int item, int layout, String... clicks) {
		a.findViewById(item).performClick();
		// The idle lets the tree layout appear and fill before its rows are searched.
		shadowOf(Looper.getMainLooper()).idle();
		View tree = a.findViewById(layout);
		for (String c : clicks) {
			View r = row(tree, c);
			// If the text is absent, r is null and this line throws, failing the test at the
			// missing node.
			r.findViewById(R.id.cb_node).performClick();
		}
		return tree;
	}

	@Test
	public void choicesOpenTheResultPage() throws Exception {
		signIn();
		SearchDetailActivity a = open(IntentCommon.jumpIntent(app(), "other1")
				.putExtra("function_url", server.url() + "/Member/YearBook/searchPage").putExtra("function_title", "年鉴数据查询"));
		assertTrue(a instanceof SearchDataActivity);
		// Adapter positions 0 and 2 give the years shown as 2013 and 2015 in this data.
		years(a, 0, 2);
		assertEquals("年份:2013年,2015年", ((TextView) a.findViewById(R.id.tv_year)).getText().toString());
		// Checking the province node also brings in the four entries under it, as the area text
		// below shows.
		View areas = tree(a, R.id.item_area, R.id.layout_tree_area, "云南省");
		assertTrue(row(areas, "地区选择") != null);
		areas.findViewById(R.id.btn_ok).performClick();
		assertEquals("地区:云南省,昆明市,曲靖市,玉溪市,大理州", ((TextView) a.findViewById(R.id.tv_area)).getText().toString());
		assertEquals(View.GONE, areas.getVisibility());
		View targets = tree(a, R.id.item_target, R.id.layout_tree_target, "人口");
		assertTrue(row(targets, "指标选择") != null);
		targets.findViewById(R.id.btn_ok).performClick();
		a.findViewById(R.id.btn_search_detail).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		// Area codes and target ids follow the order of the names in the title, and here the SID
		// is a query parameter.
		String url = server.url() + "/Member/YearBook/searchResult?year=2013,2015&area=530000,530100,530300,530400,532900"
				+ "&target=t2,t21&SID=" + SystemConfig.SID;
		assertEquals(url, next.getStringExtra("function_url"));
		assertEquals("高级搜索[2013年,2015年,云南省,昆明市,曲靖市,玉溪市,大理州,人口,年末常住人口]", next.getStringExtra("function_title"));
		WebDetailActivity page = Robolectric.buildActivity(WebDetailActivity.class, next).setup().get();
		// The result page loads the URL exactly as given, with no second SID added.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.stats_web_detail_wb_content)).getLastLoadedUrl());
	}

	@Test
	public void incompleteChoiceIsRefused() throws Exception {
		signIn();
		SearchDetailActivity a = open(new Intent(app(), SearchDetailActivity.class));
		// With nothing chosen, the search is refused.
		a.findViewById(R.id.btn_search_detail).performClick();
		assertEquals("请完整选择!", ShadowToast.getTextOfLatestToast());
		years(a, 1);
		// Clear after checking empties the area choice, so years and targets alone must still be
		// refused.
		tree(a, R.id.item_area, R.id.layout_tree_area, "云南省").findViewById(R.id.btn_clear).performClick();
		a.findViewById(R.id.layout_tree_area).findViewById(R.id.btn_ok).performClick();
		tree(a, R.id.item_target, R.id.layout_tree_target, "人口").findViewById(R.id.btn_ok).performClick();
		// Resetting makes sure the next assertion cannot pass on the earlier toast.
		ShadowToast.reset();
		a.findViewById(R.id.btn_search_detail).performClick();
		assertEquals("请完整选择!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
