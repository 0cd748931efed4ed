/*
 * Handles the Cancel click by dismissing the map's manage dialog and clearing the map's record
 * that the dialog is shown.
 */
package app.drone;

import android.view.View;

import daltezo.ARDrone.Map;

/**
 * The manage dialog's Cancel button.
 */
public final class ManageCancelListener implements View.OnClickListener {
	private Map map;

	public ManageCancelListener(Map map) {
		this.map = map;
	}

	@Override
	public final void onClick(View v) {
		Map.getManageDialog(map).dismiss();
		Map.setManageDialogShown(map, false);
	}
}
