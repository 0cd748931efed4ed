package app.drone;

import android.view.View;

import daltezo.ARDrone.Map;

/**
 * The manage dialog's New button: closes it and opens the new-file dialog.
 */
public final class ManageNewListener implements View.OnClickListener {
	private Map map;

	public ManageNewListener(Map map) {
		this.map = map;
	}

	@Override
	public final void onClick(View v) {
		Map.getManageDialog(map).dismiss();
		Map.setManageDialogShown(map, false);
		// The manage dialog closes first, so only the new-file dialog shows.
		Map.showNewWaypointsDialog(map);
	}
}
