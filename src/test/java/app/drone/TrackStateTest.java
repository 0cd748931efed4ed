/*
 * Drives the flight activity under Robolectric and checks how TrackState sets up and updates the
 * map service's map. It covers panel visibility, the fragment lifecycle, waypoint markers and the
 * route line, map type, the tile overlay, the camera and the drone track. Each test runs setUp and
 * then usually openMap, which installs the service package, builds the activity and clicks the
 * ShowLocation menu item; after that, map holds the last map the service handed out. Input then
 * reaches the map in one of two ways: through the service's callbacks on map (clickMap,
 * dragMarker, getTile, locationSource), or as Messages posted to the drone surface's
 * controlHandler through sendToMap. Each input is followed by idling the main looper, so that
 * posted work has run before the asserts.
 */
package app.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import daltezo.ARDrone.ARDroneDemo;
import daltezo.ARDrone.ARDroneFlight;
import daltezo.ARDrone.R;
import mapservice.MapService;

/**
 * The map on the phone's map service (TrackState), opened from the flight screen with the
 * service's stand-in installed; tests read what the app sent to the service's map.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackStateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by openMap; tests that never call it leave these null, except that the install-offer
	 * test sets activity itself.
	 */
	private ActivityController<ARDroneFlight> flight;
	private ARDroneFlight activity;
	/**
	 * The map object the service returned last; its fields record what the app set on it, so
	 * asserts read them directly.
	 */
	private MapService.MapDelegate map;

	@Before
	public void setUp() {
		// Drains whatever is still queued on the main looper, up to ten seconds of looper time,
		// before the statics are reset.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// the clock starts anew with each test, the map's statics do not
		TrackState.lastMapUpdate = 0;
		// Statics outlive a test in the same JVM, so each flag and the track list are put back to
		// off and empty; a track or compass setting left on would otherwise change camera bearings
		// and line counts in the next test.
		TrackState.trackingEnabled = false;
		TrackState.compassRotate = false;
		TrackState.tracks.clear();
	}

	private static void idle() {
		// Runs every main-looper task due within the next 200 ms, so handler work posted by a
		// click or a message is done before the next assert.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	private void installService() {
		// Registers a package under the service's package name with an enabled ApplicationInfo, so
		// the app finds the service installed; without it the fragment shows the install offer
		// instead.
		PackageInfo info = new PackageInfo();
		info.packageName = AvailabilityMessages.SERVICE_PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.enabled = true;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The flight screen with the map service installed, its map opened from the menu. */
	private void openMap() {
		installService();
		// GPS is reported as a system feature before the activity is built; the first test then
		// finds TrackState among the location update listeners.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		flight = Robolectric.buildActivity(ARDroneFlight.class).setup();
		activity = flight.get();
		// clickMenuItem returns true only when the item was handled; the map comes back through
		// the looper, hence the idle before lastMap is read.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.ShowLocation));
		idle();
		map = MapService.lastMap();
	}

	private void sendToMap(int what, int arg, Object obj) {
		((daltezo.ARDrone.ARDroneSurface) activity.findViewById(R.id.droneSurface)).controlHandler.sendMessage(Message.obtain(null, what, arg, 0, obj));
		idle();
	}

	private void droneAt(double latitude, double longitude) {
		// A message with what 2 and a Location as obj places the drone; the provider string is
		// only a label.
		Location fix = new Location("drone");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		sendToMap(2, 0, fix);
	}

	private static void assertAt(double latitude, double longitude, GeoPosition position) {
		// A tolerance of 1e-9 degrees allows for double rounding while still pinning the exact
		// point.
		assertEquals(latitude, position.latitude, 1e-9);
		assertEquals(longitude, position.longitude, 1e-9);
	}

	@Test
	public void mapPanelOpensOnTheMapServiceAndCloses() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added before the activity exists so that the map has a compass
		// to register with; the check after closing that the listener is gone depends on it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		openMap();
		// mMapView is static and is set when the map opens: a TrackState when the service is
		// installed, a DroneMap without it, as the next test shows.
		TrackState trackState = (TrackState) ARDroneDemo.mMapView;
		View panel = activity.findViewById(R.id.mapLayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// the service's map view in the map fragment, see-through over the panel
		VideoFragment fragment = (VideoFragment) activity.fragmentManager.findFragmentById(R.id.mapView2);
		assertTrue(fragment.videoView instanceof SurfaceView);
		assertEquals(View.VISIBLE, fragment.videoView.getVisibility());
		// The newest fragment delegate the service created must have followed the activity into
		// the resumed state.
		assertEquals("resume", MapService.fragments.get(MapService.fragments.size() - 1).state);
		// no offline map file: the service's own map, with the phone's location
		assertEquals(1, map.mapType);
		assertFalse(map.zoomControlsEnabled);
		assertTrue(map.myLocationEnabled);
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// TrackState itself is the location listener while the panel is open, and it is removed
		// again on close.
		assertTrue(shadowOf(locations).getRequestLocationUpdateListeners().contains(trackState));
		// a phone fix from the service's location layer is the map's GPS location
		map.locationSource.onLocation(new GeoPosition(48.1, 11.5));
		// The phone position arrives through the location source that the map set, and the GPS
		// location takes its coordinates.
		assertEquals(11.5, trackState.getGpsLocation().getLongitude(), 1e-9);

		activity.findViewById(R.id.CloseMap).performClick();
		idle();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.GONE, fragment.videoView.getVisibility());
		assertFalse(shadowOf(locations).getRequestLocationUpdateListeners().contains(trackState));
		// and the compass no longer feeds it
		assertFalse(shadowOf(sensors).hasListener(daltezo.ARDrone.Map.eventListener));

		// opened again, it is set up again
		map.mapType = -1;
		shadowOf(activity).clickMenuItem(R.id.ShowLocation);
		idle();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(1, map.mapType);
	}

	@Test
	public void withoutTheServiceTheMapFragmentOffersToInstallIt() {
		// No installService here, so the map fragment shows its missing-service status instead of
		// a map.
		activity = Robolectric.buildActivity(ARDroneFlight.class).setup().get();
		// The status row is the fragment view's first child: the message text at index 0 and the
		// install button at index 1.
		ViewGroup status = (ViewGroup) ((ViewGroup) activity.fragmentManager.findFragmentById(R.id.mapView2).getView()).getChildAt(0);
		assertEquals(app.getString(R.string.MapServiceMissing), ((TextView) status.getChildAt(0)).getText().toString());
		Button install = (Button) status.getChildAt(1);
		assertEquals(app.getString(R.string.MapServiceInstall), install.getText().toString());
		install.performClick();
		// The button starts an intent for the store page of the service package.
		assertEquals("market://details?id=" + AvailabilityMessages.SERVICE_PACKAGE,
				shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity).clickMenuItem(R.id.ShowLocation);
		// Without the service, the menu item falls back to a DroneMap as the map view.
		assertTrue(ARDroneDemo.mMapView instanceof DroneMap);
	}

	@Test
	public void fragmentPassesItsLifecycleOnToTheService() {
		openMap();
		// The last entry is the delegate for the fragment just opened; its state string is the
		// lifecycle call forwarded most recently.
		MapService.FragmentDelegate service = MapService.fragments.get(MapService.fragments.size() - 1);
		// Each pair ends on one callback (stop, then start), and resume on its own follows; state
		// shows that last call each time.
		flight.pause().stop();
		assertEquals("stop", service.state);
		flight.restart().start();
		assertEquals("start", service.state);
		flight.resume();
		assertEquals("resume", service.state);
	}

	@Test
	public void waypointsAppearAsMarkersWithTheRouteLine() throws Exception {
		ArrayList<Waypoint> file = new ArrayList<Waypoint>();
		file.add(new Waypoint(0.001, 0.001, 10));
		file.add(new Waypoint(0.002, 0.001, 10));
		// The second waypoint gets heading 90, which later shows up as the bearing of its ground
		// arrow.
		file.get(1).heading = 90;
		new WaypointSaver(file, 3.0f, "waypoints.txt").save();
		openMap();
		// the file is read in the background
		for (int i = 0; i < 2000 && map.markers.size() < 2; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(2, map.markers.size());
		// a click on the map adds a waypoint there
		map.clickMap(new GeoPosition(0.002, 0.002));
		assertEquals(3, ARDroneDemo.mMapView.waypoints.size());
		assertEquals(3, map.markers.size());
		assertAt(0.002, 0.002, map.markers.get(2).position);
		// the first is the waypoint flown to
		assertEquals(0, ((MarkerConfig) map.markers.get(0).options).icon.hue, 0);
		assertEquals(240, ((MarkerConfig) map.markers.get(1).options).icon.hue, 0);
		// heading arrows on the ground
		assertEquals(3, map.grounds.size());
		assertEquals(90, ((MarkerSpec) map.grounds.get(1).options).bearing, 0);
		// one route line, through the waypoints in order
		assertEquals(1, map.lines.size());
		PolylineSpec route = (PolylineSpec) map.lines.get(0).options;
		assertEquals(Arrays.asList(new GeoPosition(0.001, 0.001), new GeoPosition(0.002, 0.001), new GeoPosition(0.002, 0.001),
				new GeoPosition(0.002, 0.002)), route.points);

		// a marker dragged moves its waypoint
		map.dragMarker(1, new GeoPosition(0.0025, 0.0015));
		assertEquals(0.0025, ARDroneDemo.mMapView.waypoints.get(1).getLatitude(), 1e-9);
		route = (PolylineSpec) map.lines.get(map.lines.size() - 1).options;
		assertAt(0.0025, 0.0015, route.points.get(1));
		assertEquals(1, map.lines.size());
		// a waypoint removed (by the drone's message) leaves the map
		sendToMap(105, 0, null);
		assertEquals(2, map.markers.size());
		assertEquals(1, map.lines.size());
	}

	@Test
	public void satelliteToggleChangesTheMapType() throws Exception {
		openMap();
		// One waypoint is placed first, so the asserts show that markers survive both map type
		// switches.
		map.clickMap(new GeoPosition(0.001, 0.001));
		CheckBox satellite = activity.findViewById(R.id.showSatellite);
		// Checking the box sets type 4 and unchecking it restores 1, both without idling the
		// looper.
		satellite.setChecked(true);
		assertEquals(4, map.mapType);
		assertEquals(1, map.markers.size());
		satellite.setChecked(false);
		assertEquals(1, map.mapType);
		assertEquals(1, map.markers.size());
	}

	@Test
	public void offlineMapFileIsATileOverlayDrawnByTheVectorRenderer() throws Exception {
		RendererTest rendererTest = new RendererTest();
		rendererTest.folder.create();
		// writeMap is private in RendererTest; reflection calls it on an instance whose temporary
		// folder was created by hand, and its file is copied to ARDrone.map in the waypoint map
		// folder before the map opens.
		Method writeMap = RendererTest.class.getDeclaredMethod("writeMap");
		writeMap.setAccessible(true);
		File mapFile = new File(WaypointSaver.mapFolder(), "ARDrone.map");
		mapFile.getParentFile().mkdirs();
		Files.copy(((File) writeMap.invoke(rendererTest)).toPath(), mapFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		openMap();
		// With that file present, the map type is 0 and one tile overlay is added.
		assertEquals(0, map.mapType);
		assertEquals(1, map.tileOverlays.size());
		// the map asks the overlay for a tile: the renderer draws the lake of the map file
		Tile tile = map.getTile(8192, 8191, 14);
		// Tiles come back 256 pixels wide.
		assertEquals(256, tile.width);
		TileRenderer renderer = (TileRenderer) ((MapTileLayer) map.tileOverlays.get(0).options).listener;
		assertEquals(mapFile, renderer.mapFile);
		// canvasRenderer is private in DrawContext, so reflection reaches the canvas the tile
		// store drew on; its Robolectric shadow keeps every drawn path together with its paint.
		Field field = DrawContext.class.getDeclaredField("canvasRenderer");
		field.setAccessible(true);
		ShadowLegacyCanvas canvas = Shadow.extract(((CanvasRenderer) field.get(renderer.tileStore)).canvas);
		boolean lake = false;
		// Any path painted in the expected lake colour counts; the order of drawing does not
		// matter.
		for (int i = 0; i < canvas.getPathPaintHistoryCount(); i++) {
			Paint paint = canvas.getDrawnPathPaint(i);
			lake |= paint.getColor() == 0xffa8cce8;
		}
		assertTrue(lake);
		// back from the satellite map, the overlay is there once
		CheckBox satellite = activity.findViewById(R.id.showSatellite);
		// Satellite mode removes the overlay, and switching back adds exactly one, with no second
		// copy.
		satellite.setChecked(true);
		assertEquals(0, map.tileOverlays.size());
		satellite.setChecked(false);
		assertEquals(1, map.tileOverlays.size());
	}

	@Test
	public void cameraFollowsTheDronesHeading() {
		openMap();
		droneAt(0.01, 0.02);
		// what 4 carries the heading in arg1 in thousandths of a degree: 90000 gives bearing 90.
		// The camera centres on the drone at zoom 19.
		sendToMap(4, 90000, null);
		assertAt(0.01, 0.02, map.camera.target);
		assertEquals(90, map.camera.bearing, 0);
		assertEquals(19, map.camera.zoom, 0);
		// with compass rotation the phone's compass turns it instead
		((CheckBox) activity.findViewById(R.id.compassRotate)).setChecked(true);
		sendToMap(4, 45000, null);
		assertEquals(90, map.camera.bearing, 0);
		ARDroneDemo.mMapView.setCompassHeading(200);
		idle();
		assertEquals(200, map.camera.bearing, 0);
	}

	@Test
	public void panelButtonsCentreShowAndHide() {
		openMap();
		droneAt(0.01, 0.02);
		// A drone fix alone does not move the camera, which is still at zoom 2.
		assertEquals(2, map.camera.zoom, 0);
		// On this panel the Autonomous button centres the camera on the drone at zoom 19.
		activity.findViewById(R.id.Autonomous).performClick();
		idle();
		assertAt(0.01, 0.02, map.camera.target);
		assertEquals(19, map.camera.zoom, 0);
		View checkboxes = activity.findViewById(R.id.checkboxes);
		// Waypoints hides the checkbox row and GroundControl shows it again.
		activity.findViewById(R.id.Waypoints).performClick();
		assertEquals(View.GONE, checkboxes.getVisibility());
		activity.findViewById(R.id.GroundControl).performClick();
		assertEquals(View.VISIBLE, checkboxes.getVisibility());
	}

	@Test
	public void trackShowsTheDronesPositionsAndStartsAfreshWhenTurnedOn() {
		openMap();
		CheckBox track = activity.findViewById(R.id.showTrack);
		// The track is on before the fixes, so both positions go into the newest line.
		track.setChecked(true);
		droneAt(0.01, 0.02);
		droneAt(0.011, 0.02);
		PolylineSpec line = (PolylineSpec) map.lines.get(map.lines.size() - 1).options;
		assertEquals(0x780000FF, line.color);
		assertEquals(Arrays.asList(new GeoPosition(0.01, 0.02), new GeoPosition(0.011, 0.02)), line.points);
		int lines = map.lines.size();
		// Turning the track off and on removes its line, one fewer than before; a single fix after
		// the restart adds no line, so the count stays one lower.
		track.setChecked(false);
		track.setChecked(true);
		assertEquals(lines - 1, map.lines.size());
		droneAt(0.012, 0.02);
		assertEquals(lines - 1, map.lines.size());
	}
}
