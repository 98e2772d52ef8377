package cn.yn.app.stats.ui.custom.pugnotification;

import android.graphics.Bitmap;

public interface OnImageLoadingCompleted {

    /**
     * @param bitmap
     *     A image downloaded bitmap
     */
    void imageLoadingCompleted(Bitmap bitmap);

}
