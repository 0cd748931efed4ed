package app.drone;

import java.io.Serializable;

/**
 * Holder class that keeps the list of listeners for DroneEvents together with their source.
 */
public final class EventHolder implements Serializable {
	/**
	 * The registered listeners
	 */
	final ListenerList listeners = new ListenerList();
	/**
	 * The {@link DroneSource} that events are created for.
	 */
	final DroneSource context;

	/**
	 * Constructor for our event holder
	 *
	 * @param context The DroneSource that fires these events
	 */
	public EventHolder(final DroneSource context) {
		// The listener list starts empty. The context is fixed for every event created from this
		// holder.
		this.context = context;
	}
}
