/*
 * Cancelling the dialog dismisses it and then ends the billing screen through BillingUpdate's
 * static finish helper, so backing out closes both.
 */
package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.BillingUpdate;

public final class BillingCancelListener2 implements DialogInterface.OnCancelListener {
	private BillingUpdate billing;

	public BillingCancelListener2(BillingUpdate billing) {
		this.billing = billing;
	}

	@Override
	public void onCancel(DialogInterface dlg) {
		dlg.dismiss();
		BillingUpdate.finishActivity(billing);

	}
}
