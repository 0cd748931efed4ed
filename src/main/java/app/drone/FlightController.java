package app.drone;

/**
 * The map's flight controller slot.
 */
public final class FlightController {
}
