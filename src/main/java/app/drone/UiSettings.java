package app.drone;

import android.os.RemoteException;

/**
 * The controls the map service draws over its map.
 */
public final class UiSettings {
	private final Remote remote;

	public UiSettings(Remote remote) {
		this.remote = remote;
	}

	public final void setZoomControlsEnabled(boolean enabled) {
		try {
			remote.setZoomControlsEnabled(enabled);
		} catch (RemoteException e) {
			// A failed remote call becomes an unchecked exception, so callers need not handle
			// RemoteException.
			throw new ApiException.ParcelOverreadException(e);
		}
	}

	/** The map service's side. */
	public interface Remote {
		void setZoomControlsEnabled(boolean enabled) throws RemoteException;
	}
}
