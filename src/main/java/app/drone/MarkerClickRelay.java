package app.drone;

public final class MarkerClickRelay extends MapListeners.Listener {
    private MapFacade facade;
    private MapFacade.WaypointManager manager;

    public MarkerClickRelay(MapFacade facade, MapFacade.WaypointManager manager) {
        this.facade = facade;
        this.manager = manager;
    }

    @Override
    public final boolean onMarkerEvent(IMarker clicked) {
        MapFacade.WaypointManager manager = this.manager;
        // The clicked marker is wrapped anew each time. Matching relies on Marker.equals asking
        // the service, not on object identity.
        Marker marker = new Marker(clicked);
        boolean handled = false;
        // Only the first stored marker equal to the clicked marker is reported. With no match,
        // the callback is not called and the method returns false.
        for (int i = 0; i < manager.markers.size(); i++) {
            // Each comparison is a remote call.
            if (marker.equals(manager.markers.get(i))) {
                manager.onMarkerClick(marker);
                handled = true;
                break;
            }
        }
        return handled;
    }
}
