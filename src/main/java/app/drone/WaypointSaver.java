package app.drone;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Writes a list of waypoints to a file in <external storage>/ARDroneFlight/map/. The first line
 * holds the format version ("version 3.0"); then one line a waypoint with its fields separated by
 * tabs: type, param1, param2, param3, param4, latitude, longitude, altitude, frame, heading.
 * WaypointLoader reads it back.
 */
public final class WaypointSaver {
	private final ArrayList<Waypoint> waypoints;
	private final float version;
	private final String fileName;

	public WaypointSaver(ArrayList<Waypoint> waypoints, float version, String fileName) {
		this.waypoints = waypoints;
		this.version = version;
		this.fileName = fileName;
	}

	/**
	 * @return the folder of the map and the waypoint files.
	 */
	static File mapFolder() {
		// Built from the external storage root on every call.
		return new File(Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/map");
	}

	/**
	 * Writes the file; a failure is logged and leaves the list as it is.
	 */
	public void save() {
		File folder = mapFolder();
		// If the folder cannot be made, opening the writer fails below and the failure is logged.
		folder.mkdirs();
		// The version uses float formatting, so 3.0f gives "version 3.0". The loader skips this
		// line because it has fewer than ten fields.
		StringBuilder text = new StringBuilder("version " + version + "\n");
		for (Waypoint waypoint : waypoints) {
			// There are ten tab-separated fields per line, and their order must match
			// WaypointLoader's field indices. Numbers use Java's default formatting, which the
			// loader's parse methods read back.
			text.append(waypoint.type).append('\t').append(waypoint.param1).append('\t').append(waypoint.param2)
					.append('\t').append(waypoint.param3).append('\t').append(waypoint.param4).append('\t')
					.append(waypoint.getLatitude()).append('\t').append(waypoint.getLongitude()).append('\t')
					.append(waypoint.getAltitude()).append('\t').append(waypoint.frame).append('\t')
					.append(waypoint.heading).append('\n');
		}
		try {
			// FileWriter empties an existing file. The text is built in full first, so the file is
			// opened only once everything is ready.
			Writer writer = new FileWriter(new File(folder, fileName));
			try {
				writer.write(text.toString());
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			Log.e("ARDroneMap", "Failed to save waypoints to " + fileName, e);
		}
	}
}
