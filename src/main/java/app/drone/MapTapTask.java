/*
 * When run, adds a waypoint at the tapped point to the map, built with 0.0 as its third value and
 * the map's first waypoint type.
 */
package app.drone;

/**
 * Adds a waypoint where the map was tapped.
 */
public final class MapTapTask implements Runnable {
	private final DroneMap map;
	private final GeoPoint point;

	public MapTapTask(DroneMap map, GeoPoint point) {
		this.map = map;
		this.point = point;
	}

	@Override
	public final void run() {
		Waypoint waypoint = new Waypoint(point.latitude, point.longitude, 0.0);
		waypoint.type = map.waypointTypeValues[0];
		map.addWaypoint(waypoint);
	}
}
