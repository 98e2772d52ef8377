/*
 * Checks that, once signed in, the software page loads its fixed member-center URL into the
 * WebView with the current SID as a query parameter.
 */
package cn.yn.app.stats.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.constant.SystemConfig;
import cn.yn.app.stats.ui.R;

/** J13: the software page. */
public class SoftwareActivityTest extends StatsTestCase {

	@Test
	public void loadsTheSoftwarePageWithTheSid() throws Exception {
		signIn();
		// setupActivity runs the whole start-up lifecycle, so the load has been issued before the
		// assertion.
		SoftwareActivity a = Robolectric.setupActivity(SoftwareActivity.class);
		WebView web = a.findViewById(R.id.stats_software_wb);
		assertEquals(server.url() + "/Member/MemCenter/softExplain?SID=" + SystemConfig.SID,
				shadowOf(web).getLastLoadedUrl());
	}
}
