/*
 * Runnable that logs the target SSID. When asked to start the drone, it resets the drone config,
 * requests the native callback, updates data validity, flags the surface for autoconnect and
 * finishes the start. Any exception is caught and logged.
 */
package app.drone;

import android.util.Log;

import daltezo.ARDrone.ARDroneDemo;

public final class WifiConnectRunnable implements Runnable {
    private ARDroneDemo demo;
    private String ssid;
    private boolean startDrone;
    private boolean firstStart;

    public WifiConnectRunnable(ARDroneDemo droneDemo, String ssidName, boolean startDrone, boolean firstStart) {
        this.demo = droneDemo;
        this.ssid = ssidName;
        this.startDrone = startDrone;
        this.firstStart = firstStart;
    }

    /**
     * Starts the drone only when startDrone is set; otherwise it just logs.
     */
    @Override
    public final void run() {
        try {
            Log.d("ARDrone Flight", "autoconnect to " + this.ssid);
            if (this.startDrone) {
                ARDroneDemo.resetDroneConfig();

                ARDroneDemo.requestNativeCallback();
                ARDroneDemo.updateDataValid();

                // autoConnect is set on the surface before the start is finished, and the finish
                // step receives firstStart.
                ARDroneDemo.getSurface().autoConnect = true;

                ARDroneDemo.finishDroneStartFor(this.demo, this.firstStart);
            }
        }
        catch (Exception e) {
            Log.e("ARDrone Flight", "Wifi autoconnect error");
        }

    }
}
