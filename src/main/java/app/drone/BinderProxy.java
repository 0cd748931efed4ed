package app.drone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The app's tile provider, as the map service calls it for a tile overlay's tiles.
 */
public interface BinderProxy extends IInterface {
	/** @return the tile as a PNG image, or null if there is none. */
	Tile getTile(int x, int y, int zoom) throws RemoteException;

	/** The app's side of the provider. */
	abstract class TileRendererBase extends Binder implements BinderProxy {
		static final String DESCRIPTOR = "app.drone.BinderProxy";

		protected TileRendererBase() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it within the
			// same process.
			attachInterface(this, DESCRIPTOR);
		}

		/** @return the provider of a binder of this process, or null. */
		public static BinderProxy asInterface(IBinder binder) {
			// Only a binder from this process gives a provider. A binder from another process
			// gives null, since no proxy is built here.
			return binder == null ? null : (BinderProxy) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
