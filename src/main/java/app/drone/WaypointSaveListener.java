/*
 * Every numeric field is parsed before any waypoint field is written, so a bad entry leaves the
 * waypoint as it was. On success the waypoints are saved and reloaded, the dialog is dismissed and
 * the map's tap-failed flag is cleared.
 */
package app.drone;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;

/**
 * The edit dialog's OK button: reads the dialog's fields into the waypoint, saves the waypoints
 * and closes the dialog. A field that is no number keeps the dialog open.
 */
public final class WaypointSaveListener implements View.OnClickListener {
	private Map map;
	private Dialog dialog;
	private Waypoint waypoint;

	public WaypointSaveListener(Map map, Dialog dialog, Waypoint waypoint) {
		this.map = map;
		this.dialog = dialog;
		this.waypoint = waypoint;
	}

	private float number(int id) {
		return Float.parseFloat(((EditText) dialog.findViewById(id)).getText().toString());
	}

	private double coordinate(int id) {
		return Double.parseDouble(((EditText) dialog.findViewById(id)).getText().toString());
	}

	@Override
	public final void onClick(View v) {
		// Other code that takes this lock never sees the waypoint half-updated.
		synchronized (Map.getWaypointLock(map)) {
			try {
				float param1 = number(R.id.waypointParam1);
				float param2 = number(R.id.waypointParam2);
				float param3 = number(R.id.waypointParam3);
				float param4 = number(R.id.waypointParam4);
				double latitude = coordinate(R.id.waypointLatitude);
				double longitude = coordinate(R.id.waypointLongitude);
				double altitude = coordinate(R.id.waypointAltitude);
				// The spinner position indexes waypointTypeValues, so the stored type is the
				// command code; the frame below stores the position itself.
				waypoint.type = map.waypointTypeValues[((Spinner) dialog.findViewById(R.id.waypointType))
						.getSelectedItemPosition()];
				waypoint.param1 = param1;
				waypoint.param2 = param2;
				waypoint.param3 = param3;
				waypoint.param4 = param4;
				waypoint.setLatitude(latitude);
				waypoint.setLongitude(longitude);
				waypoint.setAltitude(altitude);
				waypoint.frame = ((Spinner) dialog.findViewById(R.id.waypointFrame)).getSelectedItemPosition();
			} catch (NumberFormatException e) {
				Log.e("ARDroneMap", "Invalid waypoint value: " + e.getMessage());
				return;
			}
			map.saveWaypoints();
			map.reloadWaypoints();
			dialog.dismiss();
			map.waypointTapFailed = false;
		}
	}
}
