package app.drone;

/**
 * A marker with the key it is registered under.
 */
final class MarkerEntry {
	/**
	 * Both fields are set directly and stay null until assigned.
	 */
	String key;
	Marker marker;
}
