package app.drone;

import android.view.View;

import daltezo.ARDrone.Map;

/**
 * The manage dialog's Follow button: closes the dialog and flies the waypoints from the first
 * (autonomous mode 4).
 */
public final class ManageFollowListener implements View.OnClickListener {
	private Map map;

	public ManageFollowListener(Map map) {
		this.map = map;
	}

	@Override
	public final void onClick(View v) {
		Map.getManageDialog(map).dismiss();
		Map.setManageDialogShown(map, false);
		// The state change runs before mode 4 is set, so it still sees the previous mode.
		map.onStateChanged(0);
		Map.autonomousState = 4;
		Map.startAutonomous(map);
	}
}
