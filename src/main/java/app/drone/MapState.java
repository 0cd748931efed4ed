/*
 * Double-buffered map renderer driven by the TileLayer base. When flagged, renderFrame sizes two
 * ARGB bitmaps to the host view, draws every overlay into the back bitmap, swaps it to the front
 * and asks the view to redraw. It also builds a transform from the viewport used for drawing to
 * the viewport the controller holds afterwards, so movement during the draw can be compensated. A
 * read/write lock guards bitmap replacement, and the transform update and swap run while holding
 * the transform's monitor.
 */
package app.drone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MapState extends TileLayer {
	
	  private static final String tag = MapState.class.getSimpleName();

	  private final HostView view;

	  /**
	   * needsResize starts true so the first frame allocates buffers. isDirty reports either flag.
	   */
	  public boolean needsResize;
	  public boolean needsRedraw;

	  public final Matrix transform;

	  private int bufferWidth;
	  private int bufferHeight;
	  private int diagonal;

	  public Bitmap frontBitmap;
	  private Bitmap backBitmap;

	  private Canvas canvas;

 	  private final ReentrantReadWriteLock bitmapLock = new ReentrantReadWriteLock();

	  public MapState(HostView view) {
		    this.view = view;
		    this.transform = new Matrix();
		    needsResize = true;
		}
	  /**
	   * Returns true only when the bitmaps were reallocated. A zero-size view returns false with
	   * needsResize still set, so a later frame retries. An unchanged size clears both flags and
	   * returns false. A changed size whose rounded diagonal matches the old one keeps the
	   * bitmaps, sets needsRedraw and also returns false.
	   */
	  private boolean resizeBuffers() {
		    bitmapLock.writeLock().lock();
		    try {
		      if (!needsResize) {
		        return true;
		      }
		      final int w = view.getWidth();
		      final int h = view.getHeight();
		      if (w > 0 && h > 0) {
		        if (bufferWidth == w && bufferHeight == h) {
		        	needsResize = false;
		        	needsRedraw = false;
		        } else {
		          // A 3x4 view gives ceil(5.0) = 5. New bitmaps are made only when this integer
		          // changes.
		          int diag = (int) (Math.ceil(Math.hypot(view.getWidth(), view.getHeight())));
		          if (diag != diagonal) {
		            diagonal = diag;
		            recycleBitmaps();
		            bufferWidth = w;
		            bufferHeight = h;		            
		            frontBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		            backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);		            
		          	needsResize = false;
		        	needsRedraw = true;
		            return true;
		          }
		          needsResize = false;
		          needsRedraw = true;
		        }
		      }
		      return false;
		    } finally {
		      bitmapLock.writeLock().unlock();
		    }
		  }
		  private void recycleBitmaps() {
		    if (frontBitmap != null) {
		      frontBitmap.recycle();
		      frontBitmap = null;
		    }
		    if (backBitmap != null) {
		      backBitmap.recycle();
		      backBitmap = null;
		    }
		    // The canvas is dropped along with the bitmaps and recreated on the next redraw.
		    canvas = null;
		  }

		  @Override
		  protected final void release() {
		    recycleBitmaps();
		  }

		  @Override
		  protected final void renderFrame() {
		    if (resizeBuffers()) {
			      bitmapLock.readLock().lock();
			      try {
			    	// Clearing the flag before drawing means a redraw requested during the draw
			    	// survives for the next pass.
			    	if(needsRedraw){
			    		needsRedraw = false;
				        if (canvas == null) {
				          canvas = new Canvas();
				        }
				        backBitmap.eraseColor(Color.TRANSPARENT);
				        canvas.setBitmap(backBitmap);
				        // The viewport is read before drawing so it can be compared with the
				        // viewport read after drawing.
				        TileViewport oldViewport = view.controller.getViewport();
				        GeoBoundingBox oldbox = view.controller.getBounds();
				        List<Overlay> overlays = view.overlays;
				        synchronized (overlays) {
				          for (Overlay overlay : overlays) {
				            overlay.draw(oldbox, oldViewport.zoomLevel, canvas);
				          }
				        }
				        TileViewport newViewport = view.controller.getViewport();
				        synchronized (transform) {
				          Point oldPosition = MapProjection.toPixels(oldViewport.center, oldViewport.zoomLevel);
				          // Both centres are projected at the old zoom, so the translation is in
				          // the drawn bitmap's pixels.
				          Point newPosition = MapProjection.toPixels(newViewport.center, oldViewport.zoomLevel);
				        
				          float oldscale = 1.0f;
				          // The scale is 2 raised to the zoom difference, e.g. drawn at 12 and now
				          // at 13 gives 2.0.
				          float newscale = (float) Math.pow(2.0, newViewport.zoomLevel - oldViewport.zoomLevel);
				          // use the dimensions of the canvas for the pivot of the image
				          int pivotX = canvas.getWidth() / 2;
				          int pivotY = canvas.getHeight() / 2;
				          transform.reset();
				          // The translation is applied first and then the scale about the canvas
				          // centre, so the old centre moves onto the new one before zooming.
				          transform.postTranslate(oldPosition.x  - newPosition.x, oldPosition.y  - newPosition.y);
				          transform.postScale(oldscale * newscale, oldscale * newscale, pivotX, pivotY);
				          Bitmap temp = frontBitmap;
				          frontBitmap = backBitmap;
				          backBitmap = temp;
				        }
		    			// postInvalidate queues the view redraw on the UI thread and can be called
		    			// from any thread.
		    			view.postInvalidate();
			    	}
			      } finally {
			        bitmapLock.readLock().unlock();
			      }
		    }
		  }

		  @Override
		  protected final String getTag() {
		    return tag;
		  }

		  @Override
		  protected final ThreadPriority getPriority() {
		    return ThreadPriority.BELOW_NORMAL;
		  }

		  @Override
		  protected final boolean isDirty() {
		    return needsResize || needsRedraw;
		  }


	

}
