package app.drone;

import android.util.Log;

import daltezo.ARDrone.BillingUpdate;

/**
 * Checks whether the Internet is available and then shows the online dialog on the main thread.
 */
public final class InternetCheckRunnable implements Runnable {
	/**
	 * The {@link BillingUpdate} activity that performs the check and shows the dialog.
	 */
	final BillingUpdate billingUpdate;

	/**
	 * @param billingUpdate The {@link BillingUpdate} activity
	 */
	public InternetCheckRunnable(final BillingUpdate billingUpdate) {
		this.billingUpdate = billingUpdate;
	}

	/**
	 * Runs this operation.
	 */
	@Override
	public final void run() {
		// check the network state
		final boolean connected = BillingUpdate.isInternetAvailable(this.billingUpdate);
		// The service starts only when connected. The dialog is posted either way and is given the
		// result.
		if (connected) {
			BillingUpdate.startCombatService(this.billingUpdate);
		}
		// A failure to post is logged and not rethrown, so it never escapes run().
		try {
			//run on the ui-thread to show the dialog
			this.billingUpdate.postToMainThread(new OnlineDialogTask(this, connected));
		} catch (Exception e) {
			Log.e("ARDrone Billing", "Failed to show online dialog");
		}
	}
}
