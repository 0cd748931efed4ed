/*
 * Runnable whose run only calls the static ARDroneSurface.isDebugMode and discards the result.
 */
package app.drone;

import daltezo.ARDrone.ARDroneSurface;

public final class SurfaceRedrawTask implements Runnable
{
    @Override
    public final void run() {
        ARDroneSurface.isDebugMode();
    }

    private ARDroneSurface surface;

    public SurfaceRedrawTask(ARDroneSurface surface) {
        super();
        this.surface = surface;
    }
}
