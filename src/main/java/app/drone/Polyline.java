package app.drone;

/**
 * A line on the map service's map (the route, the drone's track).
 */
public final class Polyline {
	/**
	 * Only holds the handle; every change goes through remote.
	 */
	public final IShape remote;

	public Polyline(IShape remote) {
		this.remote = remote;
	}
}
