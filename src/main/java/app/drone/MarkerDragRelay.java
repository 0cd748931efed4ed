package app.drone;

/**
 * A marker the user dragged on the map service's map moves its waypoint there.
 */
final class MarkerDragRelay extends MapListeners.Listener {
	private final MapFacade facade;
	private final MapFacade.WaypointManager manager;

	MarkerDragRelay(MapFacade facade, MapFacade.WaypointManager manager) {
		this.facade = facade;
		this.manager = manager;
	}

	@Override
	public final boolean onMarkerEvent(IMarker marker) {
		// A drag uses the same handler as a click, and the event is always reported as handled.
		manager.onMarkerClick(new Marker(marker));
		return true;
	}
}
