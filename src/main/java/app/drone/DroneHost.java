package app.drone;

import daltezo.ARDrone.Map;

/**
 * Holds the flight screen's map.
 */
final class DroneHost {
	/**
	 * Null until something assigns it.
	 */
	Map map;
}
