package cn.yn.app.stats.ui.custom.pugnotification;

import android.app.PendingIntent;

/**
 * Callback with one method that returns a PendingIntent when called.
 */
public interface PendingIntentNotification {

    PendingIntent onSettingPendingIntent();
}
