/*
 * Wraps a remote marker handle so that position, equality and hashing are each answered by the
 * remote side; any RemoteException is rethrown unchecked as ApiException.ParcelOverreadException.
 */
package app.drone;

import android.os.RemoteException;

/**
 * A marker on the map service's map; equal to another for the same remote marker.
 */
public final class Marker {
	public final IMarker remote;

	public Marker(IMarker remote) {
		this.remote = remote;
	}

	public final GeoPosition getPosition() {
		try {
			return remote.getPosition();
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof Marker)) {
			return false;
		}
		try {
			// Equality is decided remotely, so hashCode also comes from the remote side to stay
			// consistent with it.
			return remote.remoteEquals(((Marker) o).remote);
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}

	@Override
	public final int hashCode() {
		try {
			return remote.remoteHashCode();
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}
}
