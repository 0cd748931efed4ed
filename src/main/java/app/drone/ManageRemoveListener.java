/*
 * Deletes the file selected in the waypoint list from the map folder, clears the selection and
 * reopens the manage dialog.
 */
package app.drone;

import android.util.Log;
import android.view.View;

import java.io.File;

import daltezo.ARDrone.Map;

/**
 * The manage dialog's Remove button: deletes the selected waypoint file and lists the files again.
 */
public final class ManageRemoveListener implements View.OnClickListener {
	private Map map;

	public ManageRemoveListener(Map map) {
		this.map = map;
	}

	@Override
	public final void onClick(View v) {
		MapListAdapter adapter = Map.getWaypointAdapter(map);
		int position = adapter.selectedPosition;
		// A selection of -1 (none) or a stale index past the end of the list makes the click do
		// nothing.
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		File file = new File(WaypointSaver.mapFolder(), adapter.getItem(position));
		// A failed delete is only logged.
		if (!file.delete()) {
			Log.e("ARDroneMap", "Failed to remove " + file);
		}
		Map.setSelectedFileIndex(map, -1);
		Map.getManageDialog(map).dismiss();
		map.showManageWaypointsDialog();
	}
}
