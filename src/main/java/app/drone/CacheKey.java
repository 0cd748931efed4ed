package app.drone;

import java.io.File;

/**
 * A tile to render: the tile, the map file, the theme and scale, and the debug settings. Jobs for
 * the same tile, file and theme are equal; a job queue orders them by priority, lowest first.
 */
public final class CacheKey implements Comparable<CacheKey> {
    public final TileCoordinate tile;
    public final File mapFile;
    public final TileKey request;
    public final TileDebugSettings debugSettings;
    /**
     * priority is not part of equals or hashCode, so it may change while the key is in a set or
     * map.
     */
    public double priority;

    public CacheKey(TileCoordinate tile, File mapFile, TileKey request, TileDebugSettings debugSettings) {
        this.tile = tile;
        this.mapFile = mapFile;
        this.request = request;
        this.debugSettings = debugSettings;
    }

    @Override
    public int compareTo(CacheKey other) {
        // Only priority is compared, so keys that are not equal but share a priority compare as 0.
        return Double.compare(this.priority, other.priority);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CacheKey)) {
            return false;
        }
        CacheKey other = (CacheKey) obj;
        // debugSettings is left out, so jobs differing only in it are equal. tile must not be
        // null.
        return this.tile.equals(other.tile) && equal(this.mapFile, other.mapFile) && equal(this.request, other.request);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal keys hash alike.
        int result = 31 + this.tile.hashCode();
        result = 31 * result + (this.mapFile == null ? 0 : this.mapFile.hashCode());
        return 31 * result + (this.request == null ? 0 : this.request.hashCode());
    }
}
