package app.drone;

import android.util.Log;

import daltezo.ARDrone.ARDroneDemo;

public final class WifiConnectRunnable implements Runnable {
    private ARDroneDemo demo;
    private String ssid;
    private boolean secureFlag;
    private boolean autoFlag;

    public WifiConnectRunnable(ARDroneDemo droneDemo, String ssidName, boolean secure, boolean auto) {
        this.demo = droneDemo;
        this.ssid = ssidName;
        this.secureFlag = secure;
        this.autoFlag = auto;
    }

    /**
     * Starts the drone only when secureFlag is set; otherwise it just logs.
     */
    @Override
    public final void run() {
        try {
            Log.d("ARDrone Flight", "autoconnect to " + this.ssid);
            if (this.secureFlag) {
                // Order: reset config, request the native callback and mark data valid before
                // flagging autoConnect and finishing start.
                ARDroneDemo.resetDroneConfig();

                ARDroneDemo.requestNativeCallback();
                ARDroneDemo.updateDataValid();

                ARDroneDemo.getSurface().autoConnect = true;

                ARDroneDemo.finishDroneStartFor(this.demo, this.autoFlag);
            }
        }
        catch (Exception e) {
            Log.e("ARDrone Flight", "Wifi autoconnect error");
        }

    }
}
