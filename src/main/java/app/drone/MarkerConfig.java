package app.drone;

/**
 * Options of a marker on the map service's map.
 */
public final class MarkerConfig {
	public IconDescriptor icon;
	public GeoPosition position;
	/**
	 * Markers start visible. The icon and position stay null until set.
	 */
	public boolean visible = true;
}
