package app.drone;

/**
 * Spherical Mercator helpers of the map: the world is a square of 256 * 2^zoom pixels, longitude
 * -180 at x 0 and latitude 85.05 at y 0.
 */
public final class MapUtils {

	/** Tile size in pixels. */
	public static final int TILE_SIZE = 256;

	/** Listener for GPS updates of the map. */
	public interface GpsListener {
	}

	private MapUtils() {
	}

	/**
	 * Width and height of the world in pixels at the given zoom level, e.g. 512 at zoom 1.
	 */
	public static double mapSize(byte zoom) {
		// The long shift keeps large zooms from overflowing, where an int shift would overflow
		// from zoom 23. For example, zoom 20 gives 268435456.
		return (long) TILE_SIZE << zoom;
	}

	/**
	 * Pixel y of a latitude at the given zoom level; the latitude is clipped to the Mercator range.
	 */
	public static double latitudeToY(double latitude, byte zoom) {
		double sinLatitude = Math.sin(Math.toRadians(latitude));
		// This is y as a fraction of the map, with latitude 0 giving 0.5. At 90 or -90 the log is
		// infinite, and the clamp below turns that into 0 or mapSize.
		double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
		double mapSize = mapSize(zoom);
		return Math.min(Math.max(0, y * mapSize), mapSize);
	}

	/**
	 * Pixel x of a longitude at the given zoom level.
	 */
	public static double longitudeToX(double longitude, byte zoom) {
		// The result is not clipped, so a longitude outside -180..180 gives x off the map. For
		// example, longitude 0 at zoom 1 gives 256.
		return (longitude + 180) / 360 * mapSize(zoom);
	}

	/**
	 * Longitude of a pixel x at the given zoom level, clipped to -180..180.
	 */
	public static double xToLongitude(double x, byte zoom) {
		return Math.min(Math.max(-180, 360 * (x / mapSize(zoom)) - 180), 180);
	}

	/**
	 * Latitude of a pixel y at the given zoom level.
	 */
	public static double yToLatitude(double y, byte zoom) {
		double n = 0.5 - y / mapSize(zoom);
		// This is the inverse of latitudeToY. y 0 gives about 85.05 and y mapSize / 2 gives 0. It
		// is not clipped.
		return 90 - 360 * Math.atan(Math.exp(-n * 2 * Math.PI)) / Math.PI;
	}

	/**
	 * Centre of the bounding box of the given points.
	 */
	public static Point2D centerOf(Point2D[] points) {
		// An empty array gives (0, 0), because MAX_VALUE and -MAX_VALUE cancel out.
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (Point2D point : points) {
			minX = Math.min(minX, point.x);
			minY = Math.min(minY, point.y);
			maxX = Math.max(maxX, point.x);
			maxY = Math.max(maxY, point.y);
		}
		return new Point2D((minX + maxX) / 2, (minY + maxY) / 2);
	}

	/**
	 * @throws IllegalArgumentException if the latitude is outside -90..90.
	 */
	public static void validateLatitude(double latitude) {
		// NaN fails every comparison, so it is checked on its own.
		if (Double.isNaN(latitude) || latitude < -90 || latitude > 90) {
			throw new IllegalArgumentException("invalid latitude: " + latitude);
		}
	}

	/**
	 * @throws IllegalArgumentException if the longitude is outside -180..180.
	 */
	public static void validateLongitude(double longitude) {
		if (Double.isNaN(longitude) || longitude < -180 || longitude > 180) {
			throw new IllegalArgumentException("invalid longitude: " + longitude);
		}
	}
}
