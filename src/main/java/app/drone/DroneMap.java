package app.drone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;
import daltezo.ARDrone.WayPointOverlay;

/**
 * Map implementation that draws the drone, its trail and the waypoints on a
 * map view and listens for location updates.
 */
public final class DroneMap extends Map implements LocationListener {

	LocationManager locationManager;
	Location currentLocation;
	HostView mapView;

	LocationOverlay locationOverlay = null;
	private WaypointListTask waypointListTask = null;
	public static boolean followDrone = false;
	private static boolean firstFix = true;

	/**
	 * Default constructor.
	 * 
	 * @param mainActivity
	 *            the calling Activity.
	 * @param demo
	 *            the Application.
	 * @param surface
	 *            the surface the video is rendered to.
	 */
	public DroneMap(Activity mainActivity, daltezo.ARDrone.ARDroneDemo demo,
			daltezo.ARDrone.ARDroneSurface surface) {
		super(mainActivity, demo, surface);
		// A new map is set up when first shown, whatever an earlier one left behind.
		mapInitialized = false;
		mapUpdating = false;
	}

	private Handler handler = new Handler();

	@Override
	public void reloadWaypoints() {
		super.reloadWaypoints();
	}

	/**
	 * Method called when autonomous flight is toggled.
	 * 
	 * @param isAuto
	 *            Autonomous flight mode or not
	 */
	@Override
	public void onAutonomousToggled(boolean isAuto) {
		super.onAutonomousToggled(isAuto);
		// Re-arms first-fix so the next location recentres the map.
		firstFix = true;
		runOnUiThread(new MapViewPanelTask(this, isAuto, this));
	}

	/**
	 * Sets the current waypoint index and refreshes the map.
	 */
	@Override
	public void onStateChanged(int state) {
		if (currentWaypointIndex != state) {
			currentWaypointIndex = state;
			waypointOverlay.currentWaypoint(state);
			onAutonomousEnded();
		}
	}

	@Override
	public void addWaypoint(Waypoint waypoint) {
		super.addWaypoint(waypoint);
		waypointOverlay.addWaypoint(waypoint);
	}

	@Override
	public void removeWaypoint(int index) {
		super.removeWaypoint(index);
		try {
			waypointOverlay.removeItem(index);
			currentWaypointIndex = 0;
			onAutonomousEnded();
		} catch (Exception e) {
			Log.e("ARDroneMap", "Failed to Remove Waypoint");
		}
	}

	@Override
	public void onWaypointsChanged(ArrayList waypoints) {
		waypointListTask = new WaypointListTask(this, waypoints);
		runOnUiThread(waypointListTask);
	}

	private boolean refreshing = false;
	private long lastRefreshTime = 0;

	/**
	 * Refreshes the map overlays, at most once every 100 ms.
	 */
	@Override
	public void onAutonomousEnded() {
		long updateTime = System.currentTimeMillis();
		// Calls within 100 ms of the last refresh are dropped, not deferred.
		if (updateTime - lastRefreshTime < 100) {
			return;
		}
		// Skips while a refresh runs, before the view exists, or while the map is hidden.
		if (refreshing || mapView == null || !mapVisible) {
			return;
		}
		refreshing = true;
		lastRefreshTime = updateTime;
		try {
			if (currentLocation != null && followDrone) {
				GeoPoint point = mapView.controller.getCenter();
				GeoPoint locationGPoint = new GeoPoint(
						(currentLocation.getLatitude()),
						(currentLocation.getLongitude()));

				Location center = new Location("map");
				center.setLatitude(point.latitude);
				center.setLongitude(point.longitude);
				// The map only recentres when following and the drone is over 500 m from the
				// centre.
				if (distanceBetween(currentLocation, center) > 500) {
					mapView.controller.setCenter(locationGPoint);
					mapView.controller.view.invalidate();
				}
			}
			// Marks the view state dirty before notify so the woken thread sees the change.
			mapView.mapState.needsRedraw = true;
			synchronized (mapView.mapState) {
				mapView.mapState.notify();
			}
		} catch (Exception e) {
			Log.e("ARDroneMap", "Failed to refresh Map overlays");
		}
		// Reset after the try so an exception never leaves refreshing stuck true.
		refreshing = false;
	}

	private int headingBucket = 0;

	@Override
	public void setDroneHeading(int heading) {
		super.setDroneHeading(heading);
		// Heading is in thousandths of a degree; a refresh happens only when the whole-degree
		// value changes, e.g. 45999 to 46000.
		int newHeadingBucket = heading / 1000;
		if (this.headingBucket != newHeadingBucket) {
			this.headingBucket = newHeadingBucket;
			onAutonomousEnded();
		}
	}

	@Override
	public Location applyLocation(Location last, boolean fromHandler) {
		Location ret = new Location(super.applyLocation(last, fromHandler));
		droneLocation = ret;
		boolean refresh = false;
		synchronized (trail) {
			if (recordTrail && trail != null) {
				// Points less than 1 m from the last trail point are not added and end the update
				// early.
				if (trail.size() > 0
						&& trail.get(trail.size() - 1).distanceTo(ret) < 1.0) {
					return ret;
				}
				trail.add(ret);
				refresh = true;
			}
		}
		// Refreshes when the position moved more than 1 m since the last recorded point, even with
		// trail recording off.
		if (lastTrailPoint.distanceTo(ret) > 1.0) {
			lastTrailPoint = ret;
			refresh = true;
		}
		if (refresh) {
			onAutonomousEnded();
		}
		return ret;
	}

	public Location getGpsLocation() {
		return currentLocation;
	}

	/**
	 * Custom drone overlay to set Drone map icon
	 */
	public final class DroneOverlay implements Overlay {
		private DroneMap map;
		private Bitmap droneBitmapActive;
		private Bitmap buffer;
		private Bitmap droneBitmapReady;
		private Bitmap droneBitmapIdle;

		/**
		 * Default constructor
		 */
		public DroneOverlay() {

		}

		/**
		 * Constructs the overlay
		 * 
		 * @param map
		 *            The <b>DroneMap</b> object
		 */
		public DroneOverlay(DroneMap map) {
			this.map = map;
			droneBitmapActive = BitmapFactory.decodeResource(map.activity
					.getResources(), R.drawable.drone_active);
			droneBitmapReady = BitmapFactory.decodeResource(map.activity
					.getResources(), R.drawable.drone_ready);
			droneBitmapIdle = BitmapFactory.decodeResource(map.activity
					.getResources(), R.drawable.drone);
			// Double size leaves room for the rotated icon without clipping.
			buffer = Bitmap.createBitmap(droneBitmapIdle.getWidth() << 1,
					droneBitmapIdle.getHeight() << 1,
					Bitmap.Config.ARGB_8888);
		}

		@Override
		public void draw(GeoBoundingBox coord, byte zoom, Canvas canvas) {
			try {
				// get the location in world coordinates (pixels)
				double pixelLon = (180.0 + coord.minLongitude) / 360.0
						* MapUtils.mapSize(zoom);
				double pixelY = MapUtils.latitudeToY(coord.maxLatitude, zoom);

				// figure out the drone pixel coordinated
				if (droneLocation != null) {
					Point point = new Point();
					point.x = (int) ((180.0 + droneLocation.getLongitude())
							/ 360.0 * MapUtils.mapSize(zoom) - pixelLon);
					point.y = (int) (MapUtils.latitudeToY(
							droneLocation.getLatitude(), zoom) - pixelY);

					Bitmap droneBitmapToDraw;
					// Any state other than 5 draws the active icon; in state 5, hdop up to 6 shows
					// ready, else idle, and missing hdop counts as 0.
					if (autonomousState != 5) {
						droneBitmapToDraw = droneBitmapActive;
					} else {
						float hDop = 0;
						Bundle extras = droneLocation.getExtras();
						if (extras != null) {
							if (extras.containsKey("fix")) {
								int fix = extras.getInt("fix", 0);
							}
							if (extras.containsKey("hdop")) {
								hDop = (float) extras.getDouble("hdop");
							}
						}
						if (hDop <= 6.0f)
							droneBitmapToDraw = droneBitmapReady;
						else
							droneBitmapToDraw = droneBitmapIdle;
					}
					buffer.eraseColor(android.graphics.Color.TRANSPARENT);

					Canvas bufferCanvas = new Canvas(buffer);
					CanvasTransform matrix = new CanvasTransform();
					matrix.canvas = bufferCanvas;
					// Rotates about the buffer centre, the icon being drawn centred in the doubled
					// buffer.
					matrix.rotate((float) (droneHeading / 1000.0f + Math
							.toDegrees(headingCorrection)),
							droneBitmapToDraw.getWidth(),
							droneBitmapToDraw.getHeight());
					matrix.drawBitmap(droneBitmapToDraw, droneBitmapToDraw
							.getWidth() / 2, droneBitmapToDraw.getHeight() / 2,
							null);

					// Offsetting by the icon size places the buffer centre on the drone position.
					canvas.drawBitmap(buffer, point.x
							- droneBitmapToDraw.getWidth(), point.y
							- droneBitmapToDraw.getHeight(), null);
				}
				if (recordTrail) {
					synchronized (trail) {
						Paint paint = new Paint();
						paint.setAntiAlias(true);
						paint.setStrokeWidth(5.0f);

						paint.setARGB(120, 0x00, 0x00, 0xFF);
						Point last = null;
						// Above 500 points the whole trail is discarded, not trimmed.
						if (trail.size() > 500)
							trail.clear();
						for (int i = 0; i < trail.size(); ++i) {
							Point point = new Point();
							point.x = (int) ((180.0 + trail.get(i)
									.getLongitude()) / 360.0
									* MapUtils.mapSize(zoom) - pixelLon);
							point.y = (int) (MapUtils.latitudeToY(trail.get(i)
									.getLatitude(), zoom) - pixelY);
							if (last != null) {
								canvas.drawLine(last.x, last.y, point.x,
										point.y, paint);
							}
							last = point;
						}
					}
				}
			} catch (Exception e) {
				Log.e("ARDroneMap", "Failed to draw Map overlay");
			}
		}
	}

	@Override
	public void setCompassHeading(float value) {
		super.setCompassHeading(value);
		DiagonalLayout layout = this.layout;
		if (layout != null) {
			int rotation = (int) value;
			if (layout.rotation != rotation) {
				layout.rotation = rotation;
				if (layout.rotated) {
					layout.postInvalidate();
				}
			}
		}
	}

	@Override
	public void onLocationChanged(android.location.Location location) {
		this.handleLocation(location);
	}

	@Override
	public void handleLocation(final Location location) {
		super.handleLocation(location);
		currentLocation = location;
		// Only the first fix after start or an autonomous toggle centres the map.
		if (firstFix && mapView != null) {
			firstFix = false;
			GeoPoint locationGPoint = new GeoPoint(
					(location.getLatitude()),
					(location.getLongitude()));
			mapView.controller.setCenter(locationGPoint);
			mapView.controller.view.invalidate();
		}
	}

	/**
	 * On location provider disabled.
	 * 
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * On location provider enabled.
	 * 
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * On location provider changes status.
	 * 
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String,
	 *      int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	DiagonalLayout layout;
	DroneOverlay positionOverlay;
	WayPointOverlay waypointOverlay;
	/** Set while the map panel shows; overlays are refreshed only then. */
	boolean mapVisible = false;
	static boolean recordTrail = false;
	static long trailTimestamp = 0;
	static ArrayList<Location> trail = new ArrayList<Location>();
	private Location lastTrailPoint = new Location("Init");
	static boolean attached = false;
	/** The drone's position, drawn by the DroneOverlay. */
	Location droneLocation;
	/** Whether the phone's own location is shown (from the next time the map is shown). */
	boolean gpsEnabled = hasGpsFeature;
	static long lastMapUpdate = 0;
	static boolean mapUpdating = false;
	static boolean mapInitialized = false;
	static boolean compassRotate = false;
	/** Set while taps on the map may neither add nor edit waypoints. */
	public static boolean inputLocked = false;

	@Override
	public void setGpsEnabled(boolean enabled) {
		gpsEnabled = enabled;
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		if (mapView != null) {
			mapView.setActive(active);
		}
	}

	/**
	 * Loads the waypoint file when a load is due and refreshes the overlays.
	 */
	void updateMap() {
		if (waypointsLoaded) {
			new WaypointLoader(this).start();
		}
		onAutonomousEnded();
	}

	/**
	 * The GroundControl (planner) button: locks or unlocks waypoint editing by taps.
	 */
	void primaryClick() {
		inputLocked = !inputLocked;
		Log.d("ARDroneMap", "Waypoint input locked: " + inputLocked);
	}

	/**
	 * The Waypoints button: the dialog that manages the waypoint files.
	 */
	void secondaryClick() {
		showManageWaypointsDialog();
	}

	/**
	 * Adds the host view to the layout found in the activity, once.
	 */
	static void attachHostView(DroneMap map) {
		DiagonalLayout layout;
		// Attaches only once: skipped if a layout is already set, the view is missing, or the host
		// view is null.
		if (map.layout == null
				&& (layout = (DiagonalLayout) map.activity
						.findViewById(R.id.mapView)) != null
				&& map.mapView != null) {
			layout.addView(map.mapView);
			map.layout = layout;
			layout.invalidate();
		}
	}
}
