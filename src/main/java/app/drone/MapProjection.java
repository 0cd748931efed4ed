package app.drone;

import android.graphics.Point;

/**
 * Converts between geographic positions and pixels of a map view.
 */
public final class MapProjection {
	private final HostView view;

	public MapProjection(HostView view) {
		this.view = view;
	}

	/**
	 * @return the world pixel of the position at the given zoom level.
	 */
	public static Point toPixels(GeoPoint point, byte zoom) {
		// The casts truncate, so fractional world pixels are dropped.
		return new Point((int) MapUtils.longitudeToX(point.longitude, zoom),
				(int) MapUtils.latitudeToY(point.latitude, zoom));
	}

	/**
	 * @return the position shown at the given pixel of the view.
	 */
	public GeoPoint getPointFromScreen(int x, int y) {
		TileViewport viewport = view.controller.getViewport();
		byte zoom = viewport.zoomLevel;
		// Screen pixels are offsets from the view centre added to the centre's world pixel. For
		// example, x 0 in a 480-wide view is 240 pixels left of the centre.
		double pixelX = MapUtils.longitudeToX(viewport.center.longitude, zoom) + x - view.getWidth() / 2.0;
		double pixelY = MapUtils.latitudeToY(viewport.center.latitude, zoom) + y - view.getHeight() / 2.0;
		return new GeoPoint(MapUtils.yToLatitude(pixelY, zoom), MapUtils.xToLongitude(pixelX, zoom));
	}
}
