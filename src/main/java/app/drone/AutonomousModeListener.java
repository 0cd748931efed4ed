package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.Map;

/**
 * Choice in the autonomous-mode dialog: the chosen mode (item + 1) is started, "off" (mode 5)
 * stops the autonomous flight.
 */
public final class AutonomousModeListener implements DialogInterface.OnClickListener {
	private Map map;

	public AutonomousModeListener(Map map) {
		this.map = map;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which is zero-based: item 0 is mode 1, and item 4 is mode 5, which means off.
		Map.autonomousState = which + 1;
		if (Map.autonomousState == 5) {
			Map.stopAutonomous();
			// Off also stops the drone surface's tracking.
			map.droneSurface.stopTracking();
		} else {
			Map.startAutonomous(map);
		}
		dialog.dismiss();
	}
}
