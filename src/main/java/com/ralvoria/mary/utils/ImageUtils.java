/*
 * Caches downloaded bitmaps process-wide in an LRU cache, fetching on a miss through
 * ApplicationDataContext.serviceData. getInstace creates the cache, so it must be called before
 * getBitmapFromMemCache.
 */
package com.ralvoria.mary.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.ralvoria.mary.context.ApplicationDataContext;

public class ImageUtils {

    private static ImageUtils _instance = null;
    private static LruCache<String, Bitmap> mMemoryCache = null;
    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * The budget is one eighth of the maximum heap, in KB, matching sizeOf.
     */
    final int cacheSize = maxMemory / 8;

    public ImageUtils getInstace() {
        if (_instance == null) {
            _instance = new ImageUtils();
        }
        if(mMemoryCache==null)
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                // Each entry counts its bitmap's size in KB, as cacheSize is.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        return _instance;
    }

    /**
     * On a miss the download runs under this instance's lock, and if it throws, nothing is stored.
     */
    public synchronized Bitmap getBitmapFromMemCache(String key) throws Exception {
        if ( mMemoryCache.get(key)==null )
            mMemoryCache.put(key,ApplicationDataContext.serviceData.imageDownloadProfile(key));
        return mMemoryCache.get(key);
    }
}
