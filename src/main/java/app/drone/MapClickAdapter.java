package app.drone;

/**
 * A click on the map service's map adds a waypoint there.
 */
final class MapClickAdapter implements MapClickListener {
	private final MapFacade facade;
	private final TrackState map;

	MapClickAdapter(MapFacade facade, TrackState map) {
		this.facade = facade;
		this.map = map;
	}

	@Override
	public final void onMapClick(GeoPosition point) {
		// A clicked waypoint always gets altitude 0 and the first waypoint type.
		Waypoint waypoint = new Waypoint(point.latitude, point.longitude, 0.0);
		waypoint.type = map.waypointTypeValues[0];
		map.addWaypoint(waypoint);
	}
}
