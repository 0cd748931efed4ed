/*
 * Confirming the dialog sets the drone reconnect flag, clears the need-connect flag and opens the
 * system Wi-Fi settings from the billing activity.
 */
package app.drone;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import daltezo.ARDrone.BillingUpdate;

public final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
	private BillingUpdate billing;

	public WifiSettingsClickListener(BillingUpdate billing) {
		this.billing = billing;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Both flags are static state on BillingUpdate and are set before the settings screen
		// opens.
		BillingUpdate.setDroneReconnectFlag(true);
		BillingUpdate.setNeedDroneConnect(false);
		Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
		billing.startActivity(i);
	}

}
