/*
 * Runnable that logs the target device name, then calls BillingUpdate.finishActivity on the stored
 * instance.
 */
package app.drone;

import android.util.Log;

import daltezo.ARDrone.BillingUpdate;

public final class BillingAutoConnect
  implements Runnable
{
  public BillingAutoConnect(BillingUpdate paramBillingUpdate, String paramString)
  {
    this.billing = paramBillingUpdate;this.deviceName = paramString;
  }
  
  private BillingUpdate billing;private String deviceName;
  @Override
  public final void run()
  {
    try
    {
      Log.d("ARDrone Billing", "autoconnect to " + this.deviceName);
      // Any exception from this call is caught and dropped, so run never throws to its caller.
      BillingUpdate.finishActivity(this.billing);
      return;
    }
    catch (Exception ex) {}
  }
}
