package app.drone;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OverlayManager implements Overlay {
	private final List<TileDrawer> overlayItems = Collections.synchronizedList(new ArrayList<TileDrawer>());

	@Override
	public synchronized void draw(GeoBoundingBox box, byte zoom, Canvas c) {
		// Screen's top-left corner in world pixels. Longitude maps linearly, so -180 gives 0 and 0
		// gives half of MapUtils.mapSize(zoom).
		double px = (180 + box.minLongitude) / 360 * MapUtils.mapSize(zoom);
		double py = MapUtils.latitudeToY(box.maxLatitude, zoom);
		Point2D currentPoint = new Point2D(px, py);
		// A synchronized list locks single calls only, so the whole pass holds its lock to keep
		// other threads from changing items mid-loop.
		synchronized (this.overlayItems) {
			for (int i = 0, n = this.overlayItems.size(); i < n; ++i) {
				TileDrawer overlayItem = this.overlayItems.get(i);
				overlayItem.drawTile(zoom, c, currentPoint);
			}
		}
	}



	/**
	 * Returns a thread-safe list of the overlay items.
	 */
	public List<TileDrawer> getOverlayItems() {
		synchronized (this.overlayItems) {
			return this.overlayItems;
		}
	}
}
