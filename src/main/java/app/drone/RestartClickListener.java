package app.drone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import daltezo.ARDrone.ARDroneDemo;

/**
 * OK of the dialog shown after settings were restored: asks RestartReceiver to launch the app
 * again, then stops the drone and closes the flight screen.
 */
public final class RestartClickListener implements DialogInterface.OnClickListener {
	private ARDroneDemo demo;

	public RestartClickListener(ARDroneDemo droneDemo) {
		this.demo = droneDemo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		try {
			// Dismiss failures are ignored so the restart still proceeds.
			dialog.dismiss();
		} catch (Exception e) { }
		Log.d("ARDrone Flight", "Restarting after restore");
		Activity activity = ARDroneDemo.getActivity();
		// The explicit broadcast to RestartReceiver is sent before the drone stops and the screen
		// closes.
		activity.sendBroadcast(new Intent(activity, RestartReceiver.class));
		ARDroneDemo.setMenuShowing(demo, false);
		ARDroneDemo.stopDroneFor(demo);
	}
}
