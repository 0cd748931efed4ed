package app.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import daltezo.ARDrone.ARDroneDemo;
import daltezo.ARDrone.ARDroneFlight;
import daltezo.ARDrone.Map;
import daltezo.ARDrone.R;

/**
 * The map panel of the flight screen: opened from the options menu's Map item, it shows the
 * drone, its trail, the phone's position and the waypoints over the offline map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Static so that the helpers can reach the screen openMap started; each test replaces it.
	 */
	static ARDroneFlight activity;

	/** Draw calls: "bitmap x y" (its centre), "line x1 y1 x2 y2", "circle x y r", "frame" (a moved bitmap). */
	static final class DrawLog extends Canvas {
		final List<String> calls = new ArrayList<String>();

		DrawLog() {
			super(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// The centre is logged, not the corner, so assertions need not know the icon's size.
			calls.add("bitmap " + (int) (left + bitmap.getWidth() / 2f) + " " + (int) (top + bitmap.getHeight() / 2f));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, android.graphics.Matrix matrix, Paint paint) {
			calls.add("frame");
		}

		@Override
		public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
			calls.add("line " + (int) x1 + " " + (int) y1 + " " + (int) x2 + " " + (int) y2);
		}

		@Override
		public void drawCircle(float x, float y, float r, Paint paint) {
			calls.add("circle " + (int) x + " " + (int) y + " " + (int) r);
		}
	}

	@Before
	public void resetStatics() {
		// The map keeps its state in statics, which outlive a test. Resetting them stops one
		// test's fixes, trail or lock from carrying into the next.
		DroneMap.mapInitialized = false;
		DroneMap.mapUpdating = false;
		DroneMap.lastMapUpdate = 0;
		DroneMap.inputLocked = false;
		DroneMap.recordTrail = false;
		DroneMap.trail.clear();
		Map.autonomousState = 5;
		Map.currentLocation = null;
		Map.setEstimatedLocation(null);
		Map.droneHeading = 0;
	}

	static File mapFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "ARDroneFlight/map");
		folder.mkdirs();
		return folder;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Waits (20 s at most) for something the map's threads do. */
	static void await(Callable<Boolean> done) throws Exception {
		// 2000 tries of 10 ms give 20 s at most. Idling the main looper each time lets work posted
		// from the map's threads run.
		for (int i = 0; i < 2000 && !done.call(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.call());
	}

	/** Starts the flight screen on a phone with GPS and a compass, and picks the menu's Map item. */
	static DroneMap openMap(boolean withMapFile) throws Exception {
		if (withMapFile) {
			new File(mapFolder(), "ARDrone.map").createNewFile();
		}
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		activity = Robolectric.buildActivity(ARDroneFlight.class).setup().get();
		toggleMap();
		return (DroneMap) ARDroneDemo.mMapView;
	}

	static void toggleMap() {
		ShadowSystemClock.advanceBy(200, TimeUnit.MILLISECONDS);
		shadowOf(activity).clickMenuItem(R.id.ShowLocation);
		idle();
	}

	/** A message to the flight screen's handler, as the HUD sends them. */
	static void send(DroneMap map, int what, int arg1, int arg2, Object... obj) {
		// Only the first extra argument becomes the message's obj; with none it is null.
		map.droneSurface.controlHandler.sendMessage(Message.obtain(null, what, arg1, arg2, obj.length > 0 ? obj[0] : null));
		idle();
	}

	static List<String> draw(Overlay overlay, HostView view) {
		DrawLog canvas = new DrawLog();
		overlay.draw(view.controller.getBounds(), view.controller.getViewport().zoomLevel, canvas);
		return canvas.calls;
	}

	@Test
	public void mapOpensAndClosesFromTheFlightScreen() throws Exception {
		DroneMap map = openMap(true);
		View panel = activity.findViewById(R.id.mapLayout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertSame(map.mapView, ((ViewGroup) activity.findViewById(R.id.mapView)).getChildAt(0));
		assertEquals(3, map.mapView.overlays.size());
		// the view draws the map's tiles (made by the vector renderer) and the overlays, two frames
		final HostView view = map.mapView;
		await(new Callable<Boolean>() {
			public Boolean call() {
				DrawLog canvas = new DrawLog();
				view.draw(canvas);
				return canvas.calls.equals(java.util.Arrays.asList("frame", "frame"));
			}
		});

		activity.findViewById(R.id.CloseMap).performClick();
		idle();
		assertEquals(View.GONE, panel.getVisibility());
		// shown again by the menu: the same view, its overlays made anew and not added twice
		toggleMap();
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(3, map.mapView.overlays.size());
		toggleMap();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void noMapFileIsRefusedAndALaterTryWorks() throws Exception {
		DroneMap map = openMap(false);
		assertNull(map.mapView);
		assertTrue(ShadowLog.getLogsForTag("ARDroneMap").toString().contains("ARDrone.map not found!"));
		toggleMap();
		new File(mapFolder(), "ARDrone.map").createNewFile();
		toggleMap();
		assertNotNull(map.mapView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapLayout).getVisibility());
		// the panel keeps its size, the map view added to it is laid out all the same
		assertTrue(map.mapView.getWidth() > 0);
	}

	@Test
	public void droneFollowsGpsFixesHeadingAndNavdata() throws Exception {
		final DroneMap map = openMap(true);
		((CheckBox) activity.findViewById(R.id.showTrack)).performClick();
		map.GpsLocation(45.0, 7.0, 12.5, 1.0f, 1.0, 8);
		map.mapView.controller.setCenter(new GeoPoint(45.0, 7.0));
		assertEquals(45.0, map.droneLocation.getLatitude(), 1e-9);
		// the overlays redraw on their thread: the double buffer swaps. First the frames asked for
		// so far are drawn, and the map's limit of one refresh in 100 ms (wall clock) has passed.
		Bitmap front;
		int tries = 0;
		// Waits until two reads 150 ms apart see the same front bitmap with no redraw pending.
		// Then the next swap can only come from the new fix. 100 tries bound this to 15 s.
		do {
			front = map.mapView.mapState.frontBitmap;
			Thread.sleep(150);
		} while (++tries < 100 && (front != map.mapView.mapState.frontBitmap || map.mapView.mapState.needsRedraw));
		final Bitmap before = front;
		map.GpsLocation(45.001, 7.0, 12.5, 1.0f, 1.0, 8);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return map.mapView.mapState.frontBitmap != before;
			}
		});
		double north = map.droneLocation.getLatitude();
		assertTrue(north > 45.0 && north < 45.001);
		// the panel's reset after a fix hides the autonomous buttons, not the map's own
		assertTrue(activity.findViewById(R.id.CloseMap).isShown());
		// The show-track box turned recording on, so there is one trail point for each of the two
		// fixes.
		assertEquals(2, DroneMap.trail.size());
		// Message 4 carries the heading in arg1, and 90000 is kept as given.
		send(map, 4, 90000, 0);
		assertEquals(90000, Map.droneHeading);

		// the drone icon sits on the drone, the trail line runs from the first fix to it
		HostView view = map.mapView;
		// The view is centred on latitude 45.0 at zoom 20, so y is map pixels below the view's top
		// edge. Longitude did not change, so x stays at the view's centre.
		double top = MapUtils.latitudeToY(45.0, (byte) 20) - view.getHeight() / 2.0;
		int x = (int) (view.getWidth() / 2.0), y = (int) (MapUtils.latitudeToY(north, (byte) 20) - top);
		List<String> calls = draw(map.positionOverlay, view);
		assertTrue(calls.toString(), calls.contains("bitmap " + x + " " + y));
		assertTrue(calls.toString(), calls.contains("line " + x + " " + (int) (view.getHeight() / 2.0) + " " + x + " " + y));

		// navdata speeds move the estimate from the last fix, over the time since the last step
		Location fix = new Location(map.droneLocation);
		// The first two steps are almost back to back and add next to nothing. The step after 1 s
		// moves the estimate 0.5 to 2 m at a speed of 1000.
		send(map, 106, 1000, 0);
		send(map, 106, 1000, 0);
		ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
		send(map, 106, 1000, 0);
		double metres = map.droneLocation.distanceTo(fix);
		assertTrue("moved " + metres, metres > 0.5 && metres < 2);
	}

	@Test
	public void firstDeadReckoningStepSpansFromTheLastCallNotFromBoot() throws Exception {
		DroneMap map = openMap(true);
		// These steps come before any fix; the hour between them must not turn into a single step
		// once the fix arrives.
		send(map, 106, 1000, 0);
		ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
		send(map, 106, 1000, 0);
		map.GpsLocation(45.0, 7.0, 0, 0f, 1.0, 8);
		Location fix = new Location(Map.getCurrentLocation());
		ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
		send(map, 106, 1000, 0);
		assertTrue(Map.getCurrentLocation().distanceTo(fix) < 1);
		// an hour without navdata, then autonomous flight: its first step spans from its start
		ShadowSystemClock.advanceBy(1, TimeUnit.HOURS);
		fix = new Location(Map.getCurrentLocation());
		activity.findViewById(R.id.Autonomous).performClick();
		// First item of the autonomous dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
		send(map, 106, 1000, 0);
		assertTrue(Map.getCurrentLocation().distanceTo(fix) < 1);
	}

	@Test
	public void phoneLocationShowsWithItsAccuracy() throws Exception {
		DroneMap map = openMap(true);
		assertNotNull(map.locationOverlay);
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(45.5);
		phone.setLongitude(7.5);
		phone.setAccuracy(20);
		phone.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(phone);
		idle();
		assertEquals(new GeoPoint(45.5, 7.5), map.mapView.controller.getCenter());
		assertEquals(45.5, map.getGpsLocation().getLatitude(), 1e-9);
		HostView view = map.mapView;
		// Metres per pixel at zoom 20: the equator's length scaled by cos(45.5°), over the map's
		// width in pixels. The 20 m accuracy divided by it gives the circle's radius.
		double metresPerPixel = Math.cos(Math.toRadians(45.5)) * 40075016.686 / MapUtils.mapSize((byte) 20);
		String circle = "circle " + (int) (view.getWidth() / 2.0) + " " + (int) (view.getHeight() / 2.0) + " "
				+ (int) (20 / metresPerPixel);
		List<String> calls = draw(map.locationOverlay, view);
		assertTrue(calls.toString(), calls.contains(circle));
		// hidden, the phone's GPS is let go
		toggleMap();
		// Once hidden, the overlay draws nothing.
		assertTrue(draw(map.locationOverlay, view).isEmpty());
	}

	static MotionEvent touch(int action, float[] xs, float[] ys) {
		int n = xs.length;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = ys[i];
		}
		// Down and event times both come from the simulated uptime that the tests advance.
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void doubleTapAndPinchZoom() throws Exception {
		DroneMap map = openMap(true);
		HostView view = map.mapView;
		float[] x = { 100 }, y = { 100 };
		// Two taps 50 ms apart at one point make a double tap: zoom 20 becomes 21.
		for (int i = 0; i < 2; i++) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
			ShadowSystemClock.advanceBy(50, TimeUnit.MILLISECONDS);
		}
		assertEquals(21, view.controller.getViewport().zoomLevel);

		// two fingers spread to four times their distance: two levels in; pinched back: out
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 250 }, new float[] { 250 }));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				new float[] { 250, 300 }, new float[] { 250, 300 }));
		// The second finger moves away in 10-pixel steps 20 ms apart, from 60 to 200 pixels from
		// the first.
		for (int step = 1; step <= 15; step++) {
			ShadowSystemClock.advanceBy(20, TimeUnit.MILLISECONDS);
			float d = 50 + step * 10;
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { 250, 250 + d }, new float[] { 250, 250 + d }));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				new float[] { 250, 450 }, new float[] { 250, 450 }));
		assertEquals(22, view.controller.getViewport().zoomLevel);
	}

	@Test
	public void compassTurnsTheMap() throws Exception {
		DroneMap map = openMap(true);
		DiagonalLayout layout = (DiagonalLayout) activity.findViewById(R.id.mapView);
		((CheckBox) activity.findViewById(R.id.compassRotate)).performClick();
		assertTrue(layout.rotated);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				new float[] { 30, 0, 0 }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals(30, layout.rotation);
		assertEquals(30f, map.compassHeading, 0);
		// closed, the compass no longer feeds the map
		activity.findViewById(R.id.CloseMap).performClick();
		// The same event is sent again with a new value; the rotation staying at 30 shows the
		// listener is gone.
		event.values[0] = 60;
		shadowOf(sensors).sendSensorEventToListeners(event);
		assertEquals(30, layout.rotation);
	}
}
