/*
 * Turns touches on the host view into taps and double taps. A tap records its position and time,
 * then uses a fresh Timer to schedule a deferred call to each overlay's public onTap(GeoPoint,
 * HostView) method, found by reflection. A second tap close enough in space and time calls
 * zoomTo(1, 1) on the controller and cancels that timer, so the first tap's onTap calls don't run.
 */
package app.drone;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Timer;

public final class TouchHandler {
	private long downTime;
	private Point2D downPoint;
	private Timer tapTimer;
	private HostView mapView;
	public final MapController zoomController;
	public final ScaleGestureDetector scaleDetector;
	/**
	 * The slops and timeout come from the platform's ViewConfiguration; the slops are already
	 * scaled to screen density.
	 */
	private final float doubleTapSlop;
	public final float touchSlop;
	public final int doubleTapTimeout;
	public boolean ignoring;
	public boolean tapPending;
	public long lastTapTime;
	public int pointerId;
	/** Set while the touch drags or pinches the map; a tap that ends one is dropped. */
	public boolean moving;
	public Point2D lastPoint;
	public TouchHandler(Context context, HostView mapView) {
		this.mapView = mapView;
		this.zoomController = mapView.controller;
		ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
		this.touchSlop = viewConfiguration.getScaledTouchSlop();
		this.doubleTapSlop = viewConfiguration.getScaledDoubleTapSlop();
		this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
		this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener(mapView));
	}



	public final boolean handleTouch(MotionEvent event) {
		final int pointerIndex = event.findPointerIndex(this.pointerId);
		// The stored pointer id is used once by this call and then reset to -1.
		this.pointerId = -1;
		if(this.ignoring) {
			this.tapPending = false;
			return true;
		} else {
			try {
				boolean isDoubleTap;
				if (this.tapPending) {
					final double dx = Math.abs(event.getX(pointerIndex) - this.downPoint.x);
					final double dy = Math.abs(event.getY(pointerIndex) - this.downPoint.y);
					final long elapsed = event.getEventTime() - this.downTime;
					// Both axis distances must be under the slop and the time since the first tap
					// under the timeout: with slop 100 and timeout 300, a tap 5 px away after 200
					// ms counts.
					if (dx < this.doubleTapSlop && dy < this.doubleTapSlop && elapsed < this.doubleTapTimeout) {
						isDoubleTap = true;
					} else {
						isDoubleTap = false;
					}
					if (isDoubleTap) {
						this.tapPending = false;
						this.zoomController.zoomTo((byte) 1, 1f);
						// tapTimer is still the first tap's timer here, since a new one is made
						// only below.
						this.tapTimer.cancel();
						return true;
					}
				}
				this.tapPending = true;
				this.downPoint = new Point2D(event.getX(pointerIndex), event.getY(pointerIndex));
				this.downTime = event.getEventTime();

				GeoPoint tapPoint = mapView.projection.getPointFromScreen((int)event.getX(pointerIndex), (int)event.getY(pointerIndex));
				// One timer holds the deferred calls of all overlays, so a double tap cancels them all
				tapTimer = new Timer();
				// Overlays are visited from last to first; one without a public onTap of that
				// exact signature is skipped.
				for (int i = mapView.overlays.size() - 1; i >= 0; i--) {
					Overlay overlay = mapView.overlays.get(i);
					Method onTap = null;
					
					try
					{
						onTap = overlay.getClass().getMethod("onTap", GeoPoint.class, HostView.class );
					}
					catch (Exception ignored)
					{
					}
					
					if( onTap != null )
					{
						// Deferred so that a second tap within the double-tap timeout can cancel it
						// The extra 10 ms makes the call fire just after the double-tap window
						// closes.
						tapTimer.schedule( new TapInvokeTask( this, onTap, overlay, tapPoint, mapView ), doubleTapTimeout + 10 );

					}
				}
			} catch (Exception e) {
				Log.d("TouchEvent", "onTap exception");
				e.printStackTrace();
			}
			
			return true;
			
		}
	}
}
