package app.drone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

/**
 * The map layer of a map view: renders the tiles the view shows from its map file with the
 * vector renderer (DrawContext and the asset theme osmarender.xml), one 256-pixel tile at a time,
 * into a frame the size of the view. Rendered tiles are kept in a cache; a frame is made again
 * only when the view's position, zoom level or size changed.
 */
final class TileWorker extends TileLayer {
	private static final String TAG = "TileWorker";
	private static final int TILE_SIZE = MapUtils.TILE_SIZE;

	private final HostView view;
	private final TileRequestBuilder requestBuilder = new TileRequestBuilder();
	private final DrawContext drawContext = new DrawContext(requestBuilder);
	private final TileKey tileKey;
	private final TileDebugSettings debugSettings = new TileDebugSettings(false, false, false);
	/**
	 * Holds at most 20 rendered tiles.
	 */
	private final BitmapLruCache cache = new BitmapLruCache(20);
	/**
	 * One scratch bitmap of a single tile, reused for every tile rendered.
	 */
	private final Bitmap tileBitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.RGB_565);
	private final Canvas canvas = new Canvas();
	private final Matrix drawMatrix = new Matrix();
	private File mapFile;
	private Bitmap frontBitmap;
	private Bitmap backBitmap;
	/** Position the front frame shows, null before the first frame. */
	private TileViewport frameViewport;
	volatile boolean needsRedraw;

	TileWorker(HostView view, final Context context) {
		this.view = view;
		tileKey = new TileKey(new RenderThemeSource() {
			@Override
			public InputStream openStream() {
				try {
					// A missing or unreadable theme gives a null stream.
					return context.getAssets().open("osmarender.xml");
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public String getPathPrefix() {
				return "/assets/";
			}
		}, 1.0F);
	}

	/**
	 * Opens the map file.
	 *
	 * @return the header of the map, or null if the file cannot be opened.
	 */
	synchronized MapInfo setMapFile(File file) {
		mapFile = file;
		// Dropping the frame's position stops draw until a new frame is made, and makes the next
		// renderFrame render.
		frameViewport = null;
		return requestBuilder.setMapFile(file) ? requestBuilder.database.mapInfo : null;
	}

	/**
	 * Draws the last frame, moved and scaled to the view's current position and zoom level.
	 */
	synchronized void draw(Canvas target, Matrix transform) {
		if (frontBitmap == null || frameViewport == null) {
			return;
		}
		TileViewport viewport = view.controller.getViewport();
		// The frame is shifted by the offset between the centres, then scaled about the view's
		// centre.
		byte zoom = frameViewport.zoomLevel;
		// the offset between the two centres, in pixels of the frame's zoom level
		float dx = (float) (MapUtils.longitudeToX(frameViewport.center.longitude, zoom)
				- MapUtils.longitudeToX(viewport.center.longitude, zoom));
		float dy = (float) (MapUtils.latitudeToY(frameViewport.center.latitude, zoom)
				- MapUtils.latitudeToY(viewport.center.latitude, zoom));
		// Zoom 10 shown at 12 scales by 4; shown at 9, by 0.5.
		float scale = (float) Math.pow(2, viewport.zoomLevel - zoom);
		drawMatrix.setTranslate(dx, dy);
		drawMatrix.postScale(scale, scale, view.getWidth() / 2f, view.getHeight() / 2f);
		// The caller's transform is applied last, after the shift and scale.
		drawMatrix.postConcat(transform);
		target.drawBitmap(frontBitmap, drawMatrix, null);
	}

	@Override
	protected void renderFrame() {
		// Cleared before rendering, so a request during the frame sets it again and gets another
		// frame.
		needsRedraw = false;
		TileViewport viewport = view.controller.getViewport();
		int width = view.getWidth();
		int height = view.getHeight();
		// Nothing is rendered before the view has a size or a map file, or when the front frame
		// already shows this view.
		if (width <= 0 || height <= 0 || mapFile == null || sameFrame(viewport, width, height)) {
			return;
		}
		if (backBitmap == null || backBitmap.getWidth() != width || backBitmap.getHeight() != height) {
			// The back frame is made again only when the view's size changes.
			backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		byte zoom = viewport.zoomLevel;
		// left and top are the view's top-left in world pixels: centre x 1000 and width 480 give
		// left 760.
		double left = MapUtils.longitudeToX(viewport.center.longitude, zoom) - width / 2.0;
		double top = MapUtils.latitudeToY(viewport.center.latitude, zoom) - height / 2.0;
		// Tiles run from 0 to 2^zoom - 1: zoom 3 gives 7.
		long lastTile = (1L << zoom) - 1;
		canvas.setBitmap(backBitmap);
		canvas.drawColor(HostView.BACKGROUND);
		// Tiles outside the world are skipped and leave the background: left -100 floors to -1 and
		// is clamped to 0.
		for (long y = Math.max(0, (long) Math.floor(top / TILE_SIZE)); y <= Math.min(lastTile,
				(long) Math.floor((top + height) / TILE_SIZE)); y++) {
			for (long x = Math.max(0, (long) Math.floor(left / TILE_SIZE)); x <= Math.min(lastTile,
					(long) Math.floor((left + width) / TILE_SIZE)); x++) {
				CacheKey key = new CacheKey(new TileCoordinate(x, y, zoom), mapFile, tileKey, debugSettings);
				Bitmap tile = cache.get(key);
				if (tile == null) {
					// A tile that fails is left out and logged; the next frame tries it again.
					try {
						if (!drawContext.render(key, tileBitmap)) {
							Log.e(TAG, "Failed to render tile " + x + "/" + y + "/" + zoom);
							continue;
						}
						tile = tileBitmap;
						cache.put(key, tileBitmap);
					} catch (RuntimeException e) {
						Log.e(TAG, "Failed to render tile " + x + "/" + y + "/" + zoom + ": " + e);
						// If rendering succeeded but caching threw, the tile is still drawn.
						if (tile == null) {
							continue;
						}
					}
				}
				// A tile is drawn at its offset from the view's corner: x = 3 with left 760 lands
				// at 8.
				canvas.drawBitmap(tile, (float) (x * TILE_SIZE - left), (float) (y * TILE_SIZE - top), null);
			}
		}
		// The frames are swapped and the position set under the lock, so draw always sees a
		// matching pair.
		synchronized (this) {
			Bitmap front = frontBitmap;
			frontBitmap = backBitmap;
			backBitmap = front;
			frameViewport = viewport;
		}
		// The view draws the new frame on its own thread.
		view.postInvalidate();
	}

	private synchronized boolean sameFrame(TileViewport viewport, int width, int height) {
		// Compared with the front frame, the one draw shows.
		return frameViewport != null && frontBitmap.getWidth() == width && frontBitmap.getHeight() == height
				&& frameViewport.zoomLevel == viewport.zoomLevel && frameViewport.center.equals(viewport.center);
	}

	@Override
	protected void release() {
		// Runs on the worker thread as it ends: drops the tiles and closes the map file.
		cache.clear();
		requestBuilder.reset();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected ThreadPriority getPriority() {
		return ThreadPriority.BELOW_NORMAL;
	}

	@Override
	protected boolean isDirty() {
		return needsRedraw;
	}
}
