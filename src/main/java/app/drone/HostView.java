package app.drone;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The offline map view: the map of a map file (TileWorker) with the overlays (MapState) drawn
 * over it, each rendered on its own thread. A drag moves the map, a pinch or a double tap zooms,
 * and a single tap goes to the overlays.
 */
public final class HostView extends View {
	/** Plain land colour where no map is drawn. */
	static final int BACKGROUND = 0xFFF2EFE9;

	/** Overlays in drawing order; code that walks the list holds its monitor. */
	public final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	public final MapController controller;
	public final MapState mapState;
	/** Pinch preview applied to the drawn map until the zoom level changes. */
	public final Matrix transform = new Matrix();
	public final MapProjection projection;
	public final TouchHandler touchHandler;
	private final TileWorker tiles;
	private final Matrix drawMatrix = new Matrix();
	private float lastX;
	private float lastY;
	private boolean pinching;

	public HostView(Activity activity) {
		super(activity);
		controller = new MapController(this);
		projection = new MapProjection(this);
		mapState = new MapState(this);
		touchHandler = new TouchHandler(activity, this);
		tiles = new TileWorker(this, activity);
	}

	/**
	 * Shows the map of the file, centred on its start position.
	 */
	public void setMapFile(File file) {
		MapInfo info = tiles.setMapFile(file);
		if (info != null) {
			// Without a start position, the map is centred on its bounding box. If setMapFile
			// gives null, the centre is left unchanged, but the view is still redrawn.
			controller.setCenter(info.startPosition != null ? info.startPosition : info.boundingBox.getCenter());
		}
		redraw();
	}

	/**
	 * The view draws no zoom buttons of its own; it zooms by pinch and double tap.
	 */
	public void setBuiltInZoomControls(boolean enabled) {
	}

	/**
	 * Draws the map and its overlays again, on the map's own threads.
	 */
	public void redraw() {
		// The flag is set before the notify, so a drawing thread woken here sees it. Java allows
		// notify() only while holding the object's monitor.
		tiles.needsRedraw = true;
		synchronized (tiles) {
			tiles.notify();
		}
		mapState.needsRedraw = true;
		synchronized (mapState) {
			mapState.notify();
		}
		// postInvalidate() may be called from any thread, so redraw() is not tied to the UI
		// thread.
		postInvalidate();
	}

	/**
	 * Pauses (false) or resumes (true) the drawing threads.
	 */
	public void setActive(boolean active) {
		tiles.setActive(active);
		mapState.setActive(active);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This is flagged before the redraw below wakes the overlay thread.
		mapState.needsResize = true;
		// The drawing threads start once the view has a size to draw at.
		tiles.start();
		mapState.start();
		redraw();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		tiles.draw(canvas, transform);
		// frontBitmap and its transform are read under the lock of mapState.transform. A recycled
		// bitmap is skipped, because drawing one throws.
		synchronized (mapState.transform) {
			if (mapState.frontBitmap != null && !mapState.frontBitmap.isRecycled()) {
				drawMatrix.set(mapState.transform);
				// The overlay's own transform is applied first, then the pinch preview on top of
				// it, matching the map drawn above.
				drawMatrix.postConcat(transform);
				canvas.drawBitmap(mapState.frontBitmap, drawMatrix, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event, including those the switch ignores, so it can track
		// a pinch from its second pointer.
		touchHandler.scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			touchHandler.moving = false;
			pinching = false;
			touchHandler.pointerId = event.getPointerId(0);
			// If the handler returns false, Android sends no more events of this gesture to the
			// view.
			return touchHandler.handleTouch(event);
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch is neither a tap nor a drag.
			touchHandler.moving = true;
			pinching = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once a second finger has gone down, moves never pan until the next ACTION_DOWN.
			if (!pinching) {
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				// A drag starts only when the finger passes touchSlop on either axis. After that,
				// every move pans.
				if (touchHandler.moving || Math.abs(dx) > touchHandler.touchSlop
						|| Math.abs(dy) > touchHandler.touchSlop) {
					touchHandler.moving = true;
					// The last point moves only while panning, so movement below the slop adds up
					// from the down point.
					lastX = event.getX();
					lastY = event.getY();
					// The centre becomes the point under the screen centre shifted against the
					// finger. With width 400 and dx 10, the new centre is the point at x 190, so
					// the map follows the finger.
					controller.setCenter(projection.getPointFromScreen((int) (getWidth() / 2 - dx),
							(int) (getHeight() / 2 - dy)));
				}
			}
			return true;
		default:
			return true;
		}
	}
}
