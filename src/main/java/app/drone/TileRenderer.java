package app.drone;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Tile source that fills a bitmap from the local tile store and returns it
 * as a PNG tile.
 */
public final class TileRenderer implements TileSource {

	DrawContext tileStore = null;
	TileRequestBuilder requestBuilder = null;
	TileKey tileKey = null;
	TileDebugSettings debugSettings = null;
	File mapFile = null;
	private ParcelHelper.MapUtils mapUtils = null;
	private Activity activity;

	static {
		RenderStyle defaultStyle = RenderStyle.OSMARENDER;
	}

	/**
	 * @param activity
	 *            Context object for resource-management
	 */
	public TileRenderer(final Activity activity) {
		// save the context for asset access later
		this.activity = activity;
	}

	/**
	 * Synchronized so only one tile is rendered at a time through this renderer.
	 */
	@Override
	public synchronized Tile getTile(final int x, final int y, final int z) {
		// get the jobTile
		final TileCoordinate tile = new TileCoordinate(x, y, (byte) z);

		CacheKey job = new CacheKey(tile, mapFile, tileKey,
				debugSettings);

		// Tiles are always 256 by 256 pixels; a new bitmap is made per request.
		final Bitmap bitmap = Bitmap.createBitmap(MapUtils.TILE_SIZE, MapUtils.TILE_SIZE,
				Bitmap.Config.RGB_565);

		// Returns null when the store cannot fill the bitmap, so callers must treat null as no
		// tile.
		if (tileStore.render(job, bitmap)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless; the quality value 100 is ignored for that format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] b = baos.toByteArray();
			return new Tile(MapUtils.TILE_SIZE, MapUtils.TILE_SIZE, b);
		} else {
			return null;
		}
	}

	final class AssetThemeSource implements RenderThemeSource {

		@Override
		/** {@inheritDoc} */
		public InputStream openStream() {
			// use the asset library
			AssetManager am = activity.getResources().getAssets();
			InputStream is = null;
			// A failed open returns null rather than throwing; callers must check it.
			try {
				is = am.open("osmarender.xml");
			} catch (Exception e) {

			}
			// do the actual openning
			return is;
		}

		@Override
		/** {@inheritDoc} */
		public String getPathPrefix() {
			return "/assets/";
		}

	}
}
