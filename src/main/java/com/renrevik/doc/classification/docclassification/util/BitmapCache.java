package com.renrevik.doc.classification.docclassification.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader, also used directly to hand a decoded picture to
 * ShowImageActivity. Holds up to an eighth of the app's memory, least recently used first out.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache;

    public BitmapCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    /**
     * A null bitmap (a file that could not be decoded) drops any earlier picture under the key,
     * so readers fall back to loading the file themselves.
     */
    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            cache.remove(url);
        } else {
            cache.put(url, bitmap);
        }
    }
}
