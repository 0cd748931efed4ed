/*
 * Handles a tap on a waypoint file in the manage dialog: it records the index on the map, checks
 * the row, marks the row in the adapter and redraws it, enables the follow button, and then
 * selects the file at that position.
 */
package app.drone;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;

public final class MapWaypointClickListener implements AdapterView.OnItemClickListener {
	private Map map; 
	private String[] files;

	public MapWaypointClickListener(Map map, String[] files) {
		this.map=map;
		this.files=files;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		try {
			Map.setSelectedFileIndex(map, position);
			ListView lv = (ListView) Map.getManageDialog(map).findViewById(
					R.id.manageWaypointsListView);
			lv.setItemChecked(position, true);

			MapListAdapter adapt = Map.getWaypointAdapter(map);
			adapt.selectedPosition = position;
			adapt.notifyDataSetChanged();
			Map.getManageDialog(map).findViewById(R.id.manageWaypointsFollow).setEnabled(true);
			Map.selectWaypointFile(map, files, position);

		} catch (Exception e) {
			Log.e("ARDroneMap", "Select waypoints file failed");
		}
	}

}
