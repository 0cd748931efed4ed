package app.drone;

import android.os.RemoteException;

/**
 * A tile overlay's tile provider as a TileSource: a failed call gives no tile.
 */
final class ListenerAdapter implements TileSource {
	private final MapTileLayer layer;

	ListenerAdapter(MapTileLayer layer) {
		this.layer = layer;
	}

	@Override
	public final Tile getTile(int x, int y, int zoom) {
		try {
			// A failed remote call gives null, which callers take as no tile.
			return layer.remoteDelegate.getTile(x, y, zoom);
		} catch (RemoteException e) {
			return null;
		}
	}
}
