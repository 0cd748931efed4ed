/*
 * When run, calls BillingUpdate.runOnMainThread with the listener's owner and then sets the
 * ephemeris-update flag to true, ignoring any exception from either step.
 */
package app.drone;

import daltezo.ARDrone.BillingUpdate;

public final class BillingRefreshTask implements Runnable {

  private BillingUpdate.DownloadMapTask listener;

  public BillingRefreshTask(BillingUpdate.DownloadMapTask listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    try {
      BillingUpdate.runOnMainThread(listener.owner);
      BillingUpdate.setEphemerisUpdate(Boolean.valueOf(true));
    } catch (Exception e) {
    }
  }
}
