package br.com.ixrafen.vendas.components;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap cache limited to a size in MB, measured by the bitmaps' byte counts.
 */
public class MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryCache(int tamanhoMB) {
        cache = new LruCache<String, Bitmap>(tamanhoMB * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // LruCache rejects null values.
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public boolean existsBitmap(String key) {
        return cache.get(key) != null;
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public Bitmap removeBitmap(String key) {
        return cache.remove(key);
    }

    public void cleanCache(boolean gc) {
        cache.evictAll();
        if (gc) {
            System.gc();
        }
    }

    /**
     * Share of the cache in use, from 0 to 100.
     */
    public double loadPercent() {
        return cache.size() * 100.0 / cache.maxSize();
    }
}
