package cn.yn.app.stats.ui.custom.pugnotification;

public interface ImageLoader {

    /**
     * Loads an image from url
     *
     * @param url
     *     A image url
     * @param bitmapWorkerTask
     *     An interface to notify bitmap downloaded
     */
    void load(String url, OnImageLoadingCompleted bitmapWorkerTask);

    /**
     * Loads an image from raw resources
     *
     * @param id
     *     A image raw resource id
     * @param bitmapWorkerTask
     *     An interface to notify bitmap downloaded
     */
    void load(int id, OnImageLoadingCompleted bitmapWorkerTask);

}
