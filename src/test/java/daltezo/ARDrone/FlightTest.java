/*
 * Drives ARDroneFlight under Robolectric the way a user would, through menu items, Back, lifecycle
 * moves, dialogs, Wi-Fi broadcasts, key presses and sensor events, and checks the static state in
 * ARDroneDemo along with the native calls recorded by NativeLog. NativeLog.drain() returns the
 * calls logged since the last drain as newline-separated lines, so most tests drain right after
 * start and see only what their own action caused. Profiles live in the default preferences as a
 * count, indexed names and a current index, with each profile's settings in a SharedPreferences
 * file named after it. setUp advances the main looper by 10 s and empties the log before each
 * test.
 */
package daltezo.ARDrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.drone.DroneMap;
import app.drone.RestartReceiver;

/** The flight screen (ARDroneFlight with ARDroneDemo) as the app starts it, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// a device's clock has run for a while: Back's 3 s window starts from a real time
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		// Clears calls left over from earlier tests.
		NativeLog.drain();
	}

	/**
	 * Preference keys are string resources, so the tests read them the same way the app does.
	 */
	private String key(int id) {
		return app.getString(id);
	}

	private ActivityController<ARDroneFlight> start() {
		// setup() runs create, start, post-create, resume and visible in order.
		return Robolectric.buildActivity(ARDroneFlight.class).setup();
	}

	/**
	 * Moves the main looper's clock forward by millis and runs everything that falls due, which
	 * drives the Back window and the timeouts.
	 */
	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void appStartsShowsHudAndStartsDrone() {
		// Both features are declared before start, so ARDroneDemo.hasGps and hasCompass read them
		// as present.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
		ARDroneFlight activity = start().get();
		// Start-up creates all five folders under external storage.
		String root = Environment.getExternalStorageDirectory().getPath() + "/ARDroneFlight/";
		for (String dir : new String[] { "firmware", "map", "logs", "video", "backup" })
			assertTrue(dir, new File(root + dir).isDirectory());
		assertTrue(ARDroneDemo.hasGps);
		assertTrue(ARDroneDemo.hasCompass);
		assertNotNull(ARDroneDemo.mDS);
		assertTrue(ARDroneDemo.mDS.isShown());
		// The map stays hidden until ShowLocation is chosen.
		assertEquals(View.GONE, activity.findViewById(R.id.mapLayout).getVisibility());
		String log = NativeLog.drain();
		assertTrue(log, log.contains("requestNativeCallback\nupdateDataValid\nnativeStart 192.168.1.1"));
	}

	@Test
	public void backWarnsThenExitsWithinThreeSeconds() {
		ARDroneFlight activity = start().get();
		// First Back only shows the PressAgain toast.
		activity.onBackPressed();
		assertEquals(key(R.string.PressAgain), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// After 3500 ms the window has lapsed, so this press only warns again and opens a new
		// window; the press 1000 ms later falls inside it and finishes.
		idle(3500);
		activity.onBackPressed();
		assertFalse("a press after 3 s only warns again", activity.isFinishing());
		idle(1000);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Exiting also stops the native link.
		assertTrue(NativeLog.drain().contains("nativeStop"));
	}

	@Test
	public void optionsMenuItemsDoTheirJobs() {
		ARDroneFlight activity = start().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.DroneSettings));
		// DroneSettings starts the settings screen for a result.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("droneapps.ARDrone.Preferences", settings.getAction());

		NativeLog.drain();
		shadowOf(activity).clickMenuItem(R.id.SetFlatTrim);
		assertTrue(NativeLog.drain().contains("nativeFlatTrim"));

		shadowOf(activity).clickMenuItem(R.id.Licenses);
		assertEquals("daltezo.ARDrone.BillingUpdate", shadowOf(activity).getNextStartedActivity().getAction());

		// ShowLocation toggles the map; each idle(200) runs the work the click posted.
		shadowOf(activity).clickMenuItem(R.id.ShowLocation);
		idle(200);
		assertTrue(ARDroneDemo.mMapView instanceof DroneMap);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapLayout).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.ShowLocation);
		idle(200);
		assertEquals(View.GONE, activity.findViewById(R.id.mapLayout).getVisibility());
	}

	@Test
	public void manageProfilesPicksProfileAndNewProfileCopiesTemplate() {
		// Two profiles, Calm at 0 (current) and Sport at 1; each ProfileName key carries its index
		// as a suffix.
		prefs.edit().putInt(key(R.string.NumProfilesName), 2).putString(key(R.string.ProfileName) + 0, "Calm")
				.putString(key(R.string.ProfileName) + 1, "Sport").putInt(key(R.string.CurrentProfileName), 0).commit();
		// Only Sport's file holds a CyclicSensitivity of 90, so reading 90 later proves Sport was
		// loaded.
		app.getSharedPreferences("Sport", 0).edit().putInt(key(R.string.CyclicSensitivityName), 90).commit();
		ARDroneFlight activity = start().get();
		NativeLog.drain();
		shadowOf(activity).clickMenuItem(R.id.ManageProfiles);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.profileList);
		assertEquals(2, list.getCount());
		// Picking row 1 and closing makes Sport current, applies its 90 to mDS and resets the
		// drone configuration.
		shadowOf(list).performItemClick(1);
		dialog.findViewById(R.id.closeProfiles).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, prefs.getInt(key(R.string.CurrentProfileName), -1));
		assertEquals(90, (int) ARDroneDemo.mDS.cyclicSensitivity);
		assertTrue(NativeLog.drain().contains("resetDroneConfig"));

		// a new profile from the current one ("Sport"), then its settings are edited
		shadowOf(activity).clickMenuItem(R.id.ManageProfiles);
		ShadowDialog.getLatestDialog().findViewById(R.id.newProfile).performClick();
		Dialog newDialog = ShadowDialog.getLatestDialog();
		((android.widget.EditText) newDialog.findViewById(R.id.newProfileName)).setText("Race");
		newDialog.findViewById(R.id.profileTemplate).performClick();
		// The count goes from 2 to 3, and Race becomes index 2 and current, holding Sport's 90.
		assertEquals(3, prefs.getInt(key(R.string.NumProfilesName), 0));
		assertEquals(2, prefs.getInt(key(R.string.CurrentProfileName), -1));
		assertEquals(90, app.getSharedPreferences("Race", 0).getInt(key(R.string.CyclicSensitivityName), 0));
		assertEquals("droneapps.ARDrone.Preferences",
				shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void profileSwitchMessageLoadsSavesAndReloads() {
		prefs.edit().putInt(key(R.string.NumProfilesName), 2).putString(key(R.string.ProfileName) + 0, "Calm")
				.putString(key(R.string.ProfileName) + 1, "Sport").putInt(key(R.string.CurrentProfileName), 1).commit();
		app.getSharedPreferences("Calm", 0).edit().putInt(key(R.string.CyclicSensitivityName), 30).commit();
		start();
		NativeLog.drain();
		// Message 103 here moves the current profile from 1 (Sport) to 0 (Calm).
		ARDroneDemo.mDS.controlHandler.sendMessage(Message.obtain(null, 103));
		idle(10);
		assertEquals(0, ARDroneDemo.getCurrentProfile());
		assertEquals(0, prefs.getInt(key(R.string.CurrentProfileName), -1));
		// Calm's 30 is copied into the working preferences and applied to mDS.
		assertEquals(30, prefs.getInt(key(R.string.CyclicSensitivityName), 0));
		assertEquals(30, (int) ARDroneDemo.mDS.cyclicSensitivity);
		assertEquals(String.format(key(R.string.SwitchedProfile), "Calm"), ShadowToast.getTextOfLatestToast());
		assertTrue(NativeLog.drain().contains("resetDroneConfig"));
	}

	@Test
	public void pauseResumeStopRestartKeepDroneState() {
		ActivityController<ARDroneFlight> controller = start();
		NativeLog.drain();
		controller.pause();
		controller.resume();
		// The regex deletes every line that is not nativePause or nativeResume, leaving just their
		// order.
		assertEquals("nativePause\nnativeResume\n", NativeLog.drain().replaceAll("(?m)^(?!native(Pause|Resume)).*\n", ""));
		// Home while online: the link is restarted; coming back does not start it twice
		controller.pause().stop();
		String log = NativeLog.drain();
		// nativeStop must appear and a nativeStart must follow it.
		assertTrue(log, log.indexOf("nativeStop") >= 0 && log.indexOf("nativeStart") > log.indexOf("nativeStop"));
		controller.restart().start().resume();
		// The restart is already done, so coming back must not start the link again.
		assertFalse(NativeLog.drain().contains("nativeStart"));
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void offlineStopExitsAndOfflineMenu() {
		// offlinemode: no native start, a reduced menu, and stopping finishes the screen.
		prefs.edit().putBoolean("offlinemode", true).commit();
		ActivityController<ARDroneFlight> controller = start();
		assertFalse(NativeLog.drain().contains("nativeStart"));
		// A plain RoboMenu passed straight to onPrepareOptionsMenu shows how the menu is set up
		// offline.
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(app);
		controller.get().onPrepareOptionsMenu(menu);
		assertEquals(key(R.string.OfflineMenu), menu.findItem(R.id.DroneSettings).getTitle().toString());
		assertNull(menu.findItem(R.id.SetFlatTrim));
		controller.pause().stop();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void settingsResultsSaveDefaultOrDiscardProfile() {
		prefs.edit().putInt(key(R.string.NumProfilesName), 1).putString(key(R.string.ProfileName) + 0, "Calm")
				.putInt(key(R.string.CurrentProfileName), 0).commit();
		SharedPreferences calm = app.getSharedPreferences("Calm", 0);
		calm.edit().putInt(key(R.string.YawSensitivityName), 40).commit();
		// Calm holds yaw 40 and the default-profile file holds 60; DefaultProfile uses the latter.
		app.getSharedPreferences("ARDroneFlight_default_profile", 0).edit().putInt(key(R.string.YawSensitivityName), 60).commit();
		ActivityController<ARDroneFlight> controller = start();
		ARDroneFlight activity = controller.get();
		String yaw = key(R.string.YawSensitivityName);

		// the settings screen changed a value, then: discard, save, defaults
		Intent request = openSettings(controller);
		// Imitates the settings screen writing 75 into the working preferences.
		prefs.edit().putInt(yaw, 75).commit();
		// DiscardProfile reloads Calm's 40 over the 75.
		returnFromSettings(controller, request, "daltezo.ARDrone.DiscardProfile");
		assertEquals(40, prefs.getInt(yaw, 0));
		assertEquals(40, (int) ARDroneDemo.mDS.yawSensitivity);

		request = openSettings(controller);
		prefs.edit().putInt(yaw, 75).commit();
		// SaveProfile writes 75 back into Calm's file and applies it to mDS.
		returnFromSettings(controller, request, "daltezo.ARDrone.SaveProfile");
		assertEquals(75, calm.getInt(yaw, 0));
		assertEquals(75, (int) ARDroneDemo.mDS.yawSensitivity);
		assertTrue("the drone runs again after the settings", NativeLog.drain().contains("nativeStart"));

		request = openSettings(controller);
		// DefaultProfile copies 60 from the default-profile file into Calm and into the working
		// preferences.
		returnFromSettings(controller, request, "daltezo.ARDrone.DefaultProfile");
		assertEquals(60, calm.getInt(yaw, 0));
		assertEquals(60, prefs.getInt(yaw, 0));
		assertFalse(activity.isFinishing());
	}

	/**
	 * The flight screen is stopped, as it would be once settings covers it; the request is
	 * returned so the result can be matched to it.
	 */
	private Intent openSettings(ActivityController<ARDroneFlight> controller) {
		shadowOf(controller.get()).clickMenuItem(R.id.DroneSettings);
		Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		controller.pause().stop();
		return request;
	}

	private void returnFromSettings(ActivityController<ARDroneFlight> controller, Intent request, String category) {
		// The result is delivered after start and before resume, the order Android uses when
		// returning to an activity.
		controller.restart().start();
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent().addCategory(category));
		controller.resume();
	}

	@Test
	public void restoreResultAsksToRestartThenRelaunches() {
		ActivityController<ARDroneFlight> controller = start();
		ARDroneFlight activity = controller.get();
		shadowOf(activity).clickMenuItem(R.id.DroneSettings);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The RestartRequired category makes the screen ask to exit after a restore.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().addCategory("daltezo.ARDrone.RestartRequired"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(key(R.string.ExitAppAfterRestore), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		// Confirming sends an explicit broadcast to RestartReceiver and finishes the screen.
		Intent restart = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(RestartReceiver.class.getName(), restart.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void waitingDialogClosesOnNavdataOrCancelGoesOffline() {
		ARDroneFlight activity = start().get();
		// After 1100 ms the waiting progress dialog is showing.
		idle(1100);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		// A navdata callback closes the dialog and marks the drone configuration as received.
		ARDroneDemo.mDS.NavCallback();
		idle(100);
		assertFalse(waiting.isShowing());
		assertTrue(ARDroneDemo.mGotDroneConfig);

		// A second flight screen sharing the same static state, this time cancelling the wait.
		activity = start().get();
		idle(1100);
		NativeLog.drain();
		// Cancelling stops the native link and switches to the offline menu while keeping the
		// screen open.
		ShadowDialog.getLatestDialog().cancel();
		idle(10);
		assertTrue(NativeLog.drain().contains("nativeStop"));
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(app);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(key(R.string.OfflineMenu), menu.findItem(R.id.DroneSettings).getTitle().toString());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Reports the phone as joined to ssid over Wi-Fi without sending a broadcast; callers send the
	 * one they need.
	 */
	private static void setWifi(Context context, String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void autoConnectStartsDroneOnceItsWifiIsJoined() {
		// With rememberdrone set, start waits for ardrone_1 rather than starting the native link
		// at once.
		prefs.edit().putBoolean("rememberdrone", true).putString("droneSSID", "ardrone_1").commit();
		ARDroneFlight activity = start().get();
		assertFalse(NativeLog.drain().contains("nativeStart"));
		setWifi(activity, "ardrone_1");
		// Joining ardrone_1 plus a CONNECTIVITY_ACTION broadcast starts the link and drops the
		// wait receiver.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(10);
		assertTrue(NativeLog.drain().contains("resetDroneConfig\nrequestNativeCallback\nupdateDataValid\nnativeStart"));
		assertTrue(ARDroneDemo.mDS.autoConnect);
		assertNull(ARDroneDemo.wifiConnectReceiver);
	}

	@Test
	public void autoConnectTimeoutTriesLastNetworkOnceThenStarts() {
		prefs.edit().putBoolean("rememberdrone", true).putString("droneSSID", "ardrone_1")
				.putString("ConnectedSSID", "ardrone_old").commit();
		start();
		// After the first 15100 ms the AutoWifiFailed toast shows and a second receiver waits for
		// the last network, ardrone_old.
		idle(15100);
		assertEquals(key(R.string.AutoWifiFailed), ShadowToast.getTextOfLatestToast());
		assertNotNull("second try with the last network", ARDroneDemo.wifiConnectReceiver);
		assertFalse(NativeLog.drain().contains("nativeStart"));
		// After another 15100 ms that receiver is gone and the link starts anyway.
		idle(15100);
		assertNull(ARDroneDemo.wifiConnectReceiver);
		assertTrue(NativeLog.drain().contains("nativeStart"));
	}

	@Test
	public void gamepadButtonsGoToHudOnlyWhenMapped() {
		// Gamepad mapping is on, with Record bound to BUTTON_A.
		prefs.edit().putBoolean(key(R.string.GamepadMappingName), true)
				.putInt(key(R.string.RecordName), KeyEvent.KEYCODE_BUTTON_A).commit();
		ARDroneFlight activity = start().get();
		NativeLog.drain();
		// Both the down and the up event are consumed, and the log must show "nativeCommand 9 0".
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A)));
		assertTrue(NativeLog.drain().contains("nativeCommand 9 0"));
		// BUTTON_B is unmapped, so it is not consumed.
		assertFalse(ARDroneDemo.dispatchGamepadKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B)));
	}

	@Test
	public void tiltControlSendsPhoneTiltToDrone() {
		prefs.edit().putBoolean(key(R.string.TiltControlName), true).commit();
		ActivityController<ARDroneFlight> controller = start();
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added after start; pause().resume() lets onResume find it and
		// register for it.
		shadowOf(sensors).addSensor(accelerometer);
		controller.pause().resume();
		NativeLog.drain();
		// held level (the base), then tilted 30 degrees forward: full pitch
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 9.81f }).build());
		// (0, 4.9, 8.5) leans about 30 degrees from (0, 0, 9.81), since atan(4.9 / 8.5) is about
		// 29.96 degrees; the last native line must end in " 1.000 0.000 0".
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 4.9f, 8.5f }).build());
		String log = NativeLog.drain();
		assertTrue(log, log.endsWith(" 1.000 0.000 0\n") && log.contains("nativeSensorEvent"));
	}
}
