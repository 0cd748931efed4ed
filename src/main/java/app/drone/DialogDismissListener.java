package app.drone;

import android.app.Dialog;
import android.view.View;

import daltezo.ARDrone.Map;

/**
 * Click listener that dismisses a dialog and clears the map's flag.
 */
public final class DialogDismissListener implements View.OnClickListener {
	private Map map;
	private Dialog dialog;

	/**
	 * @param map
	 *            the Map
	 * @param dialog
	 *            the Dialog to close
	 */
	public DialogDismissListener(Map map, Dialog dialog) {
		this.map = map;
		this.dialog = dialog;
	}

	@Override
	/** {@inheritDoc} */
	public final void onClick(View v) {
		// Dismissal and clearing the flag happen under the map's waypoint lock so waypoint code
		// sees both together.
		synchronized (Map.getWaypointLock(map)) {
			this.dialog.dismiss();
			map.waypointTapFailed = false;
		}
	}
}
