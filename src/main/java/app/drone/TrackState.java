package app.drone;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import daltezo.ARDrone.ARDroneDemo;
import daltezo.ARDrone.ARDroneSurface;
import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;

/**
 * Map implementation on the phone's map service: the map fragment R.id.mapView2 shows the
 * waypoints (markers, heading arrows and the route line), the drone's track and the offline map
 * file as a tile overlay, and its camera follows the drone's heading. ServiceMapPanelTask shows and
 * hides it.
 */
public final class TrackState extends Map implements LocationListener {
	/** Set once the shown map is set up; hiding clears it. */
	static boolean mapSetUp = false;
	/**
	 * Static, so it outlives the instance; the constructor clears it.
	 */
	static MapFacade mapFacade = null;
	static long lastMapUpdate = 0;
	/** The satellite checkbox: the service's hybrid map instead of the offline one. */
	static boolean satellite = false;
	/** The showTrack checkbox: the drone's positions are drawn as a line. */
	static boolean trackingEnabled = false;
	/**
	 * Shared by the location callbacks and the UI thread; every use locks the list.
	 */
	static final List<GeoPosition> tracks = new ArrayList<GeoPosition>();
	/** The waypoint the drone flies to, highlighted on the map. */
	static int pendingState = 0;
	/** The compassRotate checkbox. */
	static boolean compassRotate = false;

	boolean mapVisible = false;
	android.location.LocationManager locationManager;
	MapListener mapListener;
	MapFacade.WaypointManager waypointManager;
	/** Whether the map shows the phone's location (from the next time it is set up). */
	boolean myLocationEnabled;
	boolean gpsEnabled;
	TileOverlay tileOverlay;
	/** The drone's position, which the camera centres on. */
	GeoPosition position;
	int waypointIndex = 0;
	final TrackStateListener trackListener = new TrackStateListener();
	/** The phone's location. */
	private Location currentLocation;

	public TrackState(Activity activity, ARDroneDemo demo, ARDroneSurface surface) {
		super(activity, demo, surface);
		// GPS and the phone's location start on only if the device has GPS.
		gpsEnabled = hasGpsFeature;
		myLocationEnabled = hasGpsFeature;
		// the map of an earlier flight screen is gone with its fragment
		mapSetUp = false;
		mapFacade = null;
	}

	/** Sets the map type: the service's hybrid map, or the offline map file (or the service's). */
	static void applySatellite(TrackState map, boolean satellite) {
		map.runOnUiThread(new MapSetupTask(map, satellite));
	}

	/** Highlights the given waypoint. */
	static void applyState(TrackState map, int state) {
		// Kept even without a waypoint manager yet, so it can be applied once there is one.
		pendingState = state;
		if (map.waypointManager != null) {
			map.waypointManager.selectedIndex = state;
		}
	}

	@Override
	public void onAutonomousToggled(boolean isAuto) {
		super.onAutonomousToggled(isAuto);
		// Shown or hidden on the UI thread.
		runOnUiThread(new ServiceMapPanelTask(this, isAuto, this));
		// Waypoints are reloaded only when switching to autonomous and they were loaded before.
		if (isAuto && waypointsLoaded) {
			new WaypointLoader(this).start();
		}
	}

	/** Redraws the waypoints' markers, arrows and route, and the drone's track. */
	void refreshMap() {
		// Nothing is drawn before the map is set up or while it is hidden.
		if (mapFacade == null || waypointManager == null || !mapVisible) {
			return;
		}
		try {
			waypointManager.refresh();
		} catch (Exception e) {
			Log.e("ARDroneMap", "Failed to refresh Map", e);
		}
		// The track is redrawn on the caller's thread, after the waypoints.
		trackListener.run();
	}

	/** The Autonomous button: centres the map on the drone. */
	void centerOnLocation() {
		if (mapFacade != null && position != null) {
			// Centres on the drone, keeping the camera's current bearing.
			runOnUiThread(new NewHeadingTask(this, mapFacade.getCameraPosition().bearing));
		}
	}

	/** The GroundControl button: shows the map's checkboxes. */
	void showPanel() {
		activity.findViewById(R.id.checkboxes).setVisibility(View.VISIBLE);
	}

	/** The Waypoints button: hides the map's checkboxes. */
	void hidePanel() {
		activity.findViewById(R.id.checkboxes).setVisibility(View.GONE);
	}

	@Override
	public void onStateChanged(int state) {
		// Only a change of waypoint highlights it and redraws.
		if (currentWaypointIndex != state) {
			currentWaypointIndex = state;
			applyState(this, state);
			refreshMap();
		}
	}

	@Override
	public void onWaypointsChanged(ArrayList waypoints) {
		runOnUiThread(new WaypointUpdater(this, waypoints));
	}

	@Override
	public void onAutonomousEnded() {
		refreshMap();
	}

	@Override
	public void addWaypoint(Waypoint waypoint) {
		super.addWaypoint(waypoint);
		onWaypointsChanged(waypoints);
	}

	@Override
	public void removeWaypoint(int index) {
		super.removeWaypoint(index);
		onWaypointsChanged(waypoints);
	}

	@Override
	public void setDroneHeading(int heading) {
		super.setDroneHeading(heading);
		// The camera follows the drone's heading unless compassRotate is set; then
		// setCompassHeading drives it.
		if (!compassRotate && mapListener != null) {
			// The heading is in thousandths of a degree, plus headingCorrection in radians: 90000
			// with no correction turns to 90 degrees.
			mapListener.onHeading(heading / 1000.0F + (float) Math.toDegrees(headingCorrection));
		}
	}

	@Override
	public void setCompassHeading(float value) {
		super.setCompassHeading(value);
		if (compassRotate && mapListener != null) {
			mapListener.onHeading(value);
		}
	}

	@Override
	public Location applyLocation(Location location, boolean notify) {
		Location ret = super.applyLocation(location, notify);
		if (ret != null) {
			// Only a location the base class returns moves the drone.
			position = new GeoPosition(ret.getLatitude(), ret.getLongitude());
			if (trackingEnabled) {
				// Locked because the track line reads the list on the UI thread.
				synchronized (tracks) {
					tracks.add(position);
				}
				runOnUiThread(trackListener);
			}
		}
		return ret;
	}

	@Override
	public Location getGpsLocation() {
		return currentLocation;
	}

	@Override
	public void setGpsEnabled(boolean enabled) {
		gpsEnabled = enabled;
		myLocationEnabled = enabled;
	}

	@Override
	public void onLocationChanged(Location location) {
		handleLocation(location);
		// Stored after handling, so during handleLocation getGpsLocation still returns the
		// previous location.
		currentLocation = location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Turns the camera to a heading (degrees), centred on the drone, when the whole-degree value
	 * changes.
	 */
	final class MapListener {
		/**
		 * No real heading equals this, so the first one is always taken.
		 */
		private int lastHeading = Integer.MIN_VALUE;

		final void onHeading(float heading) {
			// Only the whole degree counts: 12.3 and 12.9 both give 12, and the cast truncates
			// toward zero.
			if (position == null || (int) heading == lastHeading) {
				return;
			}
			lastHeading = (int) heading;
			runOnUiThread(new NewHeadingTask(TrackState.this, heading));
		}
	}

	/** Draws the drone's track as a line. */
	final class TrackStateListener implements Runnable {
		/** The line shown, if any. */
		Polyline connection;

		@Override
		public final void run() {
			try {
				if (mapFacade == null) {
					return;
				}
				if (connection != null) {
					// The old line is removed first, so at most one line is shown.
					connection.remote.remove();
					connection = null;
				}
				PolylineSpec line = new PolylineSpec();
				synchronized (tracks) {
					// With tracking off or fewer than 2 positions, no line is drawn, and the old
					// one is already gone.
					if (!trackingEnabled || tracks.size() < 2) {
						return;
					}
					// Copied under the lock, so positions added meanwhile do not touch the line.
					line.points.addAll(tracks);
				}
				line.width = 5;
				// the colour of the offline map's trail
				line.color = 0x780000FF;
				connection = mapFacade.addPolyline(line);
			} catch (Exception e) {
				Log.e("ARDroneMap", "Failed to draw track", e);
			}
		}
	}
}
