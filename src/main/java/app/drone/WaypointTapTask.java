package app.drone;

import daltezo.ARDrone.WayPointOverlay;

/**
 * Opens the edit dialog of a tapped waypoint.
 */
public final class WaypointTapTask implements Runnable {
	private final WayPointOverlay overlay;
	private final int index;

	public WaypointTapTask(WayPointOverlay overlay, int index) {
		this.overlay = overlay;
		this.index = index;
	}

	@Override
	public final void run() {
		// Hands the tapped index to the overlay's context, which opens that waypoint's editor.
		overlay.mContext.onWaypointTapped(index);
	}
}
