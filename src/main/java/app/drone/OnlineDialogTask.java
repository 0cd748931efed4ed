package app.drone;

import android.app.AlertDialog;

import daltezo.ARDrone.BillingUpdate;
import daltezo.ARDrone.R;

/**
 * Runs on the main thread after the internet check: offline, it offers the Wi-Fi settings (or, after
 * the user has declined once, leaves the screen); online, it refreshes the licence from the store.
 */
public final class OnlineDialogTask implements Runnable {
	private final InternetCheckRunnable check;
	private final boolean online;

	public OnlineDialogTask(InternetCheckRunnable check, boolean online) {
		this.check = check;
		this.online = online;
	}

	@Override
	public final void run() {
		final BillingUpdate billing = this.check.billingUpdate;
		// The progress dialog is cleared before any early return.
		BillingUpdate.setProgressDialog(billing, null);
		// Nothing further happens once the download task reports cancelled or the activity is
		// finishing.
		if (BillingUpdate.createEmptyDownloadTask().isCancelled() || billing.isFinishing()) {
			return;
		}
		if (this.online) {
			new BillingRefreshTask(BillingUpdate.createEmptyDownloadTask()).run();
		} else if (BillingUpdate.getNeedDroneConnect()) {
			BillingUpdate.finishActivity(billing);
		} else {
			new AlertDialog.Builder(billing).setTitle(R.string.BillingTitle).setMessage(R.string.BillingOffline)
					.setPositiveButton(R.string.WifiSettings, new WifiSettingsClickListener(billing))
					.setOnCancelListener(new BillingCancelListener3(billing)).show();
		}
	}
}
