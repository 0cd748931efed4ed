/*
 * Runs when a Wi-Fi autoconnect attempt times out. It shows a failure toast, drops the connect
 * receiver and the pending connect task, then retries with the SSID saved under ConnectedSSID.
 * With no saved SSID, or when told to skip it, it runs the demo's connect runnable instead. The
 * startDrone and firstStart flags are passed only to the retry.
 */
package app.drone;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import daltezo.ARDrone.ARDroneDemo;
import daltezo.ARDrone.R;

public final class WifiConnectTask implements Runnable {
    private ARDroneDemo demo;
    private boolean skipSavedSsid;
    private String targetSsid;
    private boolean startDrone;
    private boolean firstStart;

    public WifiConnectTask(ARDroneDemo droneDemo, boolean skipSavedSsid, String ssid, boolean startDrone, boolean firstStart) {
        this.demo = droneDemo;
        this.skipSavedSsid = skipSavedSsid;
        this.targetSsid = ssid;
        this.startDrone = startDrone;
        this.firstStart = firstStart;
    }

    @Override
    public final void run() {
        try {
            // Toast failures are ignored so the cleanup below still runs.
            Toast.makeText(ARDroneDemo.getActivity(), R.string.AutoWifiFailed, Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            // Ignored
        }

        try {
            // Drops the Wi-Fi connect receiver and cancels the pending connect task so neither
            // fires after the timeout.
            if (ARDroneDemo.wifiConnectReceiver != null) {
                ARDroneDemo.getActivity().unregisterReceiver(ARDroneDemo.wifiConnectReceiver);
                ARDroneDemo.wifiConnectReceiver = null;
            }
            ARDroneDemo.getWifiHandler(this.demo).removeCallbacks(ARDroneDemo.getWifiConnectTask(this.demo));

            // The saved-SSID retry returns early, so the generic path below is not taken.
            if (!this.skipSavedSsid) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ARDroneDemo.getActivity().getBaseContext());
                String fallback = prefs.getString("ConnectedSSID", null);
                if (fallback != null) {
                    // Bare names are wrapped in double quotes, so MyNet becomes "MyNet"; a value
                    // that already contains a quote anywhere is kept as it is.
                    if (!fallback.contains("\"")) {
                        fallback = "\"" + fallback + "\"";
                    }
                    Log.d("ARDrone Flight", "Timeout when trying to autoconnect to " + this.targetSsid + ". Trying " + fallback);
                    ARDroneDemo.connectToWifiFor(this.demo, fallback, this.startDrone, this.firstStart);
                    return;
                }
            }

            Log.d("ARDrone Flight", "Timeout when trying to autoconnect to " + this.targetSsid);
            // Without a retry, the demo's connect runnable runs; this task's startDrone and
            // firstStart are not passed to it.
            this.demo.runWifiTask(ARDroneDemo.getWifiConnectRunnable(this.demo));
        }
        catch (Exception e) {
            Log.e("ARDrone Flight", "Wifi autoconnect fallback error");
        }
    }
}
