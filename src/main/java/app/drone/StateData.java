package app.drone;

/**
 * The data snapshot a StateListener.State carries.
 */
public class StateData {
}
