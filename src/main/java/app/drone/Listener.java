/*
 * Callback interface that receives an Event through onEvent.
 */
package app.drone;

public interface Listener {

    void onEvent(final Event event);
}
