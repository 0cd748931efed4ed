/*
 * Holds a numbered route as an immutable pair of start and finish positions.
 */
package app.drone;

/**
 * A route between two positions.
 */
public final class Route {
	final int id;
	final GeoPosition start;
	final GeoPosition finish;

	Route(int id, GeoPosition start, GeoPosition finish) {
		this.id = id;
		this.start = start;
		this.finish = finish;
	}
}
