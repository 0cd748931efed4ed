/*
 * Runnable that animates the shared map camera to the tracked position at zoom 19, using the given
 * heading as the bearing. Any failure, including the wrapped RemoteException, is caught and only
 * logged, so run never throws.
 */
package app.drone;

import android.os.RemoteException;
import android.util.Log;

final class NewHeadingTask implements Runnable {
    private TrackState host;
    private float heading;

    NewHeadingTask(final TrackState state, float newHeading) {
        this.host = state;
        this.heading = newHeading;
    }

    @Override
    public final void run() {
        try {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.position = this.host.position;
            // Tilt stays at the builder's default; only position, zoom and bearing are set.
            builder.zoom = 19.0F;
            builder.bearing = this.heading;
            MapFacade map = TrackState.mapFacade;

            CameraPosition position = new CameraPosition(builder.position, builder.zoom, builder.tilt, builder.bearing);
            DelegateHolder camera = ParcelHelper.MapUtils.toCameraUpdate(position);

            try {
                map.delegate.animateCamera(camera.delegate);
            }
            catch (RemoteException e) {
                // The remote failure is rethrown wrapped, then caught by the outer handler below.
                throw new ApiException.ParcelOverreadException(e);
            }
        }
        catch (Exception e) {
            Log.e("ARDroneMap", "NewHeading thread failed");
        }
    }
}
