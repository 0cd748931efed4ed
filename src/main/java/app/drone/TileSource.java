package app.drone;

/**
 * Gives map tiles as images.
 */
public interface TileSource {

    /** @return the tile as a PNG image, or null if there is none. */
    Tile getTile(int x, int y, int zoom);
}
