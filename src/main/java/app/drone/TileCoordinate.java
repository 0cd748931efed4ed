package app.drone;

import java.io.Serializable;

/**
 * Number of a 256-pixel map tile: column x and row y at a zoom level. Equal numbers are equal
 * tiles, so tiles key hash tables.
 */
public final class TileCoordinate implements Serializable {
    public final long x;
    public final long y;
    public final byte zoomLevel;

    public TileCoordinate(long x, long y, byte zoomLevel) {
        this.x = x;
        this.y = y;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TileCoordinate)) {
            return false;
        }
        TileCoordinate other = (TileCoordinate) obj;
        // All three must match; the same x and y at another zoom level is another tile.
        return this.x == other.x && this.y == other.y && this.zoomLevel == other.zoomLevel;
    }

    @Override
    public int hashCode() {
        // Equal tiles give equal hashes, as equals requires.
        int result = 7;
        // Folds the 64-bit number into 32 bits by XOR of its halves; x = 5 gives 5.
        result = 31 * result + (int) (this.x ^ (this.x >>> 32));
        result = 31 * result + (int) (this.y ^ (this.y >>> 32));
        // zoomLevel is a signed byte and is added as it is.
        return 31 * result + this.zoomLevel;
    }

    @Override
    public String toString() {
        return "TileCoordinate [x=" + this.x + ", y=" + this.y + ", zoomLevel=" + this.zoomLevel + "]";
    }
}
