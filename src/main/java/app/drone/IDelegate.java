package app.drone;

/**
 * An object handed to or by the map service without being read on the way (an activity, a view,
 * a camera update).
 */
public interface IDelegate {
}
