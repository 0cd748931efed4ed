package app.drone;

import android.location.Location;

/**
 * Hands the phone's location from the map service's my-location layer to the map as a location
 * update.
 */
final class LocationListenerAdapter implements MapFacade.LocationCallback {
	private final MapFacade facade;
	private final TrackState map;

	LocationListenerAdapter(MapFacade facade, TrackState map) {
		this.facade = facade;
		this.map = map;
	}

	@Override
	public final void onLocation(GeoPosition position) {
		// Only latitude and longitude are set; every other field keeps the default of a new
		// Location.
		Location location = new Location("map");
		location.setLatitude(position.latitude);
		location.setLongitude(position.longitude);
		map.onLocationChanged(location);
	}
}
