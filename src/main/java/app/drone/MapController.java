package app.drone;

/**
 * Position and zoom level of a map view: reads and moves the centre, gives the viewport and the
 * visible box, and zooms in steps. Every change redraws the view.
 */
public final class MapController {
	private static final byte ZOOM_MIN = 0;
	private static final byte ZOOM_MAX = 22;

	public final HostView view;
	/** The view's location overlay, re-armed after it follows a fix. */
	public LocationOverlay locationOverlay;
	private GeoPoint center = new GeoPoint(0, 0);
	/**
	 * Until a centre is set, the view shows 0,0 at zoom level 20.
	 */
	private byte zoomLevel = 20;

	public MapController(HostView view) {
		this.view = view;
	}

	public synchronized GeoPoint getCenter() {
		return center;
	}

	public synchronized TileViewport getViewport() {
		return new TileViewport(center, zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		// redraw runs after the lock is released, so the controller's monitor is never held while
		// the drawing threads are woken.
		synchronized (this) {
			center = point;
		}
		view.redraw();
	}

	public void setMapPosition(TileViewport viewport) {
		synchronized (this) {
			center = viewport.center;
			// Clamped before the byte cast, so an out-of-range level never wraps.
			zoomLevel = (byte) Math.min(Math.max(viewport.zoomLevel, ZOOM_MIN), ZOOM_MAX);
		}
		view.redraw();
	}

	/**
	 * Changes the zoom level by delta steps, within 0..22. The pinch preview, scaled by scale
	 * so far, is dropped for the redraw at the new level.
	 */
	public void zoomTo(byte delta, float scale) {
		synchronized (this) {
			// The sum is an int; with level 20 and a delta of 5, it is clamped to 22 before the
			// cast.
			zoomLevel = (byte) Math.min(Math.max(zoomLevel + delta, ZOOM_MIN), ZOOM_MAX);
		}
		view.transform.reset();
		view.redraw();
	}

	/**
	 * @return the box the view shows; its upper-left corner is the view's pixel 0,0.
	 */
	public GeoBoundingBox getBounds() {
		// A single snapshot, so centre and zoom come from the same moment.
		TileViewport viewport = getViewport();
		byte zoom = viewport.zoomLevel;
		double x = MapUtils.longitudeToX(viewport.center.longitude, zoom);
		double y = MapUtils.latitudeToY(viewport.center.latitude, zoom);
		double halfWidth = view.getWidth() / 2.0;
		double halfHeight = view.getHeight() / 2.0;
		// Pixel y grows southward, so the south edge is at y + halfHeight. In a 480x800 view, the
		// box reaches 240 px east and west and 400 px north and south of the centre.
		return new GeoBoundingBox(MapUtils.yToLatitude(y + halfHeight, zoom), MapUtils.xToLongitude(x - halfWidth, zoom),
				MapUtils.yToLatitude(y - halfHeight, zoom), MapUtils.xToLongitude(x + halfWidth, zoom));
	}
}
