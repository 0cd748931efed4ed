/*
 * Thread whose run posts the stored Runnable to the Handler from BillingUpdate.getHandler, so the
 * task executes on that Handler's thread.
 */
package app.drone;

import daltezo.ARDrone.BillingUpdate;

public final class BillingPoster
  extends Thread
{
  private BillingUpdate billing;
  private Runnable task;
  
  public BillingPoster(BillingUpdate paramBillingUpdate, Runnable paramRunnable)
  {
    this.billing = paramBillingUpdate;
    this.task = paramRunnable;
  }
  
  @Override
  public final void run()
  {
    BillingUpdate.getHandler(this.billing).post(this.task);
  }
}
