/*
 * Applies a pinch gesture to the host view. Each step scales the view's transform around the view
 * centre and redraws it. At the end, the accumulated scale becomes a zoom change for the
 * controller.
 */
package app.drone;

import android.view.ScaleGestureDetector;

final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
	private final HostView mapView;
	private float scale;
	private float focusX;
	private float focusY;

	ScaleListener(HostView mapView) {
		this.mapView = mapView;
	}

	public final boolean onScale(ScaleGestureDetector detector) {
		final float scaleFactor = detector.getScaleFactor();
		this.scale *= scaleFactor;
		mapView.transform.postScale(scaleFactor, scaleFactor, this.focusX, this.focusY);
		HostView hostView = this.mapView;
		if (RenderUtil.isUiThread()) {
			hostView.invalidate();
		} else {
			hostView.postInvalidate();
		}
		return true;
	}

	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		this.scale = 1f;
		this.focusX = this.mapView.getWidth() >> 1;
		this.focusY = this.mapView.getHeight() >> 1;
		return true;
	}

	public final void onScaleEnd(ScaleGestureDetector detector) {
		// Rounded base-2 log of the total scale: 3.5 gives about 1.81, so zoom 2, and 0.5 gives
		// -1.
		final byte zoom = (byte) Math.round(Math.log(this.scale) / Math.log(2));
		mapView.controller.zoomTo(zoom, this.scale);
	}
}
