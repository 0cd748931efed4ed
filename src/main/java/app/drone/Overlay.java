package app.drone;

import android.graphics.Canvas;

/**
 * A layer drawn over the map. The box's upper-left corner (maxLatitude, minLongitude) is the
 * canvas origin.
 */
public interface Overlay {

	/**
	 * Each call draws one box at one zoom, and the canvas origin follows the box.
	 */
	void draw(GeoBoundingBox bbox, byte zoom, Canvas canvas);
}
