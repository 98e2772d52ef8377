/*
 * Maps a screen-type key to an explicit Intent aimed at one of eight activities; the caller adds
 * extras and starts it. A key that matches none of the branches returns null, so callers must
 * check. A null type throws NullPointerException at the first equals call.
 */
package cn.yn.app.stats.common.util;

import android.content.Context;
import android.content.Intent;

import cn.yn.app.stats.ui.activity.CommonListOneActivity;
import cn.yn.app.stats.ui.activity.CommonListThirdActivity;
import cn.yn.app.stats.ui.activity.CommonListTwoActivity;
import cn.yn.app.stats.ui.activity.SearchActivity;
import cn.yn.app.stats.ui.activity.SearchDataActivity;
import cn.yn.app.stats.ui.activity.WebDetailActivity;
import cn.yn.app.stats.ui.activity.WebDetailChartActivity;
import cn.yn.app.stats.ui.activity.WebListActivity;

public class IntentCommon {
	/**
	 * The private constructor leaves only the static factory method usable.
	 */
	private IntentCommon() {

	}

	public static Intent jumpIntent(Context ac, String type) {
		Intent intent = null;
		// Matching is exact and case-sensitive, so "List1" falls through every branch and yields
		// null.
		if (type.equals("list1")) {
			intent = new Intent(ac, CommonListOneActivity.class);
		} else if (type.equals("list2")) {
			intent = new Intent(ac, CommonListTwoActivity.class);
		} else if (type.equals("list3")) {
			intent = new Intent(ac, CommonListThirdActivity.class);
		} else if (type.equals("other1")) {
			intent = new Intent(ac, SearchDataActivity.class);
		} else if (type.equals("other2")) {
			intent = new Intent(ac, SearchActivity.class);
		} else if (type.equals("chart")) {
			intent = new Intent(ac, WebDetailChartActivity.class);
		} else if (type.equals("doc")) {
			intent = new Intent(ac, WebDetailActivity.class);
		} else if (type.equals("weblist")) {
			intent = new Intent(ac, WebListActivity.class);
		}
		return intent;

	}

}
