/*
 * Dialog cancel listener that stops a billing download task when the user cancels the dialog.
 */
package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.BillingUpdate;

/**
 * Listener for cancelling billing dialog
 * */
final class BillingCancelListener
implements DialogInterface.OnCancelListener
{
    private ConnectInternetRunnable runnable;
    
    /**
     * Init with runnable
     * */
    BillingCancelListener(
            ConnectInternetRunnable runnable)
    {
        this.runnable = runnable;
    }
    
    @Override
    public void onCancel(
            DialogInterface dialog)
    {
        try
        {
            // cancel(true) may interrupt the task if it is running; any exception is ignored, so
            // cancelling the dialog never throws.
            BillingUpdate.createEmptyDownloadTask().cancel(true);
        }
        catch (Exception exc)
        {
        }
    }
}
