/*
 * Opens the web detail screen for one document page after signing in. It then takes the object the
 * WebView exposes to page scripts under the name Android and calls it directly, as a page script
 * would. The tests check the bridge's return values, the toasts and alert dialogs it raises, and
 * that the chrome client turns a page alert into a titled dialog whose OK confirms the JavaScript
 * result.
 */
package cn.yn.app.stats.common.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;
import cn.yn.app.stats.common.util.IntentCommon;
import cn.yn.app.stats.ui.R;
import cn.yn.app.stats.ui.activity.WebDetailActivity;

/** J21: the JavaScript bridge of the web pages. */
public class JavaScriptManageTest extends StatsTestCase {
	private WebDetailActivity activity;
	private WebView web;
	private JavaScriptManage js;

	@Before
	public void openPage() throws Exception {
		signIn();
		Intent i = IntentCommon.jumpIntent(app(), "doc").putExtra("function_id", "d1101")
				.putExtra("function_title", "统计公报").putExtra("function_url", server.url() + "/Member/Index/page/id/d1101");
		activity = Robolectric.buildActivity(WebDetailActivity.class, i).setup().get();
		web = activity.findViewById(R.id.stats_web_detail_wb_content);
		// The bridge is read back from the Robolectric shadow, which keeps each interface under
		// the name it was added with.
		js = (JavaScriptManage) shadowOf(web).getJavascriptInterface("Android");
	}

	@Test
	public void bridgeAnswersVersionScreenSizeAndToast() {
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The version is expected to echo the appversion preference that signIn stores.
		assertEquals("1.0", js.getSysVerSion());
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		assertEquals(String.valueOf(dm.widthPixels), js.getScreenWidth());
		assertEquals(String.valueOf(dm.heightPixels), js.getScreenHeight());
		js.getToast("数据已更新");
		assertEquals("数据已更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alertsShowTheirTextsAndClose() {
		js.showAlert("提示", "加载完成");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(d).getTitle().toString());
		assertEquals("加载完成", shadowOf(d).getMessage().toString());
		// The dialog closes through a message posted to the main looper, so the looper is idled
		// before the check.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());

		// The two-button form takes its own positive and negative labels, and the negative button
		// must close the dialog too.
		js.showAlert("删除", "确定删除吗？", "是", "否", 0);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除吗？", shadowOf(d).getMessage().toString());
		assertEquals("是", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());

		boolean[] confirmed = {false};
		shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "请选择年份",
				new JsResult(r -> confirmed[0] = r.getResult()));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统提示", shadowOf(d).getTitle().toString());
		assertEquals("请选择年份", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);
	}
}
