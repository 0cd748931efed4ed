/*
 * Watches connectivity broadcasts during a firmware update connection attempt. Once wifi reports
 * CONNECTED to the wanted SSID, it stops listening, cancels the pending timeout and runs the retry
 * task on the main thread. Broadcasts for any other network or state are ignored.
 */
package app.drone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import daltezo.ARDrone.FirmwareUpdate;

public final class FirmwareWifiReceiver extends BroadcastReceiver {
	private FirmwareUpdate firmwareUpdate;
	private String ssid;
	private WifiManager wifiManager;
	
	public FirmwareWifiReceiver(FirmwareUpdate fUpdate, WifiManager wManager, String newSsid) {
		this.firmwareUpdate = fUpdate;
		this.wifiManager = wManager;
		this.ssid = newSsid;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	     try{
		     // The connectivity service comes from the FirmwareUpdate, not from the context passed
		     // to onReceive.
		     ConnectivityManager connManager = (ConnectivityManager)firmwareUpdate.getSystemService(Context.CONNECTIVITY_SERVICE);
		     NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		     String wifiSsid="";
		     WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		     // getConnectionInfo may return null, and then the SSID comparison below cannot
		     // succeed for a non-empty target.
		     if(connectionInfo != null){
			     wifiSsid = connectionInfo.getSSID();
		     }
		     
		     // Both forms are tried so a target stored in quotes matches a reported SSID with or
		     // without them: target "Drone" in quotes matches reported Drone through the second
		     // comparison.
		     if(wifi.getState().equals(NetworkInfo.State.CONNECTED) && (ssid.equalsIgnoreCase(wifiSsid) || ssid.equalsIgnoreCase("\"" + wifiSsid+ "\""))){
		     	// connected
		     	//Stop checking for wifi connection
		     	if(FirmwareUpdate.getWifiStateReceiver(firmwareUpdate) != null){
		     		firmwareUpdate.unregisterReceiver(FirmwareUpdate.getWifiStateReceiver(firmwareUpdate));
		     		FirmwareUpdate.clearWifiStateReceiver(firmwareUpdate);
		     	}
		
		     	//Remove pending timeout task from queue
		     	FirmwareUpdate.getTimeoutHandler(firmwareUpdate).removeCallbacks(FirmwareUpdate.getTimeoutTask(firmwareUpdate));
		
		     	//Run the retry task
		     	firmwareUpdate.runOnMainThread(FirmwareUpdate.getRetryTask(firmwareUpdate));
		     }
	     }
	     catch(Exception ex){
	    	 // Errors here, including a null wifi NetworkInfo, are logged and otherwise ignored.
	    	 Log.e("ARDrone Flight", "Wifi connection state error");
	     }
	}
}
