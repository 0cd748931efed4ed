package app.drone;

import android.os.RemoteException;

/**
 * A tile overlay on the map service's map.
 */
public interface ITileOverlay {
	/**
	 * Takes the overlay and its tiles off the map.
	 */
	void remove() throws RemoteException;
}
