/*
 * Dialog cancel handler bound to one billing screen. It closes the dialog, sets the static
 * need-drone-connect flag to true, and then asks that screen to check internet access and refresh.
 */
package app.drone;

import daltezo.ARDrone.BillingUpdate;

public final class BillingCancelListener3 implements android.content.DialogInterface.OnCancelListener
{
    private BillingUpdate mBillingUpdate;

    public BillingCancelListener3(BillingUpdate billingUpdate)
    {
        mBillingUpdate = billingUpdate;
    }

    @Override
    public final void onCancel(android.content.DialogInterface dialog)
    {
        dialog.dismiss();
        BillingUpdate.setNeedDroneConnect(Boolean.valueOf(true));
        BillingUpdate.checkInternetAndRefresh(mBillingUpdate);
    }
}
