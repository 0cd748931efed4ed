package app.drone;

/**
 * The header of a map file: the start position and zoom level it names (null if none) and its
 * bounding box.
 */
public final class MapInfo {
    public final GeoPoint startPosition;
    /**
     * The zoom is boxed so that a file without a zoom level gives null rather than 0.
     */
    public final Byte defaultZoom;
    public final GeoBoundingBox boundingBox;

    MapInfo(GeoPoint startPosition, Byte defaultZoom, GeoBoundingBox boundingBox) {
        this.startPosition = startPosition;
        this.defaultZoom = defaultZoom;
        this.boundingBox = boundingBox;
    }
}
