package cn.yn.app.stats.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;

import cn.yn.app.stats.StatsTestCase;

/** J27: AppHttpConnection. */
public class AppHttpConnectionTest extends StatsTestCase {

	private String fetch(String path) {
		return new AppHttpConnection(app(), server.url() + path).getConnectionResult();
	}

	@Test
	public void postReturnsTheServersBody() throws Exception {
		String body = fetch("/Member/YearBook/searchPage");
		// Both bodies are parsed and serialised again, so only their JSON content is compared and
		// not their formatting.
		assertEquals(new JSONObject(post("/Member/YearBook/searchPage")).toString(), new JSONObject(body).toString());
	}

	@Test
	public void missingPageServerDownOrNoNetworkGiveFail() {
		assertEquals("fail", fetch("/Member/Nowhere"));
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("fail", fetch("/Member/YearBook/searchPage"));
		// The network is restored before the server stops, so the last case fails only because the
		// server is down.
		shadowOf(cm).setActiveNetworkInfo(network);
		server.stop();
		assertEquals("fail", fetch("/Member/YearBook/searchPage"));
	}
}
