/*
 * Draws a filled, outlined circle of a radius in metres around a geographic point onto a tile's
 * canvas. The setters and drawTile share the object's lock, so one drawing never mixes a point
 * from one update with a radius from another.
 */
package app.drone;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A circle around a position, its radius given in metres.
 */
public final class AccuracyOverlay implements TileDrawer {
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;

	private GeoPoint point;
	private float radius;
	private final Paint fill;
	private final Paint stroke;

	public AccuracyOverlay(GeoPoint point, float radius, Paint fill, Paint stroke) {
		this.point = point;
		this.radius = radius;
		this.fill = fill;
		this.stroke = stroke;
	}

	@Override
	public synchronized boolean drawTile(byte zoom, Canvas canvas, Point2D currentPoint) {
		// Nothing is drawn without a point or with a negative radius; a radius of zero passes and
		// draws a zero-size circle.
		if (point == null || radius < 0) {
			return false;
		}
		float x = (float) (MapUtils.longitudeToX(point.longitude, zoom) - currentPoint.x);
		float y = (float) (MapUtils.latitudeToY(point.latitude, zoom) - currentPoint.y);
		// Metres per pixel shrink towards the poles with the cosine of the latitude.
		double metresPerPixel = Math.cos(Math.toRadians(point.latitude)) * EARTH_CIRCUMFERENCE
				/ MapUtils.mapSize(zoom);
		// For example, at 2 metres per pixel a 50 m radius becomes 25 pixels.
		float pixels = (float) (radius / metresPerPixel);
		canvas.drawCircle(x, y, pixels, fill);
		// The stroke goes on after the fill so the outline stays on top.
		canvas.drawCircle(x, y, pixels, stroke);
		return true;
	}

	public synchronized void setPoint(GeoPoint point) {
		this.point = point;
	}

	public synchronized void setRadius(float radius) {
		this.radius = radius;
	}
}
