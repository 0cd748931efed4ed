/*
 * Click handler for a profile choice that closes the dialog, then reloads the drone only when the
 * chosen index differs from the current profile.
 */
package app.drone;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import daltezo.ARDrone.ARDroneDemo;

public final class ProfileChangeListener implements View.OnClickListener {
  private ARDroneDemo demo;
  private Dialog dialog;
  private int profileIndex;
  
  public ProfileChangeListener(ARDroneDemo demo, Dialog dialog, int profileIndex) {
    this.demo = demo;
    this.dialog = dialog;
    this.profileIndex = profileIndex;
  }
  
  @Override
  public final void onClick(View view) {
    this.dialog.cancel();
    // Picking the already active profile only closes the dialog; the log shows the current profile
    // read at click time.
    if (this.profileIndex != ARDroneDemo.getCurrentProfile()) {
      Log.d("ARDrone Flight", "ManageProfile changed to active profile" + ARDroneDemo.getCurrentProfile());
      ARDroneDemo.reloadDrone(this.demo);
    }
  }
}
