package app.drone;

/**
 * Adapter that delegates tile requests to a local TileRenderer.
 */
public final class RendererAdapter extends BinderProxy.TileRendererBase {
	private MapTileLayer layer;
	private TileRenderer renderer;

	/**
	 * @param mapLayer
	 *            the TileLayer to bind to.
	 * @param localRenderer
	 *            the local TileSource.
	 */
	public RendererAdapter(MapTileLayer mapLayer, TileRenderer localRenderer) {
		super();
		this.layer = mapLayer;
		this.renderer = localRenderer;
	}

	@Override
	public Tile getTile(int x, int y, int z) {
		// Every request goes straight to the local renderer; the layer is stored but not used
		// here.
		return this.renderer.getTile(x, y, z);
	}
}
