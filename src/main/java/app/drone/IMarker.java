package app.drone;

import android.os.RemoteException;

/**
 * A marker on the map service's map.
 */
public interface IMarker extends IShape {
	/**
	 * The marker's position as the service holds it now.
	 */
	GeoPosition getPosition() throws RemoteException;
}
