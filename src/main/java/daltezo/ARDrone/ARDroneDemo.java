package daltezo.ARDrone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.drone.AvailabilityMessages;
import app.drone.DelayedStartRunnable;
import app.drone.DemoController;
import app.drone.DroneMap;
import app.drone.DroneMessageHandler;
import app.drone.LowMemoryDialog;
import app.drone.OpenGlErrorListener;
import app.drone.ProfileChangeListener;
import app.drone.ProfileDialogClickListener;
import app.drone.TrackState;
import app.drone.WifiConnectRunnable;
import app.drone.WifiConnectTask;
import app.drone.AutoConnectWifiReceiver;

/**
 * Controller of the flight screen (ARDroneFlight). It builds the screen (the drone's video in a
 * GL view with the HUD over it, and the map panel), reads the settings and the current profile
 * into the HUD, starts and stops the drone link (joining the drone's Wi-Fi first when asked to),
 * and handles the options menu, the profiles, tilt control and the gamepad.
 */
public class ARDroneDemo implements SensorEventListener, TextToSpeech.OnInitListener {

	// ====== SCREEN AND DRONE STATE ======
	/** The flight screen; set by the constructor, read everywhere from ARDroneFlight.onCreate on. */
	static Activity mActivity = null;
	static int sdkVersion = Build.VERSION.SDK_INT;
	static boolean hasGps = false, hasCompass = false;
	/** Text to speech is on: its data check runs before the drone starts. */
	static boolean ttsCheckNeeded = false;
	/** The dialog showing now; dismissed when the screen pauses. */
	static Dialog activeDialog = null;
	public static Map mMapView = null;
	static BroadcastReceiver wifiReceiver = null;
	/** Waits for the drone's Wi-Fi while auto-connecting (an AutoConnectWifiReceiver). */
	public static BroadcastReceiver wifiConnectReceiver = null;
	/** The drone's navigation data came in, so its settings can be edited. */
	static boolean mGotDroneConfig = false;
	static int keyFlags = 0;
	static long lastTouchTime = 0;
	/**
	 * -1 is the default profile.
	 */
	static int currentProfile = -1;
	public static boolean ephemerisUpdate = false;
	static ARDroneSurface mDS = null;
	/** Gamepad axes: yaw, climb, pitch, roll (-1 = unmapped). */
	static int[] gamepadAxes = { -1, -1, -1, -1 };
	/** Gamepad buttons in the order ARDroneSurface.handleKeyDown reads them (-1 = unmapped). */
	static int[] gamepadKeys = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private static boolean gamepadEnabled = false;
	private static boolean droneStarting = false;
	private static ProgressDialog progressDialog = null, ftpDialog = null;
	private static int numProfiles = 0;
	private static List<String> profileNames = new ArrayList<String>();
	private static int templateProfile = -1;
	/**
	 * Profile -1, or any index outside the profile list, reads and writes this preferences file.
	 */
	private static final String defaultProfileFile = "ARDroneFlight_default_profile";

	// ====== SETTINGS OF A PROFILE (keys in prefkeys.xml) ======
	private static final int[] settingKeys = {
			R.string.CyclicDeadZoneName, R.string.CyclicSensitivityName, R.string.CollectiveDeadZoneName,
			R.string.CollectiveSensitivityName, R.string.YawDeadZoneName, R.string.YawSensitivityName,
			R.string.LeftHandedName, R.string.SecondJoystickName, R.string.AltBackgroundName,
			R.string.RotationModeName, R.string.ControlStyleName, R.string.SensorRangeXName,
			R.string.SensorRangeYName, R.string.HeadingModeName, R.string.TiltControlName,
			R.string.TransparencyName, R.string.JoystickScaleXName, R.string.JoystickScaleYName,
			R.string.ButtonScaleName, R.string.TextScaleName, R.string.HueName, R.string.SaturationName,
			R.string.DisplayButtonsName, R.string.InfoBlock1Name, R.string.InfoBlock2Name,
			R.string.ImperialUnitsName, R.string.AvRecFpsName, R.string.RecordModeName,
			R.string.RecordToUsbName, R.string.AutoRecordName, R.string.TtsEnabledName,
			R.string.NotificationsName, R.string.VibrateName, R.string.AudioAlertName,
			R.string.GpsEnabledName, R.string.CombatModeName, R.string.CombatLevelName };
	/**
	 * Defaults pair with settingKeys by index, so both arrays must keep the same length and order.
	 * A default's Java class also fixes the stored type: readSettings drops a stored value of
	 * another class, and writeSettings chooses putInt, putBoolean or putString by it.
	 */
	private static final Object[] settingDefaults = {
			20, 50, 20,
			50, 20, 50,
			false, true, false,
			false, "0", 20,
			20, "0", false,
			127, 100, 100,
			100, 100, 180, 50,
			"8,16,32,64,128,256,512", "1,2,4,8,16,32", "",
			false, "25", "0",
			false, false, false,
			"1,4,8,16,32", false, false,
			false, "0", 5 };

	// ====== THIS SCREEN ======
	Display display;
	SensorHandler sensorListener;
	DemoController videoRefreshTask;
	public WifiManager wifiManager;
	String wifiServiceName = Context.WIFI_SERVICE;
	SensorManager sensorManager;
	GLSurfaceView glSurfaceView;
	DemoRenderer renderer;
	TextToSpeech tts;
	boolean paused = false, nativePaused = false, nativeStarted = false, menuShowing = false;
	boolean slaveMode = false, offlineMode = false;
	boolean restartRequired = false, saveNeeded = false, resetToDefaults = false, newProfileDialogRef = false;
	boolean demoMode = false;
	private DroneMessageHandler messageHandler;
	/**
	 * Bound to the looper of the thread that builds this object. The video refresh and the Wi-Fi
	 * time-out run there.
	 */
	private Handler wifiHandler = new Handler();
	private WifiConnectTask wifiConnectTask;
	private WifiConnectRunnable wifiConnectRunnable;
	private HashMap<String, Object> settings = new HashMap<String, Object>();
	private boolean settingsPending = false, profileChanged = false, mapShown = false;
	private boolean sensorBaseNeeded = true;
	private Dialog newProfileDialog;
	private CoPilotLink link;

	// ====== NATIVE (library "ardrone") ======
	static native boolean neonSupported();

	static native void nativeGoPro(boolean goPro);

	static native void nativePause();

	private static native void nativeResume();

	private static native void nativeStart(String droneIp);

	private static native void nativeStop();

	private static native void nativeFlatTrim();

	public static native void resetDroneConfig();

	public static native void requestNativeCallback();

	public static native void updateDataValid();

	public ARDroneDemo(Activity activity) {
		// ARDroneFlight reads mActivity from its onCreate on; statics left by an earlier flight
		// screen are cleared here.
		mActivity = activity;
		mDS = null;
		mMapView = null;
		activeDialog = null;
		progressDialog = null;
		ftpDialog = null;
		droneStarting = false;
		mGotDroneConfig = false;
		lastTouchTime = 0;
		// Preferences are read first because boolSetting looks in the settings they fill.
		readPreferences();
		ttsCheckNeeded = boolSetting(R.string.TtsEnabledName);
	}

	// ====== START AND STOP ======
	/** Shows the flight screen if not yet done, then starts the drone link unless offline. */
	void startDrone(boolean firstStart) {
		Log.d("ARDrone Flight", "startDrone first: " + firstStart);
		// The screen is built once; later starts reuse the HUD.
		if (mDS == null)
			setupDisplay();
		if (firstStart) {
			checkMemory();
			// the licence as the store has it; the HUD takes the answer up as at layout
			BillingUpdate.checkLicence(mActivity, new Runnable() {
				@Override
				public void run() {
					if (mDS != null) {
						ARDroneSurface.isAnimationEnabled(mDS);
						mDS.postInvalidate();
					}
				}
			});
		}
		// A start already running, or still waiting for Wi-Fi, is not repeated; droneStarting
		// covers the wait.
		if (offlineMode || nativeStarted || droneStarting) {
			Log.d("ARDrone Flight", "startDrone: offline or started already");
			return;
		}
		// Set before the Wi-Fi attempt, so a resume during that wait does not begin a second one.
		droneStarting = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		String ssid = prefs.getString("droneSSID", "");
		// Only a remembered, non-empty SSID that is not the current network leads to a Wi-Fi join.
		// Otherwise the link starts at once on whatever network is up.
		if (prefs.getBoolean("rememberdrone", false) && ssid.length() > 0 && !isConnectedTo(ssid)) {
			// Configured networks hold their SSIDs in double quotes, and connectToWifi compares
			// against that form.
			connectToWifi("\"" + ssid + "\"", true, firstStart, false);
		} else {
			resetDroneConfig();
			requestNativeCallback();
			updateDataValid();
			finishDroneStart(firstStart);
		}
	}

	/** Starts the link once the drone's Wi-Fi is reached; a first start waits visibly for its data. */
	private void finishDroneStart(boolean firstStart) {
		// Several Wi-Fi callbacks can arrive here; only the first starts the link.
		if (nativeStarted)
			return;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// This default address is used unless the settings turn on a custom one.
		String ip = "192.168.1.1";
		if (prefs.getBoolean(mActivity.getString(R.string.ChangeDroneIPName), false))
			ip = prefs.getString(mActivity.getString(R.string.DroneIPName), ip);
		Log.d("ARDrone Flight", "Starting drone at " + ip);
		// Cleared before the start, so refreshVideo waits for this connection's navigation data
		// and not an earlier one's.
		ARDroneSurface.navDataFinished = false;
		nativeStart(ip);
		nativeStarted = true;
		nativePaused = false;
		// Stays true until refreshVideo sees the first navigation data, which also closes the
		// progress dialog.
		droneStarting = true;
		try {
			WifiInfo info = wifiManager.getConnectionInfo();
			// When not connected, Android reports an SSID containing "unknown ssid"; that is not
			// saved as the drone's network.
			if (info != null && info.getSSID() != null && !info.getSSID().contains("unknown ssid"))
				prefs.edit().putString("ConnectedSSID", info.getSSID()).commit();
		} catch (Exception e) {
			Log.d("ARDrone Flight", "No Wi-Fi information");
		}
		// Removed before posting so only one refresh chain runs; each run reposts itself every 40
		// ms.
		wifiHandler.removeCallbacks(videoRefreshTask);
		wifiHandler.post(videoRefreshTask);
		if (firstStart)
			wifiHandler.postDelayed(new DelayedStartRunnable(this), 1000);
	}

	/** Stops the drone link; unless it restarts or a menu is open, the flight screen closes too. */
	void stopDrone(boolean restart) {
		Log.d("ARDrone Flight", "stopDrone restart: " + restart);
		stopLink();
		// With a menu open the screen stays, so the user can come back to it.
		if (!restart && !menuShowing)
			mActivity.finish();
	}

	/** Stops the link and then starts it again, or goes on offline. */
	public void restartOrOffline(boolean restart, boolean offline) {
		Log.d("ARDrone Flight", "restartOrOffline restart: " + restart + " offline: " + offline);
		stopLink();
		// Offline mode sticks: later startDrone and resume calls return without starting the link.
		if (offline)
			offlineMode = true;
		else if (restart)
			startDrone(false);
	}

	/**
	 * Posted refresh and Wi-Fi time-out tasks are cancelled before nativeStop, so none of them
	 * runs against the stopped link.
	 */
	private void stopLink() {
		droneStarting = false;
		wifiHandler.removeCallbacks(videoRefreshTask);
		if (wifiConnectTask != null)
			wifiHandler.removeCallbacks(wifiConnectTask);
		dropWifiConnectReceiver();
		dismissProgressDialog();
		// A second stopLink does not call nativeStop again.
		if (nativeStarted) {
			nativeStop();
			nativeStarted = false;
		}
		// The drone's settings must be read again after the next start.
		mGotDroneConfig = false;
	}

	private static void dropWifiConnectReceiver() {
		if (wifiConnectReceiver != null) {
			// unregisterReceiver throws for a receiver that is not registered; that is logged, and
			// the reference is dropped either way.
			try {
				mActivity.unregisterReceiver(wifiConnectReceiver);
			} catch (Exception e) {
				Log.e("ARDrone Flight", "Unregister Wi-Fi receiver failed");
			}
			wifiConnectReceiver = null;
		}
	}

	private static void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				// dismiss can throw once the dialog's window is gone; the dialog is forgotten
				// either way.
				progressDialog.dismiss();
			} catch (Exception e) { }
			progressDialog = null;
		}
	}

	/** Back on screen: the video, the native side, the settings and the sensors run again. */
	void resume() {
		Log.d("ARDrone Flight", "resume");
		// Only a view that pause marked paused is resumed.
		if (paused && glSurfaceView != null) {
			glSurfaceView.onResume();
			paused = false;
		}
		if (nativePaused) {
			nativePaused = false;
			nativeResume();
		}
		if (settingsPending) {
			// back from the settings screen
			settingsPending = false;
			menuShowing = false;
			readPreferences();
			// A profile edited on the settings screen is written back to that profile's own file.
			if (profileChanged) {
				profileChanged = false;
				saveProfile(currentProfile);
			}
			// The engine's data is checked first, through an activity result.
			if (tts == null && boolSetting(R.string.TtsEnabledName)) {
				Intent checkIntent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				mActivity.startActivityForResult(checkIntent, 4626);
			}
		}
		// Before setupDisplay there is no HUD to configure, so the rest waits for startDrone.
		if (mDS == null)
			return;
		applySettings();
		bindLink();
		registerSensors();
		if (mMapView != null && mapShown)
			mMapView.setActive(true);
		// The link starts only if nothing is starting it and nothing has held it back on purpose:
		// an open menu or offline mode.
		if (!menuShowing && !offlineMode && !nativeStarted && !droneStarting)
			startDrone(false);
	}

	/** The HUD talks to the other phone (co-pilot or opponent) through the link service. */
	private void bindLink() {
		// Bound once and kept until unbindLink, so repeated resumes do not bind again.
		if (link == null) {
			link = new CoPilotLink(mDS);
			mActivity.bindService(CoPilotLink.service(), link, Context.BIND_AUTO_CREATE);
		}
	}

	/** The flight screen stops: the link is let go. */
	void unbindLink() {
		if (link != null) {
			mActivity.unbindService(link);
			// unbindService does not call onServiceDisconnected, so it is called here to make the
			// HUD drop the link.
			link.onServiceDisconnected(null);
			link = null;
		}
	}

	private void checkMemory() {
		try {
			ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// The dialog is posted, so it shows in a later message rather than in the middle of
			// startDrone.
			if (info.lowMemory)
				wifiHandler.post(new LowMemoryDialog(this));
		} catch (Exception e) {
			Log.e("ARDrone Flight", "Memory check failed");
		}
	}

	// ====== THE SCREEN ======
	private void setupDisplay() {
		// Replaces the content view; a non-null mDS tells later calls that the screen is built.
		mActivity.setContentView(R.layout.flight);
		mDS = (ARDroneSurface) mActivity.findViewById(R.id.droneSurface);
		messageHandler = new DroneMessageHandler(this);
		try {
			glSurfaceView = (GLSurfaceView) mActivity.findViewById(R.id.videoSurface);
			renderer = new DemoRenderer();
			glSurfaceView.setRenderer(renderer);
			// Frames are drawn only when refreshVideo asks for a render, about every 40 ms.
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			renderer.surface = mDS;
			// the GL surface may have reported its size before the HUD was set
			if (renderer.resizePending)
				mDS.onScreenResize(mActivity.getResources(), renderer.width, renderer.height);
		} catch (Exception e) {
			Log.e("ARDrone Flight", "OpenGL setup failed", e);
			glSurfaceView = null;
			// Without GL the HUD still runs. menuShowing keeps resume from starting the link and
			// keeps stopDrone from closing the screen while the error dialog is up.
			menuShowing = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.OpenGlError).setCancelable(false)
					.setPositiveButton(R.string.OK, new OpenGlErrorListener(this));
			activeDialog = builder.show();
		}
		mDS.vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		mDS.textToSpeech = tts;
		applySettings();
	}

	/** Hands the settings and the profiles to the HUD. */
	void applySettings() {
		if (mDS == null)
			return;
		// The masks come from multi-select settings; see maskSetting.
		mDS.configureDisplay(messageHandler, intSetting(R.string.AvRecFpsName), maskSetting(R.string.InfoBlock1Name),
				maskSetting(R.string.InfoBlock2Name), maskSetting(R.string.DisplayButtonsName),
				boolSetting(R.string.ImperialUnitsName));
		mDS.notifyMask = maskSetting(R.string.NotificationsName);
		mDS.setupRecording(intSetting(R.string.RecordModeName), boolSetting(R.string.RecordToUsbName),
				boolSetting(R.string.AutoRecordName));
		mDS.setControlSettings(intSetting(R.string.CyclicDeadZoneName), intSetting(R.string.CyclicSensitivityName),
				intSetting(R.string.CollectiveDeadZoneName), intSetting(R.string.CollectiveSensitivityName),
				intSetting(R.string.YawDeadZoneName), intSetting(R.string.YawSensitivityName), gamepadEnabled,
				boolSetting(R.string.LeftHandedName), boolSetting(R.string.SecondJoystickName),
				boolSetting(R.string.AltBackgroundName), boolSetting(R.string.RotationModeName),
				intSetting(R.string.ControlStyleName), intSetting(R.string.SensorRangeXName),
				intSetting(R.string.SensorRangeYName), intSetting(R.string.HeadingModeName));
		mDS.setScales(intSetting(R.string.TransparencyName), intSetting(R.string.JoystickScaleXName),
				intSetting(R.string.JoystickScaleYName), intSetting(R.string.ButtonScaleName),
				intSetting(R.string.TextScaleName), intSetting(R.string.HueName), intSetting(R.string.SaturationName));
		mDS.tiltControlActive = boolSetting(R.string.TiltControlName);
		ARDroneSurface.controlsReady = true;
		ARDroneSurface.ttsEnabled = tts != null && boolSetting(R.string.TtsEnabledName);
		ARDroneSurface.vibrateEnabled = boolSetting(R.string.VibrateName);
		ARDroneSurface.audioAlertEnabled = boolSetting(R.string.AudioAlertName);
		ARDroneSurface.gpsEnabled = hasGps && boolSetting(R.string.GpsEnabledName);
		ARDroneSurface.combatMode = intSetting(R.string.CombatModeName);
		ARDroneSurface.combatLevel = intSetting(R.string.CombatLevelName);
		ARDroneSurface.loadProfiles(mDS);
		// new scales lay the HUD out again once its size is known
		mDS.finishSetup(false);
	}

	/** Video refresh (DemoController): draws the next frame, ends the wait for the first data. */
	public static void refreshVideo(ARDroneDemo demo) {
		// A chain left over from before stopLink ends here instead of reposting itself.
		if (!demo.nativeStarted)
			return;
		// First navigation data: the drone's settings become editable, the start wait is over and
		// the progress dialog closes.
		if (ARDroneSurface.navDataFinished) {
			mGotDroneConfig = true;
			if (droneStarting) {
				droneStarting = false;
				dismissProgressDialog();
			}
		}
		if (demo.glSurfaceView != null && !demo.paused)
			demo.glSurfaceView.requestRender();
		// 40 ms gives at most 25 frames a second. The chain reposts itself until nativeStarted is
		// false or stopLink removes it.
		demo.wifiHandler.postDelayed(demo.videoRefreshTask, 40);
	}

	// ====== SETTINGS AND PROFILES ======
	private String key(int keyId) {
		return mActivity.getString(keyId);
	}

	private static SharedPreferences profileFile(int profile) {
		// Any index outside 0 to numProfiles-1, such as -1, maps to the default profile file.
		String name = profile >= 0 && profile < numProfiles ? profileNames.get(profile) : defaultProfileFile;
		return mActivity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Reads the settings of prefs; a missing value or one of another type gives the default. */
	private void readSettings(SharedPreferences prefs) {
		java.util.Map<String, ?> all = prefs.getAll();
		for (int i = 0; i < settingKeys.length; i++) {
			Object value = all.get(key(settingKeys[i]));
			settings.put(key(settingKeys[i]),
					value != null && value.getClass() == settingDefaults[i].getClass() ? value : settingDefaults[i]);
		}
	}

	private void writeSettings(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int keyId : settingKeys) {
			Object value = settings.get(key(keyId));
			// The type follows the value held, which readSettings keeps equal to the default's
			// type.
			if (value instanceof Integer)
				editor.putInt(key(keyId), (Integer) value);
			else if (value instanceof Boolean)
				editor.putBoolean(key(keyId), (Boolean) value);
			else
				editor.putString(key(keyId), (String) value);
		}
		editor.commit();
	}

	int intSetting(int keyId) {
		Object value = settings.get(key(keyId));
		// List preferences keep numbers as strings; those are parsed, so " 20 " gives 20. An
		// unparsable or missing value gives 0.
		if (value instanceof Integer)
			return (Integer) value;
		try {
			return Integer.parseInt(((String) value).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	boolean boolSetting(int keyId) {
		// A missing or non-Boolean value gives false.
		return Boolean.TRUE.equals(settings.get(key(keyId)));
	}

	/** A multi-select setting: its checked values are bit numbers, OR-ed into one mask. */
	int maskSetting(int keyId) {
		int mask = 0;
		// Any run of non-digits separates entries. Each entry is a bit's value, not its position:
		// "8,16,32,64,128,256,512" gives 1016, and an empty string gives 0. The length check skips
		// the empty token a leading separator leaves.
		for (String bit : ((String) settings.get(key(keyId))).split("[^0-9]+")) {
			if (bit.length() > 0)
				mask |= Integer.parseInt(bit);
		}
		return mask;
	}

	private static void readProfileNames() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		numProfiles = prefs.getInt(mActivity.getString(R.string.NumProfilesName), 0);
		profileNames = new ArrayList<String>();
		for (int i = 0; i < numProfiles; i++)
			profileNames.add(prefs.getString(mActivity.getString(R.string.ProfileName) + i, "Profile" + i));
		currentProfile = prefs.getInt(mActivity.getString(R.string.CurrentProfileName), -1);
		// A stored current profile past the count falls back to -1, the default profile.
		if (currentProfile >= numProfiles)
			currentProfile = -1;
	}

	/** Reads the settings, the profiles and the gamepad mapping from the preferences. */
	void readPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		readProfileNames();
		readSettings(prefs);
		int[] keyIds = { R.string.TakeoffLandName, R.string.EmergencyResetName, R.string.SwitchProfileName,
				R.string.RecordName, R.string.CameraToggleName, R.string.FireMissileName, R.string.ChaffName,
				R.string.PlayAnimName, R.string.NextAnimName, R.string.CameraName };
		// The order of keyIds is the order of gamepadKeys that handleKeyDown reads, so change both
		// together.
		for (int i = 0; i < keyIds.length; i++)
			gamepadKeys[i] = prefs.getInt(key(keyIds[i]), -1);
		int[] axisIds = { R.string.YawAxisName, R.string.ClimbAxisName, R.string.PitchAxisName, R.string.RollAxisName };
		// Axis order is yaw, climb, pitch, roll, as gamepadAxes expects.
		for (int i = 0; i < axisIds.length; i++)
			gamepadAxes[i] = prefs.getInt(key(axisIds[i]), -1);
		gamepadEnabled = prefs.getBoolean(key(R.string.GamepadMappingName), false);
	}

	/** Writes the settings and the current profile's number to the preferences. */
	void savePreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		writeSettings(prefs);
		prefs.edit().putInt(key(R.string.CurrentProfileName), currentProfile).commit();
	}

	void saveProfile(int profile) {
		Log.d("ARDrone Flight", "saveProfile " + profile);
		writeSettings(profileFile(profile));
	}

	/** Takes the settings of a profile; -1 is the default profile. */
	void loadProfile(int profile) {
		Log.d("ARDrone Flight", "loadProfile " + profile);
		readSettings(profileFile(profile));
	}

	void applyDefaults() {
		// Changes only the settings in memory; nothing is written until a save.
		for (int i = 0; i < settingKeys.length; i++)
			settings.put(key(settingKeys[i]), settingDefaults[i]);
	}

	/** The HUD and the drone take the current settings. */
	private void reload() {
		applySettings();
		if (nativeStarted)
			resetDroneConfig();
	}

	// ====== OPTIONS MENU ======
	boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.DroneSettings) {
			showSettings();
		} else if (id == R.id.SetFlatTrim) {
			Log.d("ARDrone Flight", "Set flat trim");
			nativeFlatTrim();
		} else if (id == R.id.ManageProfiles) {
			showManageProfiles();
		} else if (id == R.id.ShowLocation) {
			toggleMapFor(this);
		} else if (id == R.id.Licenses) {
			launchBillingUpdate(this);
		} else {
			// false leaves items not listed here to the activity.
			return false;
		}
		return true;
	}

	private void showSettings() {
		menuShowing = true;
		// settingsPending makes the next resume read the preferences again.
		settingsPending = true;
		mActivity.startActivityForResult(new Intent("droneapps.ARDrone.Preferences"), 0);
	}

	private void showManageProfiles() {
		// Read again so the list shows profiles added since the last read.
		readProfileNames();
		Dialog dialog = new Dialog(mActivity);
		dialog.setTitle(R.string.ManageProfilesMenu);
		dialog.setContentView(R.layout.manageprofiles);
		ListView list = (ListView) dialog.findViewById(R.id.profileList);
		list.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_single_choice, profileNames));
		// The default profile, -1, checks no row.
		if (currentProfile >= 0)
			list.setItemChecked(currentProfile, true);
		ProfileListener listener = new ProfileListener(dialog);
		list.setOnItemClickListener(listener);
		dialog.findViewById(R.id.newProfile).setOnClickListener(listener);
		dialog.findViewById(R.id.closeProfiles).setOnClickListener(new ProfileChangeListener(this, dialog, currentProfile));
		activeDialog = dialog;
		dialog.show();
	}

	private void showNewProfileDialog() {
		// The template is the profile that is current when the dialog opens.
		templateProfile = currentProfile;
		newProfileDialog = new Dialog(mActivity);
		newProfileDialog.setTitle(R.string.NewProfile);
		newProfileDialog.setContentView(R.layout.newprofile);
		newProfileDialog.findViewById(R.id.profileTemplate).setOnClickListener(
				new ProfileDialogClickListener(this, newProfileDialog));
		newProfileDialogRef = true;
		activeDialog = newProfileDialog;
		newProfileDialog.show();
	}

	/** Manage profiles: a picked profile becomes the current one; New opens the new-profile dialog. */
	private final class ProfileListener implements AdapterView.OnItemClickListener, View.OnClickListener {
		private Dialog dialog;

		ProfileListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A row's position equals its profile index, because the adapter shows profileNames in
			// order.
			currentProfile = position;
			loadProfile(position);
			// The choice is saved at once, together with the other settings.
			savePreferences();
		}

		@Override
		public void onClick(View view) {
			dialog.cancel();
			showNewProfileDialog();
		}
	}

	// ====== CALLS FROM app.drone ======
	public static Activity getActivity() {
		return mActivity;
	}

	public static Activity getInstance() {
		return mActivity;
	}

	public static boolean isDroneStarting() {
		// True only while waiting for the first navigation data.
		return droneStarting && !ARDroneSurface.navDataFinished;
	}

	public static void clearDroneStarting() {
		droneStarting = false;
	}

	public static void setProgressDialog(ProgressDialog dialog) {
		progressDialog = dialog;
		// Also made activeDialog, so pausing the screen dismisses it.
		activeDialog = dialog;
	}

	/** Settings button of the HUD: opens the options menu. */
	public static void showSettingsMenu(ARDroneDemo demo) {
		demo.menuShowing = true;
		mActivity.openOptionsMenu();
	}

	public static void setMenuShowing(ARDroneDemo demo, boolean showing) {
		demo.menuShowing = showing;
	}

	public static void stopDroneFor(ARDroneDemo demo) {
		demo.stopDrone(false);
	}

	public static int getCurrentProfile() {
		return currentProfile;
	}

	public static void setCurrentProfile(int profile) {
		currentProfile = profile;
	}

	public static int getNumProfiles() {
		return numProfiles;
	}

	public static List<String> getProfileNames() {
		return profileNames;
	}

	public static void loadProfileForIndex(ARDroneDemo demo, int profile) {
		demo.loadProfile(profile);
	}

	public static void savePreferencesFor(ARDroneDemo demo) {
		demo.savePreferences();
	}

	public static void reloadDrone(ARDroneDemo demo) {
		demo.reload();
	}

	/** Shows the map panel, or hides it when shown; the map is made the first time. */
	public static void toggleMapFor(ARDroneDemo demo) {
		if (mMapView == null) {
			// the map on the phone's map service when it is there, the offline map otherwise
			mMapView = AvailabilityMessages.getStatus(mActivity) == AvailabilityMessages.SUCCESS
					? new TrackState(mActivity, demo, mDS) : new DroneMap(mActivity, demo, mDS);
			mDS.mapProvider = mMapView;
			// the map's buttons take the HUD's look
			mMapView.setHudStyle(demo.intSetting(R.string.ButtonScaleName) / 100.0f,
					demo.intSetting(R.string.TextScaleName) / 100.0f, demo.intSetting(R.string.HueName),
					demo.intSetting(R.string.SaturationName), 255 - demo.intSetting(R.string.TransparencyName));
		}
		// The new state is the opposite of the map's checkboxesShown, not of mapShown.
		demo.mapShown = !mMapView.checkboxesShown;
		Log.d("ARDrone Flight", "Map shown: " + demo.mapShown);
		mMapView.onAutonomousToggled(demo.mapShown);
		mMapView.setActive(demo.mapShown);
	}

	/** The purchase screen (it also refreshes the licence). */
	public static void launchBillingUpdate(ARDroneDemo demo) {
		try {
			mActivity.startActivity(new Intent("daltezo.ARDrone.BillingUpdate"));
		} catch (Exception e) {
			Log.e("ARDrone Flight", "Purchase screen failed", e);
		}
	}

	/** Progress of a copy from the drone in percent; below 0 or from 100 on, the dialog closes. */
	public static void showFtpProgress(int percent) {
		// A negative value, or 100 and above, ends the copy; with no dialog open it does nothing.
		if (percent < 0 || percent >= 100) {
			if (ftpDialog != null) {
				try {
					ftpDialog.dismiss();
				} catch (Exception e) { }
				ftpDialog = null;
			}
			return;
		}
		// The first in-range value creates the dialog.
		if (ftpDialog == null) {
			ftpDialog = new ProgressDialog(mActivity);
			ftpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			ftpDialog.setTitle(R.string.FtpProgress);
			ftpDialog.setMax(100);
			ftpDialog.show();
		}
		ftpDialog.setProgress(percent);
	}

	/** New-profile dialog closed: the profile named in it is added and becomes the current one. */
	public static void onProfileDialogClosed(ARDroneDemo demo) {
		demo.newProfileDialogRef = false;
		String name = ((EditText) demo.newProfileDialog.findViewById(R.id.newProfileName)).getText().toString().trim();
		// An empty name becomes "Profile" plus the new index; with three profiles that is
		// "Profile3".
		if (name.length() == 0)
			name = "Profile" + numProfiles;
		// The new index equals the old count, so indices stay 0 to count-1 with no gaps.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
				.putString(mActivity.getString(R.string.ProfileName) + numProfiles, name)
				.putInt(mActivity.getString(R.string.NumProfilesName), numProfiles + 1).commit();
		// Taken before readProfileNames, which raises numProfiles to the new count.
		int added = numProfiles;
		readProfileNames();
		currentProfile = added;
	}

	/** The current profile takes the settings of the given one. */
	public static void setProfile(ARDroneDemo demo, int profile) {
		demo.loadProfile(profile);
		demo.saveProfile(currentProfile);
		demo.savePreferences();
		demo.reload();
	}

	/** The profile that was current when the new-profile dialog opened. */
	public static int getTemplateProfile() {
		return templateProfile;
	}

	/** In co-pilot (slave) mode the other app owns the settings. */
	public static boolean shouldSkipSettings(ARDroneDemo demo) {
		return demo.slaveMode;
	}

	public static void setSettingsPending(ARDroneDemo demo, boolean pending) {
		demo.settingsPending = pending;
		demo.menuShowing = pending;
	}

	public static void setProfileChanged(ARDroneDemo demo, boolean changed) {
		demo.profileChanged = changed;
	}

	public static ARDroneSurface getSurface() {
		return mDS;
	}

	public static void finishDroneStartFor(ARDroneDemo demo, boolean firstStart) {
		demo.finishDroneStart(firstStart);
	}

	public static Handler getWifiHandler(ARDroneDemo demo) {
		return demo.wifiHandler;
	}

	public static Runnable getWifiConnectTask(ARDroneDemo demo) {
		return demo.wifiConnectTask;
	}

	public static Runnable getWifiConnectRunnable(ARDroneDemo demo) {
		return demo.wifiConnectRunnable;
	}

	/** The second try, with the network the drone was last reached on. */
	public static void connectToWifiFor(ARDroneDemo demo, String ssid, boolean startDrone, boolean firstStart) {
		demo.connectToWifi(ssid, startDrone, firstStart, true);
	}

	public void runWifiTask(Runnable task) {
		mActivity.runOnUiThread(task);
	}

	// ====== WI-FI ======
	private boolean isConnectedTo(String ssid) {
		try {
			String current = wifiManager.getConnectionInfo().getSSID();
			// getSSID gives the name in quotes when it is valid UTF-8, so both forms are accepted,
			// ignoring case.
			return current != null && (ssid.equalsIgnoreCase(current) || ("\"" + ssid + "\"").equalsIgnoreCase(current));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Joins the drone's Wi-Fi (ssid in quotes) and starts the drone once it is reached
	 * (AutoConnectWifiReceiver), or after the time-out (WifiConnectTask), which first tries the
	 * network the drone was last reached on unless skipSavedSsid.
	 */
	private void connectToWifi(String ssid, boolean startDrone, boolean firstStart, boolean skipSavedSsid) {
		Log.d("ARDrone Flight", "Connecting to Wi-Fi " + ssid);
		wifiConnectRunnable = new WifiConnectRunnable(this, ssid, startDrone, firstStart);
		wifiConnectTask = new WifiConnectTask(this, skipSavedSsid, ssid, startDrone, firstStart);
		// An earlier receiver is dropped first, so only one waits for the network.
		dropWifiConnectReceiver();
		wifiConnectReceiver = new AutoConnectWifiReceiver(this, ssid);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mActivity.registerReceiver(wifiConnectReceiver, filter);
		// After 15 s WifiConnectTask takes over if the network has not been reached.
		wifiHandler.postDelayed(wifiConnectTask, 15000);
		try {
			if (!wifiManager.isWifiEnabled())
				wifiManager.setWifiEnabled(true);
			// Only a network already configured on the phone can be joined here. The catch below
			// also covers a failure to list them.
			for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
				if (ssid.equalsIgnoreCase(config.SSID)) {
					// true disables the other networks, so the phone moves to the drone's.
					wifiManager.enableNetwork(config.networkId, true);
					break;
				}
			}
		} catch (Exception e) {
			Log.e("ARDrone Flight", "Wi-Fi connect failed", e);
		}
	}

	// ====== SENSORS, SPEECH, GAMEPAD ======
	private void registerSensors() {
		if (sensorManager == null)
			return;
		if (boolSetting(R.string.TiltControlName)) {
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometer != null) {
				// Every registration takes the neutral tilt again from the first reading.
				sensorBaseNeeded = true;
				sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			}
		}
		if (hasCompass) {
			Sensor orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (orientation != null)
				sensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/** The phone's compass heading is the heading the drone is flown by. */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
			ARDroneSurface.setTargetHeading((int) event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Tilt control: the phone's tilt, in degrees as the screen is turned, goes to the HUD. */
	public class SensorHandler implements SensorEventListener {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (mDS == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
				return;
			float x = event.values[0], y = event.values[1];
			// Axes turn with the screen, so x and y stay the display's left-right and
			// forward-back; at ROTATION_90, x is -values[1].
			switch (display.getRotation()) {
			case Surface.ROTATION_90:
				x = -event.values[1];
				y = event.values[0];
				break;
			case Surface.ROTATION_180:
				x = -event.values[0];
				y = -event.values[1];
				break;
			case Surface.ROTATION_270:
				x = event.values[1];
				y = -event.values[0];
				break;
			}
			mDS.SensorChanged(tiltDegrees(x), tiltDegrees(y));
			// The first reading after registering becomes the zero point.
			if (sensorBaseNeeded) {
				sensorBaseNeeded = false;
				ARDroneSurface.captureSensorBase(true);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	private static float tiltDegrees(float acceleration) {
		// Clamped to ±1 g because asin is NaN outside -1 to 1, and a shake can exceed gravity. For
		// example, 4.9 m/s² gives 0.5, which gives 30°.
		float g = Math.max(-1.0f, Math.min(1.0f, acceleration / SensorManager.GRAVITY_EARTH));
		return (float) Math.toDegrees(Math.asin(g));
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS || tts == null) {
			Log.e("ARDrone Flight", "Text to speech failed: " + status);
			return;
		}
		tts.setLanguage(Locale.getDefault());
		if (mDS != null)
			mDS.textToSpeech = tts;
		// The setting takes effect now that the engine is ready.
		ARDroneSurface.ttsEnabled = boolSetting(R.string.TtsEnabledName);
	}

	/** A mapped gamepad button goes to the HUD; other keys are left to the screen. */
	static boolean dispatchGamepadKey(KeyEvent event) {
		if (mDS == null || !mDS.keyInputEnabled)
			return false;
		boolean mapped = false;
		// -1 marks an unmapped slot; a key code never matches it.
		for (int key : gamepadKeys) {
			if (key != -1 && key == event.getKeyCode())
				mapped = true;
		}
		if (!mapped)
			return false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// Repeats from a held button are swallowed, so a press acts once.
			if (event.getRepeatCount() == 0)
				mDS.handleKeyDown(event, gamepadKeys);
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			mDS.handleKeyUp(event);
		}
		// A mapped key is consumed for any action.
		return true;
	}
}
