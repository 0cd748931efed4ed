package app.drone;

/**
 * An event delivered to a Listener.
 */
public class Event {
}
