/*
 * Tests waypoint handling on the DroneMap view under Robolectric, using MapTest's shared helpers
 * for the activity, touches, drawing and waiting. Each test resets MapTest's statics, opens the
 * map and centres it at 45, 7, so that a screen pixel maps to a known point. Taps go through the
 * map view's touch dispatch after the system clock is moved a second forward, and await polls a
 * condition because file reads and dialogs finish later than the call that starts them. The later
 * tests cover the exact round trip of the waypoint file, the location filter, and the autonomous
 * loop, which is checked through the native joystick calls that NativeLog captures.
 */
package app.drone;

import static app.drone.MapTest.activity;
import static app.drone.MapTest.await;
import static app.drone.MapTest.idle;
import static app.drone.MapTest.openMap;
import static app.drone.MapTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import daltezo.ARDrone.Map;
import daltezo.ARDrone.NativeLog;
import daltezo.ARDrone.R;

/**
 * Waypoints on the map panel: added, edited and removed by taps, kept in files that the manage
 * dialog lists, and flown by the autonomous loop.
 */
@RunWith(RobolectricTestRunner.class)
public class WaypointTest {
	/**
	 * The map opened in open(); every test reads its waypoints, overlay and file name from here.
	 */
	private DroneMap map;

	@Before
	public void open() throws Exception {
		// Statics shared with MapTest are cleared first, so waypoints or flags left by earlier
		// tests do not leak in.
		new MapTest().resetStatics();
		map = openMap(true);
		// A fixed centre makes each pixel a fixed position, which the edit test relies on when it
		// recentres and taps at 292, 292.
		map.mapView.controller.setCenter(new GeoPoint(45.0, 7.0));
	}

	/** A tap on the map view; its overlay gets it once the double-tap time has passed. */
	private void tap(final int x, final int y, Callable<Boolean> done) throws Exception {
		// Moving the clock a second ahead keeps this tap from pairing with the previous one as a
		// double tap.
		ShadowSystemClock.advanceBy(1, TimeUnit.SECONDS);
		float[] xs = { x }, ys = { y };
		map.mapView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, xs, ys));
		map.mapView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, xs, ys));
		// Waits until done returns true, because the overlay acts on the tap only after the
		// double-tap time has passed.
		await(done);
	}

	/**
	 * A condition for await: the waypoint list has exactly count entries.
	 */
	private Callable<Boolean> waypoints(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return map.waypoints.size() == count;
			}
		};
	}

	/**
	 * True once a dialog is showing; tests call ShadowDialog.reset first so that an older dialog
	 * cannot satisfy it.
	 */
	private static final Callable<Boolean> DIALOG = new Callable<Boolean>() {
		public Boolean call() {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing();
		}
	};

	private static String fileText(String name) throws Exception {
		// Reads the whole file in the map folder as text in the platform's default charset.
		return new String(java.nio.file.Files.readAllBytes(new File(MapTest.mapFolder(), name).toPath()));
	}

	@Test
	public void tapAddsAWaypointThatIsDrawn() throws Exception {
		tap(300, 200, waypoints(1));
		// The projection turns the tapped pixel back into the point the waypoint should have.
		GeoPoint tapped = map.mapView.projection.getPointFromScreen(300, 200);
		Waypoint waypoint = map.waypoints.get(0);
		assertEquals(tapped.latitude, waypoint.getLatitude(), 1e-9);
		// A waypoint added by a tap gets type 16.
		assertEquals(16, waypoint.type);
		assertTrue(fileText("waypoints.txt").contains("\t" + waypoint.getLatitude() + "\t"));
		assertEquals(1, map.waypointOverlay.size());
		boolean drawn = false;
		for (String call : MapTest.draw(map.waypointOverlay, map.mapView)) {
			// Either 299 or 300 counts as the tapped x for the drawn bitmap.
			drawn |= call.startsWith("bitmap 299 ") || call.startsWith("bitmap 300 ");
		}
		assertTrue(drawn);
	}

	@Test
	public void tapOnAWaypointEditsIt() throws Exception {
		tap(300, 200, waypoints(1));
		ShadowDialog.reset();
		// A second tap on the same pixel hits the waypoint, so it opens the edit dialog instead of
		// adding a waypoint.
		tap(300, 200, DIALOG);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.waypointType)).setSelection(5);
		((EditText) dialog.findViewById(R.id.waypointParam1)).setText("2.5");
		((EditText) dialog.findViewById(R.id.waypointLatitude)).setText("45.0001");
		((EditText) dialog.findViewById(R.id.waypointLongitude)).setText("7.0001");
		((EditText) dialog.findViewById(R.id.waypointAltitude)).setText("30");
		((Spinner) dialog.findViewById(R.id.waypointFrame)).setSelection(3);
		// The asserts below show that type selection 5 becomes type 21 and frame selection 3
		// becomes frame 3.
		dialog.findViewById(R.id.waypointOK).performClick();
		idle();
		assertFalse(dialog.isShowing());
		Waypoint waypoint = map.waypoints.get(0);
		assertEquals(21, waypoint.type);
		assertEquals(2.5f, waypoint.param1, 0);
		assertEquals(7.0001, waypoint.getLongitude(), 0);
		assertEquals(30.0, waypoint.getAltitude(), 0);
		assertEquals(3, waypoint.frame);
		// The saved line holds, tab-separated: type, the four params, latitude, longitude,
		// altitude, frame and a last 0.0 column.
		assertTrue(fileText("waypoints.txt").contains("21\t2.5\t0.0\t0.0\t0.0\t45.0001\t7.0001\t30.0\t3\t0.0"));
		// a field that is no number keeps the dialog open and the waypoint as it was
		ShadowDialog.reset();
		map.mapView.controller.setCenter(new GeoPoint(45.0001, 7.0001));
		// After recentring on the edited waypoint, the tap at 292, 292 lands on it and reopens its
		// dialog.
		tap(292, 292, DIALOG);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.waypointAltitude)).setText("high");
		dialog.findViewById(R.id.waypointOK).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(30.0, waypoint.getAltitude(), 0);
	}

	@Test
	public void removeInTheEditDialog() throws Exception {
		tap(300, 200, waypoints(1));
		// A second waypoint, so that the removal leaves one behind.
		tap(100, 100, waypoints(2));
		ShadowDialog.reset();
		tap(300, 200, DIALOG);
		ShadowDialog.getLatestDialog().findViewById(R.id.removeWaypoint).performClick();
		idle();
		assertEquals(1, map.waypoints.size());
		assertEquals(1, map.waypointOverlay.size());
		// The removal is saved at once: the file now splits into two lines.
		assertEquals(2, fileText("waypoints.txt").split("\n").length);
		// taps work again once the dialog is gone
		tap(400, 400, waypoints(2));
	}

	@Test
	public void manageWaypointFiles() throws Exception {
		ArrayList<Waypoint> list = new ArrayList<Waypoint>();
		list.add(new Waypoint(45.1, 7.1, 10));
		new WaypointSaver(list, 3.0f, "b.txt").save();
		list.add(new Waypoint(45.2, 7.2, 20));
		new WaypointSaver(list, 3.0f, "a.txt").save();
		// b.txt holds one waypoint and a.txt two; notes.dat has another extension, and the count
		// of 2 below shows it is not listed.
		new File(MapTest.mapFolder(), "notes.dat").createNewFile();

		activity.findViewById(R.id.Waypoints).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView files = (ListView) dialog.findViewById(R.id.manageWaypointsListView);
		MapListAdapter adapter = (MapListAdapter) files.getAdapter();
		assertEquals(2, adapter.getCount());
		// Follow stays disabled until a file has been loaded.
		assertFalse(dialog.findViewById(R.id.manageWaypointsFollow).isEnabled());
		final int b = adapter.getPosition("b.txt");
		files.performItemClick(null, b, b);
		// the file is read on its own thread; the overlay follows on the UI thread
		await(new Callable<Boolean>() {
			public Boolean call() {
				return map.waypoints.size() == 1 && map.waypointOverlay.size() == 1;
			}
		});
		assertEquals("b.txt", map.waypointFileName);
		assertEquals(1, map.waypointOverlay.size());
		// The loaded file's row has the highlight colour and the other row is transparent; 1 - b
		// is the other of the two positions.
		assertEquals(Color.rgb(0x33, 0x66, 0xCC), ((ColorDrawable) adapter.getView(b, null, files).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) adapter.getView(1 - b, null, files).getBackground()).getColor());
		assertTrue(dialog.findViewById(R.id.manageWaypointsFollow).isEnabled());

		// a new file: the first free name, empty
		dialog.findViewById(R.id.manageWaypointsNew).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.newWaypointsOK).performClick();
		idle();
		assertEquals("waypoints1.txt", map.waypointFileName);
		assertTrue(map.waypoints.isEmpty());

		// remove a.txt: the list is shown again without it
		activity.findViewById(R.id.Waypoints).performClick();
		dialog = ShadowDialog.getLatestDialog();
		files = (ListView) dialog.findViewById(R.id.manageWaypointsListView);
		int a = ((MapListAdapter) files.getAdapter()).getPosition("a.txt");
		files.performItemClick(null, a, a);
		// Remove deletes the selected file and shows the dialog again listing the files that are
		// left.
		dialog.findViewById(R.id.manageWaypointsRemove).performClick();
		assertFalse(new File(MapTest.mapFolder(), "a.txt").exists());
		adapter = (MapListAdapter) ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.manageWaypointsListView)).getAdapter();
		assertEquals(Arrays.asList("b.txt", "waypoints1.txt"), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));
	}

	@Test
	public void waypointFileRoundTripIsExact() throws Exception {
		// Long decimals, a tiny param3 and a negative param2 check that the text form loses
		// nothing; the second waypoint sits at longitude -180, the edge of the range.
		Waypoint waypoint = new Waypoint(-33.868820123456, 151.20929012345678, 123.456);
		waypoint.type = 19;
		waypoint.param1 = 0.1f;
		waypoint.param2 = -2.75f;
		waypoint.param3 = 1e-7f;
		waypoint.param4 = 359.9f;
		waypoint.frame = 2;
		waypoint.heading = 123.5f;
		ArrayList<Waypoint> list = new ArrayList<Waypoint>(Arrays.asList(waypoint, new Waypoint(0, -180, 0)));
		new WaypointSaver(list, 3.0f, "trip.txt").save();
		map.waypointFileName = "trip.txt";
		// run() is called directly, so the load happens on this thread and needs no await.
		new WaypointLoader(map).run();
		assertEquals(2, map.waypoints.size());
		Waypoint read = map.waypoints.get(0);
		assertEquals(waypoint.getLatitude(), read.getLatitude(), 0);
		assertEquals(waypoint.getLongitude(), read.getLongitude(), 0);
		assertEquals(waypoint.getAltitude(), read.getAltitude(), 0);
		assertEquals(Arrays.asList(19, 0.1f, -2.75f, 1e-7f, 359.9f, 2, 123.5f),
				Arrays.asList(read.type, read.param1, read.param2, read.param3, read.param4, read.frame, read.heading));
		assertEquals(-180, map.waypoints.get(1).getLongitude(), 0);

		// a damaged file is refused and leaves the list as it was
		FileWriter writer = new FileWriter(new File(MapTest.mapFolder(), "trip.txt"), true);
		// An appended line with x as param1 cannot be read as a number.
		writer.write("16\tx\t0\t0\t0\t1\t1\t1\t0\t0\n");
		writer.close();
		map.waypoints.remove(1);
		// One waypoint was removed first, and after the failed load the list still has one, so it
		// was not replaced from the file.
		new WaypointLoader(map).run();
		assertEquals(1, map.waypoints.size());
	}

	@Test
	public void kalmanFilterSmoothsFixes() {
		// The asserts read state rows 0 and 1 as latitude and longitude times 1000, and row 3 as
		// the longitude rate: 45.0 gives 45000.0.
		LocationFilter filter = new LocationFilter(1.0);
		Location fix = new Location("GPS");
		fix.setAccuracy(5);
		fix.setLatitude(45.0);
		fix.setLongitude(7.0);
		filter.update(fix);
		double[][] state = filter.inner.state.matrix;
		assertEquals(45000.0, state[0][0], 1e-9);
		filter.update(fix);
		assertEquals(7000.0, state[1][0], 1e-9);
		// a single jump is followed only in part
		fix.setLatitude(45.001);
		filter.update(fix);
		// A jump of 0.001 degrees, 1.0 after scaling, moves the estimate only part of the way.
		assertTrue(state[0][0] > 45000.0 && state[0][0] < 45001.0);
		// a steady drift is caught up with: its rate is learnt
		for (int i = 1; i <= 40; i++) {
			fix.setLongitude(7.0 + i * 0.0001);
			filter.update(fix);
		}
		// After 40 steps of 0.0001 degrees the longitude is 7.004, or 7004.0 scaled, with a rate
		// of 0.1 per update; the latitude has reached 45001.0.
		assertEquals(7004.0, state[1][0], 0.01);
		assertEquals(0.1, state[3][0], 0.005);
		assertEquals(45001.0, state[0][0], 0.01);
	}

	/** A fix half a metre north of the point. */
	private static Location near(Location point) {
		Location fix = new Location(point);
		// 0.000005 degrees of latitude, about half a metre, is close enough for the loop to count
		// the waypoint as reached.
		fix.setLatitude(point.getLatitude() + 0.000005);
		return fix;
	}

	@Test
	public void autonomousFlightFliesTheWaypointsAndStops() throws Exception {
		// The drone's own position is set at 45, 7 before the waypoints, which lie 0.0001 and
		// 0.0002 degrees to the north.
		map.GpsLocation(45.0, 7.0, 10, 0f, 1.0, 8);
		map.addWaypoint(new Waypoint(45.0001, 7.0, 10));
		map.addWaypoint(new Waypoint(45.0002, 7.0, 10));
		// Clears the captured native calls so that later drains hold only what the loop sent.
		NativeLog.drain();
		activity.findViewById(R.id.Autonomous).performClick();
		// Item 3 of the Autonomous dialog starts the waypoint loop, which is in state 4 after 350
		// ms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
		assertEquals(4, Map.autonomousState);
		String sent = NativeLog.drain();
		// full speed ahead (north) to the first waypoint, no turn
		assertTrue(sent, sent.contains("nativeCyclicJoystickEvent 1 "));
		assertFalse(sent, sent.contains("nativeCyclicJoystickEvent 1 0.000"));
		// The collective value may print as zero with either sign, so both forms pass.
		assertTrue(sent, sent.contains("nativeCollectiveJoystickEvent 1 0.000 -0.000")
				|| sent.contains("nativeCollectiveJoystickEvent 1 0.000 0.000"));

		// at each waypoint the next is taken; after the last the loop ends
		MapTest.send(map, 2, 0, 0, near(map.waypoints.get(0)));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(1, map.currentWaypointIndex);
		MapTest.send(map, 2, 0, 0, near(map.waypoints.get(1)));
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(2, map.currentWaypointIndex);
		// Past the last waypoint the index equals the count of 2 and the state is 5; the next 500
		// ms bring no cyclic joystick calls.
		assertEquals(5, Map.autonomousState);
		NativeLog.drain();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertFalse(NativeLog.drain().contains("nativeCyclicJoystickEvent"));
	}

	@Test
	public void autonomousFlightStopsWhenAsked() throws Exception {
		map.GpsLocation(45.0, 7.0, 10, 0f, 1.0, 8);
		map.addWaypoint(new Waypoint(45.0002, 7.0, 10));
		activity.findViewById(R.id.Autonomous).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(NativeLog.drain().contains("nativeCyclicJoystickEvent"));
		// what 104 stops the loop; the index goes back to 0 and the state is 5, as after a
		// finished flight.
		MapTest.send(map, 104, 0, 0);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		NativeLog.drain();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(5, Map.autonomousState);
		assertFalse(NativeLog.drain().contains("nativeCyclicJoystickEvent"));
		assertEquals(0, map.currentWaypointIndex);
	}
}
