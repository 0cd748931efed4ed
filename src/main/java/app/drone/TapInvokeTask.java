/*
 * Runs as a TimerTask, invoking a stored reflective method on an overlay with the tap point and
 * view as arguments, so the tap callback runs later on the timer's thread. Any exception from the
 * invocation is logged and dropped.
 */
package app.drone;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.TimerTask;

final class TapInvokeTask extends TimerTask {
    private TouchHandler host;
    private Method method;
    private Overlay receiver;
    private GeoPoint tapPoint;
    private HostView mapView;

    TapInvokeTask(TouchHandler host, Method method, Overlay receiver, GeoPoint tapPoint,
            HostView mapView) {
        this.host = host;
        this.method = method;
        this.receiver = receiver;
        this.tapPoint = tapPoint;
        this.mapView = mapView;
    }

    @Override
    public final void run() {
        try {
            method.invoke(receiver, new Object[] { tapPoint, mapView });
        } catch (final Exception e) {
            Log.d("TouchEvent", "onTap invoke failed");
        }
    }
}
