package app.drone;

import android.app.Dialog;
import android.view.View;

import daltezo.ARDrone.Map;

/**
 * The edit dialog's Remove button: removes the waypoint and closes the dialog.
 */
public final class RemoveWaypointListener implements View.OnClickListener {
	private Map map;
	private Dialog dialog;
	private int index;

	public RemoveWaypointListener(Map map, Dialog dialog, int index) {
		this.map = map;
		this.dialog = dialog;
		// The index is fixed when the dialog is built.
		this.index = index;
	}

	@Override
	public final void onClick(View v) {
		// Removing under the waypoint lock keeps other lock holders from seeing the list
		// half-changed.
		synchronized (Map.getWaypointLock(map)) {
			map.removeWaypoint(index);
			dialog.dismiss();
			// The tap flag is reset inside the same lock as the removal.
			map.waypointTapFailed = false;
		}
	}
}
