package app.drone;

/**
 * A source of tracking positions for the map.
 */
public interface TrackingSource {
}
