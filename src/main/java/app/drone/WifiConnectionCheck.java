/*
 * Runs after auto-connecting to an SSID. Depending on updateDrone, it either starts updating the
 * drone or triggers the firmware download check.
 */
package app.drone;

import android.util.Log;

import daltezo.ARDrone.FirmwareUpdate;

public final class WifiConnectionCheck implements Runnable {
	private FirmwareUpdate firmwareUpdate;
	private String ssid;
	private boolean updateDrone;
	
	public WifiConnectionCheck(FirmwareUpdate fUpdate, String newSsid, boolean newUpdateDrone){
		this.firmwareUpdate = fUpdate;
		this.ssid = newSsid;
		this.updateDrone = newUpdateDrone;
	}
	
	@Override
    public final void run() {
	     try{
	    	 Log.d("ARDrone Flight", "autoconnect to " + ssid);
	     	// true sends the drone update; false only checks for a download.
	     	if(updateDrone == true){
	     		Log.d("ARDrone Flight", "Wifi connection update drone");
	     		FirmwareUpdate.updateDrone(firmwareUpdate);
	     	}
	     	else{
	     		Log.d("ARDrone Flight", "Wifi connection check download");
	     		FirmwareUpdate.triggerCheckDownload(firmwareUpdate);
	     	}
	     }
		 catch(Exception ex){}
    }
}
