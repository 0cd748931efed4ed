package app.drone;

import android.location.Location;

/**
 * A point of a flight plan: a position with a command type, its four parameters, the frame its
 * altitude is given in and the camera heading there.
 */
public final class Waypoint extends Location {
	/** Command code, one of R.array.WaypointTypesValues. */
	public int type;
	public float param1;
	public float param2;
	public float param3;
	public float param4;
	/** Index into R.array.WaypointFrameArray. */
	public int frame;
	/** Camera heading in degrees; 0 draws no camera arrow. */
	public float heading;

	/**
	 * The provider name is always "waypoint". Type, params, frame and heading start at zero, so a
	 * new waypoint draws no camera arrow.
	 */
	public Waypoint(double latitude, double longitude, double altitude) {
		super("waypoint");
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
	}
}
