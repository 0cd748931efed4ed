package app.drone;

import android.os.RemoteException;

/**
 * A marker on the map service's map.
 */
public interface PolylineNative extends MarkerNative {
	GeoPosition getPosition() throws RemoteException;
}
