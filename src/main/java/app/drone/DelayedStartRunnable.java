/*
 * Runnable that shows an indeterminate, cancelable progress dialog while the drone is still
 * starting, and otherwise only logs.
 */
package app.drone;

import android.app.ProgressDialog;
import android.util.Log;

import daltezo.ARDrone.ARDroneDemo;
import daltezo.ARDrone.R;

public final class DelayedStartRunnable implements Runnable {
    ARDroneDemo demo;

    public DelayedStartRunnable(ARDroneDemo droneDemo) {
        this.demo = droneDemo;
    }

    @Override
    public final void run() {
        if (ARDroneDemo.isDroneStarting()) {
            try {
                String title = ARDroneDemo.getActivity().getString(R.string.DroneConnecting);
                String message = ARDroneDemo.getActivity().getString(R.string.WaitingNavdata);
                // Cancelling the dialog goes to a ProgressCancelListener that holds this runnable.
                ARDroneDemo.setProgressDialog(ProgressDialog.show(ARDroneDemo.getActivity(), title, message, true, true,
                        new ProgressCancelListener(this)));
            }
            catch (Exception e) {
                Log.e("ARDrone Flight", "Failed to show ProgressDialog", e);
                // If the dialog can't be shown, the starting flag is cleared so it is not left set
                // with no dialog on screen.
                ARDroneDemo.clearDroneStarting();
            }
        }
        else {
            Log.d("ARDrone Flight", "Not showing ProgressDialog");
        }
    }
}
