package app.drone;

import android.app.ProgressDialog;

import daltezo.ARDrone.BillingUpdate;
import daltezo.ARDrone.R;

/**
 * Shows the purchase screen's progress dialog while it connects to the store; cancelling the
 * dialog cancels the running check (BillingCancelListener).
 */
public final class ConnectInternetRunnable implements Runnable {
	final BillingUpdate billingUpdate;

	public ConnectInternetRunnable(BillingUpdate billingUpdate) {
		this.billingUpdate = billingUpdate;
	}

	@Override
	public final void run() {
		// The two true arguments make the dialog indeterminate and cancelable. setProgressDialog
		// keeps it on billingUpdate.
		BillingUpdate.setProgressDialog(this.billingUpdate, ProgressDialog.show(this.billingUpdate,
				this.billingUpdate.getString(R.string.PleaseWait), this.billingUpdate.getString(R.string.BillingChecking),
				true, true, new BillingCancelListener(this)));
	}
}
