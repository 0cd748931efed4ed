package app.drone;

import daltezo.ARDrone.Map;

/**
 * Hands the map's waypoint list to its overlay again, on the UI thread.
 */
public final class ReloadWaypointsRunnable implements Runnable {
	private Map map;

	public ReloadWaypointsRunnable(Map map) {
		this.map = map;
	}

	@Override
	public final void run() {
		// The list is read when the runnable runs, not when it was posted.
		map.onWaypointsChanged(map.waypoints);
	}
}
