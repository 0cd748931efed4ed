/*
 * Turns bitmaps into native textures, one integer id per animation frame, with -1 marking a frame
 * that has no texture yet. loadFrames builds the frames from bitmaps returned by a reflected
 * method, and drawText builds a single frame from rendered text. drawFrame and setVisible then act
 * on those ids through the native calls. All of them share textureIds, nFrames, frameStep and
 * currentBounds. A frame must be loaded before it can be drawn, since drawFrame skips any id still
 * at -1.
 */
package daltezo.ARDrone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.lang.reflect.Method;

public class Sprite {

	// Texture holders
	private Rect currentBounds = new Rect();
	/**
	 * Set to true only after loadFrames finishes; volatile, so a thread polling it sees the write.
	 */
	public volatile boolean loaded;
	/**
	 * Allocated only while null, so the array length fixed by the first load or text draw stays in
	 * use.
	 */
	private int[] textureIds = null;
	private int nFrames = 1;
	private int frameStep = 1;
	private int frameIndex = 0;
	private boolean needsRedraw = false;
	public String text = "";
	
	public Sprite() {
		this.loaded = false;
	}

	/**
	 * Invokes func on res once per frame, copies each result onto a fresh ARGB_8888 bitmap and
	 * uploads its pixels, then adopts the given bounds as the draw rectangle.
	 */
	public final void loadFrames(Method func, ARDroneResources res, int step, int count, Rect bounds, Paint highlightPaint) {
		this.nFrames = count;
		this.frameStep = step;
		int nFrame, callVal = 0;
		Bitmap newBmp[] = new Bitmap[this.nFrames];
		
		// Inits
		if(this.textureIds == null) {
			this.textureIds = new int[nFrames];
			
			for (nFrame = 0; nFrame < nFrames; nFrame++) {
				this.textureIds[nFrame] = -1;
			}
		}
		
		int width, height;
		for (nFrame = 0; nFrame < nFrames; nFrame++) {
			try {
				newBmp[nFrame] = null;
				// callVal goes 0, step, 2*step and so on; with step 5 and count 3 the calls are
				// made with 0, 5 and 10, provided each earlier frame succeeded.
				Bitmap sourceBitmap = (Bitmap) func.invoke(res, callVal);
				width  = sourceBitmap.getWidth();
				height = sourceBitmap.getHeight();
				newBmp[nFrame] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas bmCanvas = new Canvas(newBmp[nFrame]);
				// Drawing through highlightPaint bakes that paint's effect into the pixels that
				// get uploaded.
				bmCanvas.drawBitmap(sourceBitmap, 0, 0, highlightPaint);
				// Passes the frame's current id, or -1 on the first load, and stores the id the
				// native side returns.
				this.textureIds[nFrame] = uploadBitmap(this.textureIds[nFrame], width, height, newBmp[nFrame]);
				callVal += step;
			} catch (Exception ex) {
				// A failed frame is logged and keeps its previous id, and the loop moves on to the
				// next frame.
				android.util.Log.e("ARDrone Flight Sprite", "Create failed", ex);
			}
		}
		
		this.currentBounds.left   = bounds.left;
		this.currentBounds.top    = bounds.top;
		this.currentBounds.bottom = bounds.bottom;
		this.currentBounds.right  = bounds.right;
		this.loaded = true;
	}
	
	public final void setBounds(Rect newRect) {
		this.currentBounds.left   = newRect.left;
		this.currentBounds.top    = newRect.top;
		this.currentBounds.bottom = newRect.bottom;
		this.currentBounds.right  = newRect.right;
	}

	/**
	 * Renders the text into a bitmap the size of canvasBounds, uploads it as frame 0 and draws it
	 * at those bounds.
	 */
	public final void drawText(String text, Rect canvasBounds, Paint paint, Paint highlight, Canvas mapCanvas) {
		try {
			int width = canvasBounds.width();
			int height = canvasBounds.height();
			
			this.nFrames = 1;
			this.frameStep = 1;
			
			// Inits
			if(this.textureIds == null) {
				this.textureIds = new int[nFrames];
				
				for (int nFrame = 0; nFrame <= 0; nFrame++) {
					this.textureIds[nFrame] = -1;
				}
			}
			
			// Only re-render the texture when the text has changed
			if(!text.contentEquals(this.text)) {
				Bitmap newBmp[] = new Bitmap[1];
				this.text = text;
				String dText = text.trim();
				Rect br = new Rect();
				paint.getTextBounds(dText, 0, dText.length(), br);
				int sx = br.right;
				int ox = br.left;
				int oy = br.bottom - br.top;
				// Centers the text vertically. With height 40, br.top -20 and br.bottom 4, the
				// text height is 24, so (40-24)/2 = 8, plus 4 gives 12. The baseline is then 40-12
				// = 28, and the glyphs span 8 to 32.
				oy = (height - oy) / 2;
				oy += br.bottom;
				
				newBmp[0] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas bmCanvas = new Canvas(newBmp[0]);
				bmCanvas.setDensity(mapCanvas.getDensity());
				// Copying density and matrix makes the text render under the same scaling as the
				// map canvas.
				bmCanvas.setMatrix(mapCanvas.getMatrix());
				// The highlight paint fills the whole bitmap as a background behind the text.
				bmCanvas.drawRect(0, 0, width, height, highlight);
				bmCanvas.drawText(dText, 0, height-oy, paint);
	
				this.textureIds[0] = uploadBitmap(this.textureIds[0], width, height, newBmp[0]);
			}
			
			this.currentBounds.left   = canvasBounds.left;
			this.currentBounds.top    = canvasBounds.top;
			this.currentBounds.bottom = canvasBounds.bottom;
			this.currentBounds.right  = canvasBounds.right;
			nativeDrawTexture(this.textureIds[0], this.currentBounds.left, this.currentBounds.top, this.currentBounds.width(), this.currentBounds.height());
			this.needsRedraw = false;
			
		} catch (Exception ex) {
			android.util.Log.e("ARDrone Flight Sprite", "DrawText failed", ex);
		}
	}
	
	final void drawFrame(int keyFrame) {
		int nFrame;
		try {
			// With frameStep 10, keyFrame 25 gives frameIndex 2. Frame 2 is drawn and the others
			// are hidden. An index at or past nFrames draws nothing.
			this.frameIndex = keyFrame / this.frameStep;
			for (nFrame = 0; nFrame < this.nFrames; nFrame++) {
				// Frames whose id is still -1 are neither drawn nor hidden.
				if (this.textureIds == null || this.textureIds[nFrame] == -1) {} else {
					if (nFrame == this.frameIndex) {
						nativeDrawTexture(textureIds[nFrame], this.currentBounds.left, this.currentBounds.top, this.currentBounds.width(), this.currentBounds.height());
					} else {
						nativeTextureVis(this.textureIds[nFrame], false);
					}
				}
			}
		} catch (Exception ex) {
			android.util.Log.e("ARDrone Flight Sprite", "Draw failed", ex);
		}
	}

	final void setVisible(Boolean show) {
		int nFrame;
		try {
			for (nFrame = 0; nFrame < this.nFrames; nFrame++) {
				if (this.textureIds == null) {} else {
					nativeTextureVis(this.textureIds[nFrame], show);
				}
			}
		} catch (Exception ex) {
			android.util.Log.e("ARDrone Flight Sprite", "Visible failed", ex);
		}
	}

	private static int uploadBitmap(int id, int tWide, int tHigh, android.graphics.Bitmap bitmap) {
		// Returns -1 for a zero size or a null bitmap without calling the native side.
		if (tWide == 0 || tHigh == 0 || bitmap == null) return -1;
		int bitmapArray[];

		int res = -1;
		try {
			bitmapArray = new int[bitmap.getWidth() * bitmap.getHeight()];
			// Packs pixels row by row as ARGB ints, with a stride equal to the bitmap width.
			bitmap.getPixels(bitmapArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			res = nativeUpdateTexture(id, bitmap.getWidth(), bitmap.getHeight(), bitmapArray);
		} catch (Exception ex) {
			android.util.Log.e("ARDrone Flight Sprite", "transferBitmap failed", ex);
		}
		
		return res;
	}

	private static native void nativeDrawTexture(int id, int x, int y, int w, int h);
	
	private static native void nativeTextureVis(int id, boolean show);
	
	private static native int nativeUpdateTexture(int id, int tWide, int tHigh, int[] bitmapArray);

}
