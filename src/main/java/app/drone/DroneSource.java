package app.drone;

/**
 * The source of DroneEvents: the socket client that fires them.
 */
public interface DroneSource {
}
