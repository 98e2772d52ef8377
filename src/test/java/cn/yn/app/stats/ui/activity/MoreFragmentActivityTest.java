/*
 * Tests the More page against the drawer. Each of three row pairs, one row on the page and one in
 * the drawer, must launch the same screen. The page's push switch and the drawer's must follow
 * each other and the isPush preference.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemUtils;
import cn.yn.app.stats.ui.R;

/** The More page: its rows and switch work as the drawer's. */
public class MoreFragmentActivityTest extends StatsTestCase {

	@Test
	public void rowsOpenTheDrawersScreensAndTheSwitchFollowsTheDrawers() throws Exception {
		signIn();
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class,
				new Intent(app(), HomeActivity.class).putExtra("function_push", (String) null)).setup().get();
		a.findViewById(R.id.home_foot_layout4).performClick();
		View page = HomeActivityTest.shown(a).getView();
		int[][] rows = { { R.id.stats_more_row_1, R.id.stats_more_function_1 },
				{ R.id.stats_more_row_3, R.id.stats_more_function_3 },
				{ R.id.stats_more_row_8, R.id.stats_more_function_8 } };
		for (int[] row : rows) {
			// getNextStartedActivity removes what it returns. The page row's launch is read before
			// the drawer row is clicked, so each comparison sees its own two launches.
			page.findViewById(row[0]).performClick();
			String fromRow = shadowOf(a).getNextStartedActivity().getComponent().getClassName();
			a.findViewById(row[1]).performClick();
			assertEquals(shadowOf(a).getNextStartedActivity().getComponent().getClassName(), fromRow);
		}
		CompoundButton mine = page.findViewById(R.id.stats_more_row_check_4);
		CompoundButton drawers = a.findViewById(R.id.stats_more_function_check_4);
		// Push starts on, so the first click turns both switches off.
		assertTrue(mine.isChecked());
		mine.performClick();
		assertFalse(drawers.isChecked());
		assertEquals("false", SystemUtils.getSharedPreferences(a, "isPush"));
		DrawerLayout drawer = a.findViewById(R.id.stats_home_drawerLayout);
		View menu = a.findViewById(R.id.stats_home_left_layout);
		// The drawer must be drawn open before its switch is clicked. Closing it is what the wait
		// on the page switch depends on.
		drawer.openDrawer(menu);
		waitFor(() -> HomeActivityTest.drawn(a, drawer.isDrawerOpen(menu)));
		drawers.performClick();
		drawer.closeDrawer(menu);
		waitFor(() -> HomeActivityTest.drawn(a, mine.isChecked()));
		assertEquals("true", SystemUtils.getSharedPreferences(a, "isPush"));
	}
}
