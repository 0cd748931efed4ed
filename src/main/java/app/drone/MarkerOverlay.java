/*
 * Draws one drawable marker at a geographic point on a canvas whose top-left corner is given in
 * world pixels. setPoint and drawTile are synchronized on the overlay, so a move waits for any
 * draw in progress.
 */
package app.drone;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class MarkerOverlay implements TileDrawer {
	private GeoPoint point;
	private Drawable marker;

	public MarkerOverlay(GeoPoint latLong, Drawable marker) {
		this.point = latLong;
		this.marker = marker;
	}

	public final synchronized boolean drawTile(byte zoom, Canvas canvas, Point2D currentPoint) {
		if (this.point == null || this.marker == null) {
			return false;
		} else {
			double latitude = this.point.latitude;
			// Longitude to world pixels: with mapSize 512, longitude 0 gives 256, and with
			// currentPoint.x 200 the marker lands at x 56.
			double px = (180 + this.point.longitude) / 360 * MapUtils.mapSize(zoom);
			int left = (int) (px - currentPoint.x);
			int top = (int) (MapUtils.latitudeToY(latitude, zoom) - currentPoint.y);
			Rect rect = this.marker.copyBounds();
			int minX = left + rect.left;
			int minY = top + rect.top;
			int maxX = left + rect.right;
			int maxY = top + rect.bottom;
			if (maxX >= 0.0F && (float) minX <= (float) canvas.getWidth() && maxY >= 0.0F && (float) minY <= (float) canvas.getHeight()) {
				this.marker.setBounds(minX, minY, maxX, maxY);
				this.marker.draw(canvas);
				// Bounds are restored so the next draw offsets from the marker's own bounds again,
				// not from this position.
				this.marker.setBounds(rect);
				return true;
			} else {
				return false;
			}
		}
	}


	/**
	 * Sets the position of this marker.
	 */
	public final synchronized void setPoint(GeoPoint point) {
		this.point = point;
	}


}
