/*
 * Drives SystemCall from a bare Activity and reads back each intent it starts from the activity's
 * shadow, in the order started. Capture and gallery requests are started for a result, while
 * playback, text and browser go out as plain view intents. The SDK version string is compared with
 * the running SDK.
 */
package cn.yn.app.stats.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cn.yn.app.stats.StatsTestCase;

/** J25: SystemCall's intents and the SDK version. */
public class SystemCallTest extends StatsTestCase {

	/**
	 * Compares the action, the data URI parsed from the same string, and the MIME type; a null
	 * type means the intent sets none.
	 */
	private static void assertView(Intent intent, String uri, String type) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(uri), intent.getData());
		assertEquals(type, intent.getType());
	}

	@Test
	public void buildsTheIntentsOfTheSystemApps() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ShadowActivity shadow = shadowOf(activity);
		SystemCall call = new SystemCall(activity, activity);

		call.letCamera();
		IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Camera and video share request code 1, while the gallery uses 2.
		assertEquals(1, camera.requestCode);
		call.letVideo();
		IntentForResult video = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		assertEquals(1, video.requestCode);
		call.getSysImageGroup();
		IntentForResult gallery = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
		assertEquals(2, gallery.requestCode);
		// The chooser wraps the actual picking intent in its EXTRA_INTENT extra, and that intent
		// must ask for any image type.
		Intent pick = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		call.playVideo("file:///mnt/sdcard/a.mp4");
		assertView(shadow.getNextStartedActivity(), "file:///mnt/sdcard/a.mp4", "video/mp4");
		call.openText("file:///mnt/sdcard/a.txt");
		assertView(shadow.getNextStartedActivity(), "file:///mnt/sdcard/a.txt", "text/plain");
		call.letBrowser("http://127.0.0.1/page");
		assertView(shadow.getNextStartedActivity(), "http://127.0.0.1/page", null);

		assertEquals(String.valueOf(Build.VERSION.SDK_INT), SystemCall.getMobileSDK());
	}
}
