package app.drone;

import java.util.PriorityQueue;

/**
 * Wrapper class that implements simple job queue to store upcoming jobs ordered
 * by their priority.
 */
public final class TileJobQueue {
	/**
	 * The underlying priority queue.
	 */
	private PriorityQueue<CacheKey> pending;

	/**
	 * The map view used to compute job priorities.
	 */
	private final HostView host;
	private boolean reprioritize;

	/**
	 * @param view
	 *            the Map View.
	 */
	public TileJobQueue(HostView view) {
		super();
		this.host = view;
		this.pending = new PriorityQueue<CacheKey>(128);
	}

	/**
	 * @param job
	 *            the Renderjob to add to the queue
	 */
	public synchronized void enqueue(CacheKey job) {
		// Duplicates are not queued again; contains is a linear scan of the queue.
		if (!pending.contains(job)) {
			pending.offer(job);
		}
	}

	/**
	 * Clears the complete queue.
	 */
	public synchronized void clear() {
		pending.clear();
	}

	/**
	 * @return true if the queue is empty, false otherwise.
	 */
	public synchronized boolean isEmpty() {
		return pending.isEmpty();
	}

	/**
	 * @return the next job or NULL if the queue is empty.
	 */
	public synchronized CacheKey next() {
		// Priorities are only recomputed when markDirty was called since the last take, and then
		// all at once by rebuilding the queue, since changing priority in place would not reorder
		// it.
		if (reprioritize) {
			reprioritize = false;
			PriorityQueue<CacheKey> old = pending;
			pending = new PriorityQueue<CacheKey>(128);
			while (!old.isEmpty()) {
				CacheKey job = old.poll();
				job.priority = distance(this.host, job.tile);
				pending.offer(job);
			}
		}
		return pending.poll();
	}

	// distance of the tile centre to the view centre, scaled by the zoom difference
	private double distance(HostView hostView, TileCoordinate coord) {
		long xoff;
		long yoff;

		// Offsets by half a 256-pixel tile to measure from the tile centre.
		xoff = coord.x * MapUtils.TILE_SIZE + 128;
		yoff = coord.y * MapUtils.TILE_SIZE + 128;
		double lon = MapUtils.xToLongitude(xoff, coord.zoomLevel);
		double lat = MapUtils.yToLatitude(yoff,coord.zoomLevel);

		TileViewport viewport = hostView.controller.getViewport();
		GeoPoint center = viewport.center;
		double a = center.longitude - lon;
		double b = center.latitude - lat;

		double dist = Math.sqrt(a * a + b * b);
		// Tiles at another zoom are pushed back: distance is scaled by 2 per level, then
		// multiplied by 5 per level, e.g. one level deeper gives 2 * 5 = 10 times.
		if (viewport.zoomLevel != coord.zoomLevel) {
			int diff = Math.abs(viewport.zoomLevel - coord.zoomLevel);
			double scale = Math.pow(2,diff);
			if (viewport.zoomLevel < coord.zoomLevel) {
				dist *= scale;
			}
			else dist /= scale;
			dist *= 5*diff;
		}
		return dist;
	}

	public synchronized void markDirty() {
		reprioritize = true;
	}
}
