/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string and sized in bytes. It stores and
 * returns copies, so a caller can change or recycle its own bitmap without touching the cached
 * one. All access to the map is synchronized on the map itself.
 */
package com.nortara.tarotcard.discovery;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class BitmapCache {

    private static LruCache<String, Bitmap> cache;

    static {
        // The budget is 1,048,576 bytes because sizeOf reports bytes; a 100x100 ARGB_8888 bitmap
        // costs 40,000, so about 26 fit.
        createCache(1024 * 1024);
    }

    private static void createCache(int maxSize) {
        if (cache != null || maxSize <= 0) {
            return;
        }
        cache = new LruBitmapCache(maxSize);
    }

    public static void clearCache() {
        if (cache == null) {
            return;
        }
        synchronized (cache) {
            cache.evictAll();
        }
    }

    public static void put(String key, Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == null || cache == null || TextUtils.isEmpty(key)) {
            return;
        }
        // An existing entry is kept, so a second put with the same key is ignored rather than
        // replacing it.
        if (BitmapCache.get(key) != null) {
            return;
        }
        synchronized (cache) {
            cache.put(key, bitmap.copy(bitmap.getConfig(), true));
        }
    }

    public static Bitmap get(String key) {
        if (cache == null || TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (cache) {
            Bitmap bitmap = cache.get(key);
            return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), true);
        }
    }

    private static class LruBitmapCache extends LruCache<String, Bitmap> {

        public LruBitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            final int size = byteSize(bitmap);
            // A zero-byte bitmap is counted as 1 so that every entry still uses some of the
            // budget.
            return (size != 0) ? size : 1;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            if (evicted || key == null) {
                oldValue.recycle();
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private int byteSize(Bitmap bitmap) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ?
                    bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
