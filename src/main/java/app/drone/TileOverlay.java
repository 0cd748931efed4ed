/*
 * Wraps a remote tile overlay handle; remove() forwards to it and rethrows any RemoteException as
 * an unchecked ApiException.ParcelOverreadException.
 */
package app.drone;

import android.os.RemoteException;

public final class TileOverlay {
	public final ITileOverlay remote;

	public TileOverlay(ITileOverlay remote) {
		this.remote = remote;
	}

	public final void remove() {
		try {
			remote.remove();
		} catch (RemoteException e) {
			throw new ApiException.ParcelOverreadException(e);
		}
	}
}
