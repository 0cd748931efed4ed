package app.drone;

/**
 * A map position: the centre and the zoom level.
 */
public final class TileViewport {
	public final GeoPoint center;
	public final byte zoomLevel;

	public TileViewport(GeoPoint center, byte zoomLevel) {
		this.center = center;
		this.zoomLevel = zoomLevel;
	}
}
