package com.evvotra.helpers;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/*
In-memory bitmap cache for the Volley image loader; sizes are counted in kilobytes.
*/
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapLruCache() {
        this(getDefaultCacheSize());
    }

    private BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     * Returns kilobytes. For example, a 256 MB heap gives 262144 KB, and one eighth of that, 32768
     * KB, becomes the cache limit.
     */
    private static int getDefaultCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // use 1/8 of the available memory for memory cache
        final int cacheSize = maxMemory / 8;
        return cacheSize;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }

    /**
     * Must use the same unit as the cache size, kilobytes. A bitmap smaller than 1 KB counts as 0.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight() / 1024;
    }
}
