package app.drone;

import android.graphics.Bitmap;

/**
 * A cache of rendered tiles.
 */
public interface BitmapCache {

    /**
     * Keys match by tile, map file and theme. Priority and debug settings play no part.
     */
    boolean contains(CacheKey key);

    void clear();

    /** @return the tile's image, or null if it is not cached. */
    Bitmap get(CacheKey key);

    void put(CacheKey key, Bitmap bitmap);
}
