package app.drone;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tiles by job, in access order. Past maxEntries the least recently used tile is dropped and its
 * bitmap goes back to the pool for reuse.
 */
final class LruBitmapMap extends LinkedHashMap<CacheKey, Bitmap> {
    private final int maxEntries;
    private final ArrayList pool;

    LruBitmapMap(int initialCapacity, float loadFactor, boolean accessOrder, int maxEntries, ArrayList pool) {
        super(initialCapacity, loadFactor, accessOrder);
        this.maxEntries = maxEntries;
        this.pool = pool;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<CacheKey, Bitmap> eldest) {
        // Up to maxEntries tiles are kept. With access order, the eldest is the least recently
        // used tile.
        if (size() <= this.maxEntries) {
            return false;
        }
        // The bitmap is not recycled but handed to the pool for reuse.
        this.pool.add(eldest.getValue());
        return true;
    }
}
