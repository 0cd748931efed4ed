package app.drone;

import android.os.RemoteException;

/**
 * Told by the map service where the user clicked its map.
 */
public interface MapClickListener {
	/**
	 * Called with the clicked position; may throw RemoteException as a remote call.
	 */
	void onMapClick(GeoPosition point) throws RemoteException;
}
