package app.drone;

import android.app.Dialog;

import daltezo.ARDrone.Map;

/**
 * Shows the waypoint edit dialog, on the UI thread.
 */
public final class WaypointEditUpdater implements Runnable {
	private Map map;
	private Dialog dialog;

	public WaypointEditUpdater(Map map, Dialog dialog) {
		this.map = map;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// Dialog.show has to run on the UI thread, which is why this is a Runnable.
		dialog.show();
	}
}
