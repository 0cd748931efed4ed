package app.drone;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import daltezo.ARDrone.Map;

/**
 * Reads the map's waypoint file (the format WaypointSaver writes) into the map's waypoint list
 * and hands the list on to the map. A missing or unreadable file is logged and leaves the list as
 * it is.
 */
public final class WaypointLoader extends Thread {
	private final Map map;

	public WaypointLoader(Map map) {
		this.map = map;
	}

	@Override
	public void run() {
		File file = new File(WaypointSaver.mapFolder(), map.waypointFileName);
		// Lines are parsed into a separate list, so a bad line part-way leaves the map's waypoints
		// as they were.
		ArrayList<Waypoint> loaded = new ArrayList<Waypoint>();
		if (!file.exists()) {
			Log.d("ARDroneMap", "No waypoint file " + file);
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Field order is WaypointSaver's: type, four params, latitude, longitude,
					// altitude, frame, heading.
					String[] fields = line.split("\t");
					if (fields.length < 10) {
						// the version line, or an empty one
						continue;
					}
					Waypoint waypoint = new Waypoint(Double.parseDouble(fields[5]), Double.parseDouble(fields[6]),
							Double.parseDouble(fields[7]));
					waypoint.type = Integer.parseInt(fields[0]);
					waypoint.param1 = Float.parseFloat(fields[1]);
					waypoint.param2 = Float.parseFloat(fields[2]);
					waypoint.param3 = Float.parseFloat(fields[3]);
					waypoint.param4 = Float.parseFloat(fields[4]);
					waypoint.frame = Integer.parseInt(fields[8]);
					waypoint.heading = Float.parseFloat(fields[9]);
					loaded.add(waypoint);
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Log.e("ARDroneMap", "Failed to load waypoints from " + file, e);
			return;
		}
		// The list is replaced under its lock, so readers see either the old list or all of the
		// new one.
		synchronized (map.waypoints) {
			map.waypoints.clear();
			map.waypoints.addAll(loaded);
		}
		Log.d("ARDroneMap", "Loaded " + loaded.size() + " waypoints from " + file);
		// The map is told after the lock is released.
		map.onWaypointsChanged(map.waypoints);
	}
}
