package app.drone;

import android.os.RemoteException;

/**
 * A shape on the map service's map (a ground image or a line).
 */
public interface IShape {
	void remove() throws RemoteException;

	/**
	 * Compares by the service's own objects, not the local proxies.
	 */
	boolean remoteEquals(IShape other) throws RemoteException;

	int remoteHashCode() throws RemoteException;
}
