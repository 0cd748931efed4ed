package app.drone;

import android.os.RemoteException;

/**
 * Told by the map service of a marker the user clicked or dragged.
 *
 * @return whether the event was handled
 */
public interface MapListeners {
	boolean onMarkerEvent(IMarker marker) throws RemoteException;

	/**
	 * This is the base class of the click and drag relays below.
	 */
	abstract class Listener implements MapListeners {
	}
}
