package app.drone;

/**
 * A map tile image: its size in pixels and its PNG bytes.
 */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        // The array is kept as given, not copied.
        this.data = data;
    }
}
