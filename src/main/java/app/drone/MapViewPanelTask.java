package app.drone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.File;

import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;
import daltezo.ARDrone.WayPointOverlay;

/**
 * Shows or hides the map layout and sets up the map view the first time it is shown.
 */
final class MapViewPanelTask implements Runnable {

	/**
	 * The activity wrapper whose views, map view and overlays this task reads and updates.
	 */
	final DroneMap mapActivity;
	/**
	 * The location listener that receives GPS updates; it is removed
	 * once the map is hidden.
	 */
	final DroneMap locationListener;
	/**
	 * {@code true} if the map is supposed to appear, {@code false}
	 * otherwise.
	 */
	private boolean visible = false;

	/**
	 * @param visible {@code true} if the map is supposed to appear, {@code false} otherwise.
	 */
	MapViewPanelTask(DroneMap instance, boolean visible, final DroneMap listener) {
		this.mapActivity = instance;
		this.visible = visible;
		this.locationListener = listener;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		try {
			// The show path always returns inside this block, so only the hide path runs past it.
			if (this.visible) {
				((RelativeLayout) this.mapActivity.activity.findViewById(R.id.mapLayout)).setVisibility(View.VISIBLE);
				//ignore calls that come within 100 ms of the previous one
				long now;
				// The layout is already visible before this check. A call within 100 ms of the
				// last accepted one is dropped. For example, a call at 1050 after one at 1000
				// returns here.
				if ((now = SystemClock.uptimeMillis()) - DroneMap.lastMapUpdate < 100L)
					return;
				DroneMap.lastMapUpdate = now;
				// Stops a second show call from overlapping one that is still in progress.
				if (DroneMap.mapUpdating)
					return;
				// Each return below clears this flag again before leaving.
				DroneMap.mapUpdating = true;
				// One-time setup. Hiding the map resets mapInitialized, so the next show runs this
				// block again.
				if (!DroneMap.mapInitialized) {
					try {
						// The same path is built again below when the view is first created.
						final String mapFile = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/" + "map/ARDrone.map";
						// Check whether the file exists or not. If it does, use it.
						final File mapFileObj = new File(mapFile);
						// With the file missing, mapInitialized stays false, so the next show
						// tries the setup again.
						if (!mapFileObj.exists()) {
							Log.e("ARDroneMap", "ARDrone.map not found!");
							DroneMap.mapUpdating = false;
							return;
						}

						//create the map view
						if (mapActivity.mapView == null) {
							mapActivity.mapView = new HostView(this.mapActivity.activity);
							mapActivity.mapView.setMapFile(new File(Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/" + "map/ARDrone.map"));
						}
						HostView hostView = this.mapActivity.mapView;
						//enable and set it as clickable for longpress
						hostView.setClickable(true);
						hostView.setEnabled(true);
						// create our location display, centred on its position
						final Drawable locationIcon = mapActivity.activity.getResources().getDrawable(R.drawable.my_location);
						// These bounds centre the icon on the location point. A 32x48 icon gets
						// (-16,-24,16,24).
						final int halfWidth = locationIcon.getIntrinsicWidth() / 2;
						final int halfHeight = locationIcon.getIntrinsicHeight() / 2;
						locationIcon.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
						//...and add a Overlay for our position; the overlays of an earlier show go first
						this.mapActivity.mapView.overlays.clear();
						mapActivity.positionOverlay = mapActivity.new DroneOverlay(mapActivity);
						this.mapActivity.mapView.overlays.add(mapActivity.positionOverlay);
						mapActivity.waypointOverlay = new WayPointOverlay(mapActivity.activity.getResources().getDrawable(R.drawable.waypoint_marker), this.locationListener);
						this.mapActivity.mapView.overlays.add(mapActivity.waypointOverlay);
						this.mapActivity.mapView.redraw();
						// This is set before the centring and GPS steps, so a failure in them
						// still leaves setup marked done until the map is hidden.
						DroneMap.mapInitialized = true;
						//also zoom to our position
						GeoPoint initialCenter = this.mapActivity.mapView.controller.getCenter();
						//use last saved location instead
						if (this.mapActivity.lastLocation != null) {
							initialCenter = new GeoPoint(this.mapActivity.lastLocation.getLatitude(), this.mapActivity.lastLocation.getLongitude());
						}
						// The view is centred on the last saved fix if one exists, otherwise on
						// the current centre, at zoom level 20.
						final TileViewport mapViewPort = new TileViewport(initialCenter, (byte) 20);
						this.mapActivity.mapView.controller.setMapPosition(mapViewPort);
						this.mapActivity.mapView.setBuiltInZoomControls(false);
						//create our main location display
						if (this.mapActivity.gpsEnabled) {
							// This runs only with GPS on. The overlay is also handed to the
							// controller, and the hide path stops its updates.
							mapActivity.locationOverlay = new LocationOverlay(this.mapActivity.activity, this.mapActivity.mapView, locationIcon);
							mapActivity.locationOverlay.enableFollow();
							this.mapActivity.mapView.controller.locationOverlay = mapActivity.locationOverlay;
							this.mapActivity.mapView.overlays.add(mapActivity.locationOverlay);
							//request GPS location updates
							this.mapActivity.locationManager = (LocationManager) this.mapActivity.activity.getSystemService(Context.LOCATION_SERVICE);
							// Without a location manager, the overlay stays but receives no GPS
							// updates.
							if (this.mapActivity.locationManager != null) {
								// Updates come at most every 500 ms and only after the drone moves
								// 1 m or more.
								this.mapActivity.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 1f, locationListener);
							}
						}
						// The view is attached only after its overlays and position are set.
						DroneMap.attachHostView(this.mapActivity);
					}
					catch (Exception error) {
						// A failed setup returns before the checkboxes and buttons get their
						// listeners.
						Log.e("ARDroneMap", "ARDrone. Failed to display map!");
						DroneMap.mapUpdating = false;
						return;
					}
					((CheckBox) this.mapActivity.activity.findViewById(R.id.compassRotate)).setOnCheckedChangeListener(new CompassRotateListener(this));
					((CheckBox) this.mapActivity.activity.findViewById(R.id.showTrack)).setOnCheckedChangeListener(new TrackToggleListener(this));
					CheckBox gps = (CheckBox) this.mapActivity.activity.findViewById(R.id.showGPS);
					// The showGPS box may be missing from the layout. The other views are used
					// without a null check.
					if (gps != null) {
						gps.setChecked(this.mapActivity.gpsEnabled);
						gps.setOnCheckedChangeListener(new GpsToggleListener(this));
					}
					// Each button's listener holds this task, and through it the activity wrapper.
					ImageButton button = (ImageButton) this.mapActivity.activity.findViewById(R.id.Autonomous);
					Map.setButtonIcon(mapActivity.activity, true, button, R.drawable.auto);
					button.setOnClickListener(new AutonomousClickListener(this));
					button = (ImageButton) this.mapActivity.activity.findViewById(R.id.GroundControl);
					Map.setButtonIcon(mapActivity.activity, true, button, R.drawable.planner);
					button.setOnClickListener(new OnPrimaryClick(this));
					button = (ImageButton) this.mapActivity.activity.findViewById(R.id.Waypoints);
					Map.setButtonIcon(mapActivity.activity, true, button, R.drawable.waypoint);
					button.setOnClickListener(new OnSecondaryClick(this));
					button = (ImageButton) this.mapActivity.activity.findViewById(R.id.CloseMap);
					Map.setButtonIcon(mapActivity.activity, true, button, R.drawable.exit);
					button.setOnClickListener(new CloseMapClickListener(this));
				}
				// This is reached on every accepted show, whether or not setup ran this time.
				this.mapActivity.mapVisible = true;
				this.mapActivity.updateMap();
				DroneMap.mapUpdating = false;
				return;
			}
			// The hide path. GPS updates are removed only if setup finished, then mapInitialized
			// is cleared so the next show rebuilds.
			this.mapActivity.mapVisible = false;
			// Hiding is not throttled and ignores mapUpdating.
			if (DroneMap.mapInitialized) {
				if (this.mapActivity.locationManager != null) {
					// This is the same listener that was passed to requestLocationUpdates, so
					// removing it stops those updates.
					this.mapActivity.locationManager.removeUpdates(this.locationListener);
				}
				if (this.mapActivity.locationOverlay != null) {
					this.mapActivity.locationOverlay.stopUpdates();
				}
			}
			DroneMap.mapInitialized = false;
			((RelativeLayout) this.mapActivity.activity.findViewById(R.id.mapLayout)).setVisibility(View.GONE);
		}
		catch (Exception e1) {
			// Errors in either path are logged here and not rethrown.
			Log.e("ARDroneMap", "Failed to update Map", e1);
		}
	}
}
