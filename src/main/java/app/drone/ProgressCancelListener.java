package app.drone;

import android.content.DialogInterface;
import android.util.Log;

import daltezo.ARDrone.ARDroneDemo;

/**
 * Cancel of the "waiting for the drone" dialog: stops waiting and goes on offline.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	private DelayedStartRunnable startRunnable;

	ProgressCancelListener(DelayedStartRunnable runnable) {
		this.startRunnable = runnable;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.d("ARDrone Flight", "Drone start cancelled, going offline");
		// The starting flag and the stored dialog are cleared before the switch to offline.
		ARDroneDemo.clearDroneStarting();
		ARDroneDemo.setProgressDialog(null);
		startRunnable.demo.restartOrOffline(false, true);
	}
}
