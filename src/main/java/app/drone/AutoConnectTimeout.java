/*
 * Handles the end of an auto-connect wait in a firmware update screen. It stops listening for wifi
 * state and cancels the queued timeout task. Then it either retries once with the SSID saved under
 * "ConnectedSSID" in the default shared preferences, or asks the user to connect the drone. The
 * retry passes forceConnect through, along with a true flag.
 */
package app.drone;

import android.preference.PreferenceManager;
import android.util.Log;

import daltezo.ARDrone.FirmwareUpdate;

public final class AutoConnectTimeout implements Runnable{
	
	private FirmwareUpdate firmwareUpdate;
	private boolean skipSavedSsid;
	private String ssid;
	private boolean forceConnect;
	
	public AutoConnectTimeout(FirmwareUpdate firmwareUpdate, boolean skipSavedSsid, String ssid, boolean forceConnect){
		this.firmwareUpdate = firmwareUpdate;
		this.skipSavedSsid = skipSavedSsid;
		this.ssid = ssid;
		this.forceConnect = forceConnect;
	}
	
	@Override
    public final void run() {
	     // Any exception during teardown or retry is swallowed, so a failed timeout leaves no
	     // trace in the log.
	     try{
		     //Stop checking for wifi connection
		     if(FirmwareUpdate.getWifiStateReceiver(firmwareUpdate) != null){
		     	firmwareUpdate.unregisterReceiver(FirmwareUpdate.getWifiStateReceiver(firmwareUpdate));
		     	FirmwareUpdate.clearWifiStateReceiver(firmwareUpdate);
		     }
		
		     //Remove pending timeout task from queue
		     FirmwareUpdate.getTimeoutHandler(firmwareUpdate).removeCallbacks(FirmwareUpdate.getTimeoutTask(firmwareUpdate));
		
		     String savedSsid;
		     // The preference is read only when skipSavedSsid is false, so skipping or having no
		     // saved value both lead to the prompt below.
		     if(skipSavedSsid == false && (savedSsid = PreferenceManager.getDefaultSharedPreferences(FirmwareUpdate.getContext(firmwareUpdate)).getString("ConnectedSSID", null)) != null) {
		    	 // A saved Drone becomes "Drone" with quotes, but any quote already present
		    	 // anywhere in the string leaves it unchanged.
		    	 if(savedSsid.contains("\"") == false){
			    	 savedSsid = "\"" + savedSsid + "\"";
			     }
		    	 Log.d("ARDrone Flight", "Timeout when trying to autoconnect to " + ssid + ". Trying " + savedSsid);
		    	 FirmwareUpdate.connectWifi(firmwareUpdate, savedSsid, forceConnect, true);
		     }
		     else{
		         Log.d("ARDrone Flight", "Timeout when trying to autoconnect to " + ssid);
		         FirmwareUpdate.promptConnectDrone(firmwareUpdate);
		     }
	     }
		 catch(Exception ex){}
    }
}
