/*
 * Broadcast receiver that waits for the Wi-Fi network to reach CONNECTED on the expected SSID.
 * When it does, it unregisters the shared connect receiver, removes the pending connect task from
 * the demo's Wi-Fi handler and runs the demo's connect runnable. Any failure during the check is
 * caught and only logged.
 */
package app.drone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.util.Log;

import daltezo.ARDrone.ARDroneDemo;

public final class AutoConnectWifiReceiver extends BroadcastReceiver {
    private ARDroneDemo demo;
    private String ssid;

    public AutoConnectWifiReceiver(ARDroneDemo droneDemo, String ssidName) {
        this.demo = droneDemo;
        this.ssid = ssidName;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager connman = (ConnectivityManager) ARDroneDemo.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiInfo currentWifi = this.demo.wifiManager.getConnectionInfo();
            // A missing connection info is treated as an empty SSID.
            String currentSSID = currentWifi != null ? currentWifi.getSSID() : "";
            if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                // Matches case-insensitively when the expected name equals the current SSID as
                // reported, or the current SSID wrapped in double quotes.
                if (this.ssid.equalsIgnoreCase(currentSSID) || this.ssid.equalsIgnoreCase("\"" + currentSSID + "\"")) {
                    if (ARDroneDemo.wifiConnectReceiver != null) {
                        ARDroneDemo.getActivity().unregisterReceiver(ARDroneDemo.wifiConnectReceiver);
                        ARDroneDemo.wifiConnectReceiver = null;
                    }
                    // The pending task is removed before the connect runnable runs, so it cannot
                    // fire after a match.
                    ARDroneDemo.getWifiHandler(this.demo).removeCallbacks(ARDroneDemo.getWifiConnectTask(this.demo));
                    this.demo.runWifiTask(ARDroneDemo.getWifiConnectRunnable(this.demo));
                }
            }
        }
        catch (Exception e) {
            Log.e("ARDrone Flight", "Wifi connection state error");
        }
    }
}
