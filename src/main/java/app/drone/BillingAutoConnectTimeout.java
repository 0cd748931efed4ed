/*
 * Handles the end of an auto-connect wait in the billing flow. It unregisters the wifi state
 * receiver and removes the pending wifi timeout. Then it either retries with the SSID stored under
 * "ConnectedSSID" or prompts for a drone connection. Unlike the firmware variant, the retry takes
 * no force flag.
 */
package app.drone;

import android.preference.PreferenceManager;
import android.util.Log;

import daltezo.ARDrone.BillingUpdate;

public final class BillingAutoConnectTimeout implements Runnable {
	private BillingUpdate billingUpdate;
	private boolean skipSavedSsid;
	private String ssid;
	
	public BillingAutoConnectTimeout(BillingUpdate bUpdate, boolean skipSsid, String newSsid){
		this.billingUpdate = bUpdate;
		this.skipSavedSsid = skipSsid;
		this.ssid = newSsid;
	}

	@Override
	public final void run() {
	     // Exceptions are dropped silently.
	     try{
		     //Stop checking for wifi connection
		     if(BillingUpdate.getWifiStateReceiver(billingUpdate) != null){
		     	billingUpdate.unregisterReceiver(BillingUpdate.getWifiStateReceiver(billingUpdate));
		     	BillingUpdate.clearWifiStateReceiver(billingUpdate);
		     }
		
		     //Remove pending timeout task from queue
		     BillingUpdate.getWifiHandler(billingUpdate).removeCallbacks(BillingUpdate.getWifiTimeoutTask(billingUpdate));
		
		     String newSsid;
		     // Preferences are read through the BillingUpdate's activity, and only when
		     // skipSavedSsid is false; a missing value falls through to the prompt.
		     if(skipSavedSsid == false && (newSsid = PreferenceManager.getDefaultSharedPreferences(BillingUpdate.getActivity(billingUpdate)).getString("ConnectedSSID", null)) != null){
		     	 // Quotes are added only when the saved SSID contains none, so a saved MyDrone is
		     	 // retried as "MyDrone".
		     	 if(newSsid.contains("\"") == false){
		     		newSsid = "\"" + newSsid + "\"";
			     }
		     	 Log.d("ARDrone Billing", "Timeout when trying to autoconnect to " + ssid + ". Trying " + newSsid);
			     BillingUpdate.connectToWifi(billingUpdate, newSsid);
		     }
		     else{
		         Log.d("ARDrone Billing", "Timeout when trying to autoconnect to " + ssid);
		         BillingUpdate.promptDroneConnection(billingUpdate);
		     }
	     }
		 catch(Exception ex){}
	}
}
