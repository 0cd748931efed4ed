package app.drone;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import java.util.Arrays;

import daltezo.ARDrone.Map;

/**
 * The new-file dialog's OK button: starts an empty waypoint file under the first free name
 * waypoints1.txt, waypoints2.txt, ... and makes it the map's file.
 */
public final class NewWaypointsOkListener implements View.OnClickListener {
	private Map map;
	private Dialog dialog;
	private String[] existing;

	public NewWaypointsOkListener(Map map, Dialog dialog, String[] existing) {
		this.map = map;
		this.dialog = dialog;
		// A null list counts as empty, so the first name is then waypoints1.txt.
		this.existing = existing == null ? new String[0] : existing;
	}

	@Override
	public final void onClick(View v) {
		int number = 1;
		// The comparison is exact. For example, with waypoints1.txt and waypoints2.txt present,
		// the new file is waypoints3.txt.
		while (Arrays.asList(existing).contains("waypoints" + number + ".txt")) {
			number++;
		}
		map.waypointFileName = "waypoints" + number + ".txt";
		Log.d("ARDroneMap", "New waypoints file " + map.waypointFileName);
		// The list is cleared before saving, so the new file is written empty.
		synchronized (map.waypoints) {
			map.waypoints.clear();
		}
		map.saveWaypoints();
		map.onStateChanged(0);
		map.reloadWaypoints();
		dialog.dismiss();
	}
}
