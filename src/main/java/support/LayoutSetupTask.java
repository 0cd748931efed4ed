package support;

import android.util.Log;

import daltezo.ARDrone.ARDroneSurface;
import daltezo.ARDrone.Sprite;

/**
 * Lays the HUD out from the layout file off the UI thread: loads the profile names, places every
 * item of assets/ARDroneLayout.xml and records the number of failed items for onDraw to report.
 * finishSetup waits while xmlParsing is set, so it is cleared whatever happens.
 */
public final class LayoutSetupTask implements Runnable {
    private ARDroneSurface surface;

    public LayoutSetupTask(ARDroneSurface surface) {
        this.surface = surface;
    }

    @Override
    public void run() {
        // Set first, so finishSetup waits until the layout is placed.
        ARDroneSurface.setXmlParsing(true);
        try {
            ARDroneSurface.loadProfiles(surface);
            // Shows the animation buttons when flight animations are bought
            ARDroneSurface.isAnimationEnabled(surface);
            // Text sprites are drawn again at the new size
            for (Sprite sprite : ARDroneSurface.getOverlaySprites(surface)) {
                // An empty text makes each text sprite render again at the new size.
                sprite.text = "";
            }
            ARDroneSurface.setLayoutError(ARDroneSurface.parseLayoutOf(surface));
        } catch (Exception e) {
            Log.e("ARDrone GameSurf", "Layout setup failed", e);
        } finally {
            // In finally, since finishSetup would otherwise wait forever after an error.
            ARDroneSurface.setXmlParsing(false);
        }
        // Drawing starts even after a failure, so onDraw can report the layout error.
        ARDroneSurface.setDrawEnabled(surface, true);
        surface.postInvalidate();
    }
}
