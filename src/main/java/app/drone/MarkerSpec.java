package app.drone;

/**
 * Options of a flat image on the ground of the map service's map.
 */
public final class MarkerSpec {
	public IconDescriptor icon;
	/** Lies flat on the ground rather than facing the camera. */
	public boolean flat;
	/** The area the image covers, if given instead of a position. */
	public GeoBoundingBox bounds;
	public GeoPosition position;
	/** Size in metres; a height of -1 keeps the image's aspect. */
	public float width;
	/**
	 * Floats default to 0, so an unset height is 0, not -1.
	 */
	public float height;
	/** Degrees clockwise from north. */
	public float bearing;
	/** The point of the image at the position, as fractions of its width and height. */
	public float anchorU;
	/**
	 * For example, 0.5 and 0.5 put the image's centre at the position.
	 */
	public float anchorV;
}
