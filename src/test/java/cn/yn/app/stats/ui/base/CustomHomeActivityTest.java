/*
 * Checks that a screen built on CustomHomeActivity stays open while external storage is mounted,
 * and that it finishes as it opens and shows a toast asking for an SD card once the storage is
 * removed.
 */
package cn.yn.app.stats.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.yn.app.stats.StatsTestCase;

/** J26: a screen that needs the SD card. */
public class CustomHomeActivityTest extends StatsTestCase {

	/**
	 * Adds nothing, so only CustomHomeActivity's own behaviour is under test.
	 */
	public static class CardScreen extends CustomHomeActivity {
	}

	@Test
	public void closesWithAHintWhenThereIsNoSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertFalse(Robolectric.setupActivity(CardScreen.class).isFinishing());
		// While the card is mounted, no toast is shown at all.
		assertNull(ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(Robolectric.setupActivity(CardScreen.class).isFinishing());
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
	}
}
