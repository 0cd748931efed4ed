/*
 * Empties the map's waypoint overlay and adds one marker per waypoint, each item keeping its
 * Waypoint. It then marks the current waypoint and calls the map's onAutonomousEnded.
 */
package app.drone;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import daltezo.ARDrone.R;

/**
 * Rebuilds the map's waypoint overlay from a waypoint list, on the UI thread.
 */
final class WaypointListTask implements Runnable {
	private final DroneMap map;
	private final ArrayList<Waypoint> waypoints;

	WaypointListTask(DroneMap map, ArrayList<Waypoint> waypoints) {
		this.map = map;
		this.waypoints = waypoints;
	}

	@Override
	public final void run() {
		if (map.waypointOverlay == null) {
			return;
		}
		Drawable marker = map.activity.getResources().getDrawable(R.drawable.waypoint_marker);
		// Locking the list keeps any writer that locks the same list from changing it during the
		// rebuild.
		synchronized (waypoints) {
			map.waypointOverlay.removeAll();
			for (Waypoint waypoint : waypoints) {
				map.waypointOverlay.addOverlay(new MarkerOverlay(
						new GeoPoint(waypoint.getLatitude(), waypoint.getLongitude()), marker), waypoint);
			}
		}
		map.waypointOverlay.currentWaypoint(map.currentWaypointIndex);
		map.onAutonomousEnded();
	}
}
