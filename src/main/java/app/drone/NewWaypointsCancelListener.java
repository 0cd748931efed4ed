/*
 * Dismisses the new-file dialog and does nothing else, so the map keeps its current waypoint file.
 */
package app.drone;

import android.app.Dialog;
import android.view.View;

import daltezo.ARDrone.Map;

/**
 * The new-file dialog's Cancel button.
 */
public final class NewWaypointsCancelListener implements View.OnClickListener {
	private Map map;
	private Dialog dialog;

	public NewWaypointsCancelListener(Map map, Dialog dialog) {
		this.map = map;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
