/*
 * Subclasses Canvas and forwards every overridden matrix, clip, save and draw call to the canvas
 * held in the public field canvas. That field must be set before any forwarded call. Calls not
 * overridden here act on the base Canvas's own state, not on the wrapped canvas. Save counts,
 * matrix and clip therefore all belong to the wrapped canvas.
 */
package app.drone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A canvas that forwards its matrix, clip and draw calls to the canvas in {@link #canvas}, so a
 * caller can hand the real canvas on under a separate object.
 */
public class CanvasTransform extends Canvas {
	/**
	 * Null until assigned; every forwarding method except isHardwareAccelerated throws
	 * NullPointerException while it is null. It can be swapped between draws, after which the
	 * matrix and clip are those of the new canvas.
	 */
	public Canvas canvas;

	@Override
	public boolean isHardwareAccelerated() {
		// Canvas's own constructor asks this before any canvas is set.
		return canvas != null && canvas.isHardwareAccelerated();
	}

	@Override
	public int getWidth() {
		return canvas.getWidth();
	}

	@Override
	public int getHeight() {
		return canvas.getHeight();
	}

	/**
	 * The counts come from the wrapped canvas, so they match restoreToCount here, since that
	 * restores the same stack.
	 */
	@Override
	public int save() {
		return canvas.save();
	}

	@Override
	public int save(int saveFlags) {
		return canvas.save(saveFlags);
	}

	/**
	 * Layers are pushed on the wrapped canvas's stack, and restore here pops that same stack.
	 */
	@Override
	public int saveLayer(RectF bounds, Paint paint) {
		return canvas.saveLayer(bounds, paint);
	}

	@Override
	public int saveLayerAlpha(RectF bounds, int alpha) {
		return canvas.saveLayerAlpha(bounds, alpha);
	}

	@Override
	public void restore() {
		canvas.restore();
	}

	@Override
	public int getSaveCount() {
		return canvas.getSaveCount();
	}

	@Override
	public void restoreToCount(int saveCount) {
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Matrix changes stay on the wrapped canvas, so they also affect later drawing by code that
	 * holds that canvas directly.
	 */
	@Override
	public void translate(float dx, float dy) {
		canvas.translate(dx, dy);
	}

	@Override
	public void scale(float sx, float sy) {
		canvas.scale(sx, sy);
	}

	@Override
	public void rotate(float degrees) {
		canvas.rotate(degrees);
	}

	@Override
	public void skew(float sx, float sy) {
		canvas.skew(sx, sy);
	}

	@Override
	public void concat(Matrix matrix) {
		canvas.concat(matrix);
	}

	/**
	 * Replaces the wrapped canvas's whole matrix, dropping any translate, scale or rotate applied
	 * before it.
	 */
	@Override
	public void setMatrix(Matrix matrix) {
		canvas.setMatrix(matrix);
	}

	@Override
	public void getMatrix(Matrix ctm) {
		canvas.getMatrix(ctm);
	}

	/**
	 * Each clip narrows the wrapped canvas's clip, and the result tells whether anything drawable
	 * remains.
	 */
	@Override
	public boolean clipRect(Rect rect) {
		return canvas.clipRect(rect);
	}

	@Override
	public boolean clipRect(RectF rect) {
		return canvas.clipRect(rect);
	}

	@Override
	public boolean clipRect(float left, float top, float right, float bottom) {
		return canvas.clipRect(left, top, right, bottom);
	}

	@Override
	public boolean clipRect(int left, int top, int right, int bottom) {
		return canvas.clipRect(left, top, right, bottom);
	}

	/**
	 * The Region.Op decides how the rectangle combines with the current clip, for example
	 * INTERSECT or DIFFERENCE.
	 */
	@Override
	public boolean clipRect(float left, float top, float right, float bottom, Region.Op op) {
		return canvas.clipRect(left, top, right, bottom, op);
	}

	@Override
	public boolean clipPath(Path path) {
		return canvas.clipPath(path);
	}

	/**
	 * The bounds are in local coordinates, through the wrapped canvas's current matrix; the result
	 * is false when the clip is empty.
	 */
	@Override
	public boolean getClipBounds(Rect bounds) {
		return canvas.getClipBounds(bounds);
	}

	/**
	 * A true result means the area surely lies outside the clip, so a caller may skip drawing it.
	 */
	@Override
	public boolean quickReject(RectF rect) {
		return canvas.quickReject(rect);
	}

	@Override
	public boolean quickReject(float left, float top, float right, float bottom) {
		return canvas.quickReject(left, top, right, bottom);
	}

	@Override
	public void drawColor(int color) {
		canvas.drawColor(color);
	}

	/**
	 * With a PorterDuff mode such as CLEAR, this can erase the clip area instead of painting over
	 * it.
	 */
	@Override
	public void drawColor(int color, PorterDuff.Mode mode) {
		canvas.drawColor(color, mode);
	}

	@Override
	public void drawPaint(Paint paint) {
		canvas.drawPaint(paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		canvas.drawBitmap(bitmap, left, top, paint);
	}

	/**
	 * This matrix moves only this bitmap and applies on top of the canvas matrix.
	 */
	@Override
	public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	@Override
	public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	/**
	 * points holds line ends as x,y pairs, four floats per line; for example, 8 floats draw two
	 * lines.
	 */
	@Override
	public void drawLines(float[] points, Paint paint) {
		canvas.drawLines(points, paint);
	}

	@Override
	public void drawCircle(float cx, float cy, float radius, Paint paint) {
		canvas.drawCircle(cx, cy, radius, paint);
	}

	@Override
	public void drawOval(RectF oval, Paint paint) {
		canvas.drawOval(oval, paint);
	}

	@Override
	public void drawRect(Rect rect, Paint paint) {
		canvas.drawRect(rect, paint);
	}

	@Override
	public void drawRect(RectF rect, Paint paint) {
		canvas.drawRect(rect, paint);
	}

	@Override
	public void drawRect(float left, float top, float right, float bottom, Paint paint) {
		canvas.drawRect(left, top, right, bottom, paint);
	}

	@Override
	public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
		canvas.drawRoundRect(rect, rx, ry, paint);
	}

	@Override
	public void drawPath(Path path, Paint paint) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void drawText(String text, float x, float y, Paint paint) {
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * Draws the characters from start up to end, exclusive; for example, 0 and 3 draw the first
	 * three.
	 */
	@Override
	public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
		canvas.drawText(text, start, end, x, y, paint);
	}
}
