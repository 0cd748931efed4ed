/*
 * Ties a drone's map screen to autonomous flight. GPS fixes come in through GpsLocation, are
 * smoothed by a LocationFilter and published in the static currentLocation. Between fixes,
 * updateEstimatedPosition dead-reckons a position from the drone's pitch and roll speeds and its
 * heading. startAutonomous creates three PID controllers and posts autonomousTask, and
 * autonomousTick then steers with autonomousFlyTo toward a GPS target or the current waypoint,
 * reposting itself every 100 ms while it has one. Waypoints sit in a shared list locked on itself
 * and are saved after each add or remove. Much of the state is static, so every Map instance and
 * the listener and task classes that use the static accessors share it.
 */
package daltezo.ARDrone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.FloatMath;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.locks.ReentrantLock;

import app.drone.AutonomousEndRunnable;
import app.drone.AutonomousModeListener;
import app.drone.AutonomousTask;
import app.drone.DialogDismissListener;
import app.drone.FlightController;
import app.drone.LocationFilter;
import app.drone.LogWriter;
import app.drone.ManageCancelListener;
import app.drone.ManageFollowListener;
import app.drone.ManageNewListener;
import app.drone.ManageRemoveListener;
import app.drone.MapCancelListener;
import app.drone.MapEventListener;
import app.drone.MapListAdapter;
import app.drone.MapPostThread;
import app.drone.MapUpdateTask;
import app.drone.MapUtils;
import app.drone.MapWaypointClickListener;
import app.drone.NewWaypointsCancelListener;
import app.drone.NewWaypointsOkListener;
import app.drone.RemoveWaypointListener;
import app.drone.ReloadWaypointsRunnable;
import app.drone.StopRecordingRunnable;
import app.drone.TrackingSource;
import app.drone.Waypoint;
import app.drone.WaypointEditUpdater;
import app.drone.WaypointFileFilter;
import app.drone.WaypointLoader;
import app.drone.WaypointSaveListener;
import app.drone.WaypointSaver;

import org.acra.ACRA;

public abstract class Map
{
	/**
	 * new Handler() binds to the looper of whichever thread first initialises this class; that
	 * thread must already have a looper or construction throws.
	 */
	public static Handler mainHandler = new Handler();
	/**
	 * Each constructor call replaces this listener, and setActive registers whichever one is
	 * current with the orientation sensor.
	 */
	public static MapEventListener eventListener = null;
	private static int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * updateGpsTexts shows the land icon when this is above 0 and the take-off icon otherwise, so
	 * the initial -1 means take-off.
	 */
	private static volatile int flightState = -1;
	private static volatile int pendingState = 0;
	private static volatile float pitchOffset = 0.0f;
	private static volatile float rollOffset = 0.0f;
	/**
	 * The icon scale, saturation, brightness and alpha are written by setHudStyle and read by
	 * setButtonIcon for every button it draws.
	 */
	private static float iconScale = 1.0f;
	private static float colorSaturation = 1.0f;
	private static float colorValue = 1.0f;
	private static int alpha = 255;
	/**
	 * Holds only an alpha byte once setHudStyle has run (a black with partial opacity). It is used
	 * as the background of the panels and buttons.
	 */
	private static int panelColor = 128;
	/**
	 * Scaled by 0.01745714285714286 to give the yaw limit in startAutonomous and autonomousFlyTo;
	 * the default of 100 gives 1.7457.
	 */
	private static int turnRate = 100;

	/**
	 * Uptime in milliseconds of the last dead-reckoning step. A value of 0 tells
	 * updateEstimatedPosition that no interval has started yet.
	 */
	private static long lastUpdateTime = 0;
	/**
	 * Time, heading and rate used by autonomousFlyTo to estimate the yaw rate by finite
	 * difference, in radians per second.
	 */
	private static long lastHeadingTime = 0;
	private static float yawRate = 0.0f;
	private static float lastHeading = 0.0f;

	/**
	 * Dead-reckoned position. It is moved forward by updateEstimatedPosition and reset to every
	 * real or applied location.
	 */
	private static Location estimatedLocation = null;
	/**
	 * A heading offset in radians. The body-frame speeds are rotated by its negative to turn them
	 * into earth-frame components.
	 */
	public static float headingCorrection = 0.0f;

	/**
	 * Heading and speeds captured at the previous step. The next step applies them to the interval
	 * that has passed since, then replaces them with the current values.
	 */
	private static int lastYaw = 0;
	private static int lastRollSpeed = 0;
	private static int lastPitchSpeed = 0;
	/**
	 * Index 0 controls roll, 1 pitch and 2 yaw. The entries stay null until startAutonomous
	 * creates them, so autonomousFlyTo must not run before that.
	 */
	private static PidController[] earthPid = new PidController[3];

	/**
	 * Written by GpsLocation, applyLocation, updateEstimatedPosition and autonomousFlyTo, possibly
	 * from different threads, hence volatile.
	 */
	public static volatile Location currentLocation = null;
	/**
	 * Heading in thousandths of a degree: every reader divides it by 1000 before converting it to
	 * radians.
	 */
	public static int droneHeading = 0;
	/**
	 * 1-based mode. autonomousTick flies to a GPS location in states 2 and 3 and follows waypoints
	 * in state 4; stopAutonomous sets 5, which makes the tick stop reposting.
	 */
	public static int autonomousState = 5;
	private static Handler autonomousHandler = new Handler();
	/**
	 * Recreated by every constructor, so the most recently built Map is the one that
	 * startAutonomous and autonomousTick drive.
	 */
	private static AutonomousTask autonomousTask = null;
	/**
	 * A single filter shared by all instances. GpsLocation feeds it every fix and reads the
	 * smoothed coordinates back from its state.
	 */
	private static LocationFilter locationFilter = new LocationFilter(1.0d);

	public Location lastLocation;
	private boolean initialized = true;
	public float compassHeading = 0;
	private TrackingSource trackingSource = null;
	/**
	 * add, remove, save and the waypoint branch of autonomousTick all synchronize on this list
	 * itself; waypointLock guards only the edit dialog.
	 */
	public ArrayList<Waypoint> waypoints = new ArrayList<Waypoint>();
	public Handler updateHandler = new Handler();
	private volatile boolean gpsCheckPending = false;
	private volatile boolean loadingPending = false;
	private volatile boolean waypointsDirty = false;
	private volatile boolean paused = false;
	public volatile boolean waypointsLoaded = true;
	/**
	 * Latch for updateAutonomousUi: while it is set, the UI reset is not repeated and
	 * applyLocation does not schedule updates.
	 */
	private volatile boolean autonomousStarting = false;
	public volatile boolean locationUpdated = false;
	private volatile boolean autonomousReady = false;
	private volatile boolean landingFlag = false;
	/**
	 * handleLocation forwards only the first location it is given to native code and then clears
	 * this flag.
	 */
	private volatile boolean firstLocation = true;
	public volatile boolean waypointTapFailed = false;
	public volatile boolean isAutonomousMode = true;
	private float mapOffsetX = 0.0f;
	private float mapOffsetY = 0.0f;
	private float elapsedTime = 0.0f;
	private float maxSpeed = 0.0f;
	private float accelerationX = 0.0f;
	private float accelerationY = 0.0f;
	private float altitudeHold = 0.0f;
	private float lastTargetDistance = 0.0f;
	private int gpsFixCount = 0;
	private int autonomousTicks = 0;
	/**
	 * Position in waypoints that autonomousFlyTo advances each time a waypoint is reached in state
	 * 4.
	 */
	public int currentWaypointIndex = 0;
	private int initialMode = 1;
	/**
	 * Matched by substring in listWaypointFiles and passed to WaypointSaver as the file to write.
	 */
	public String waypointFileName = "waypoints.txt";
	private Object waypointLock = new Object();
	public boolean gpsMode = false;
	private int pendingMode = 1;
	public boolean hasGpsFeature = false;
	private boolean locationEnabled = true;
	public Boolean autonomousFlag = false;
	public boolean checkboxesShown = false;

	/**
	 * A fixed set of state values with a private copy that callers cannot change.
	 */
	public static final class StateEnum
	{
		private static final int[] VALUES =
		{ 1, 2, 3, 4, 5, };

		public static int[] getValues()
		{
			// Returns a copy so that a caller writing into the result cannot alter VALUES.
			return VALUES.clone();
		}

		static
		{
			lastId = 5;
		}

		private static int lastId;

		protected StateEnum()
		{
		}
	}

	/**
	 * A fixed set of nine mode values, handed out the same way as StateEnum's.
	 */
	public static final class ModeEnum
	{
		private static final int[] VALUES =
		{ 1, 2, 3, 4, 5, 6, 7, 8, 9 };

		public static int[] getValues()
		{
			return VALUES.clone();
		}

		protected ModeEnum()
		{
		}
	}

	private int mode = 0;
	private MapListAdapter waypointAdapter;
	private int lastSelected = -1;
	private WaypointSaver waypointSaver;
	private int pendingWaypoint = 0;
	private Boolean listReady = false;
	private Dialog editDialog = null;
	private int selectedFileIndex = -1;
	private Boolean manageDialogShown = false;
	private Dialog manageDialog = null;
	private boolean trackingEnabled = true;
	/**
	 * scheduleAutonomousUpdate uses these to dispatch at most one MapUpdateTask every 200 ms, and
	 * none while an earlier one is still pending.
	 */
	private long lastDispatchTime = 0;
	private volatile boolean dispatchPending = false;
	private volatile boolean locationChanged = false;
	private volatile boolean autonomousDirty = false;

	private int unusedIndex = 0;
	private int unusedCount = 0;
	/**
	 * Serialises dead-reckoning steps and course updates. Callers use tryLock, so an overlapping
	 * call skips its work instead of blocking.
	 */
	private final ReentrantLock updateLock = new ReentrantLock();
	private MapUtils.GpsListener gpsListener = null;
	private Boolean unusedFlagBox = false;
	private Boolean unusedFlag = false;
	private float pitchCommand = 0.0f;
	private float yawCommand = 0.0f;
	private float rollCommand = 0.0f;
	/**
	 * Latest body-frame speeds passed to updateEstimatedPosition. autonomousFlyTo divides them by
	 * 10 before rotating them.
	 */
	private int rollSpeed = 0;
	private int pitchSpeed = 0;
	/**
	 * These three are final and set to 0, 1 and 2 by the constructor.
	 */
	private final int stateIdle;
	private final int stateRunning;
	private final int stateFinished;

	public FlightController flightController;
	public Activity activity;
	/**
	 * Labels indexed by satellite count. updateGpsTexts clamps the index to the last label.
	 */
	private String[] gpsFixLabels;
	/**
	 * Parallel to the WaypointTypesArray labels: findWaypointTypeIndex turns a stored type into a
	 * spinner position through this array.
	 */
	public int[] waypointTypeValues;
	public ARDroneSurface droneSurface;
	public ARDroneDemo demo;

	/**
	 * Returns the value it stores so callers can use the assignment inside an expression. The
	 * other setters and clear methods below follow the same pattern.
	 */
	public static int setLastYaw(int value)
	{
		lastYaw = value;
		return value;
	}

	/**
	 * Lists the .txt files under ARDroneFlight/map on external storage and hands the names to the
	 * OK listener. File.list returns null when that directory is missing or unreadable, and the
	 * null is passed on as it is.
	 */
	public static void showNewWaypointsDialog(Map map)
	{
		Activity activity = map.activity;
		Dialog dialog = new Dialog(activity);
		String waypointDir = Environment.getExternalStorageDirectory()
				.getPath() + "/ARDroneFlight/";
		String mapDir = waypointDir + "map";
		String[] names = new File(mapDir).list(new WaypointFileFilter(
				"*.txt"));
		dialog.setContentView(R.layout.newwaypoints);
		dialog.setTitle(R.string.NewWaypointsFile);
		((Button) dialog.findViewById(R.id.newWaypointsOK))
				.setOnClickListener(new NewWaypointsOkListener(map, dialog,
						names));
		((Button) dialog.findViewById(R.id.newWaypointsCancel))
				.setOnClickListener(new NewWaypointsCancelListener(map, dialog));
		dialog.show();
	}

	public static int setLastRollSpeed(int value)
	{
		lastRollSpeed = value;
		return value;
	}

	/**
	 * Clears the autonomousStarting latch so that the next updateAutonomousUi call runs its reset
	 * again.
	 */
	public static boolean clearAutonomousPaused(Map map)
	{
		map.autonomousStarting = false;
		return false;
	}

	public static int setLastPitchSpeed(int value)
	{
		lastPitchSpeed = value;
		return value;
	}

	public static void updateAutonomousButtons(Map map)
	{
		map.updateAutonomousUi();
	}

	/**
	 * Does nothing unless autonomous mode is on. Without a current fix it leaves the texts as they
	 * are but still refreshes the launch/land icon.
	 */
	public static void updateGpsTexts(Map map)
	{
		if (map.isAutonomousMode)
		{
			// The texts show the current fix: battery and position, then the fix with its
			// satellites, altitude, speed and hdop.
			Location location = currentLocation;
			if (location != null)
			{
				Bundle extras = location.getExtras();
				// GpsLocation stores the satellite count under "fix" and the hdop under "hdop";
				// without extras both read as 0.
				int fix = extras == null ? 0 : extras.getInt("fix", 0);
				double hdop = extras == null ? 0.0 : extras.getDouble("hdop", 0.0);
				TextView batteryView = (TextView) map.activity
						.findViewById(R.id.gpsBatteryText);
				batteryView.setText(map.activity.getString(R.string.GpsBattery,
						Float.valueOf(ARDroneSurface.mNavBatteryLevel),
						Float.valueOf((float) location.getLatitude()),
						Float.valueOf((float) location.getLongitude())));
				batteryView.setBackgroundColor(panelColor);
				TextView speedView = (TextView) map.activity
						.findViewById(R.id.gpsSpeedText);
				DecimalFormat decimal = new DecimalFormat("###.#");
				String fixText = String.format("%s", decimal.format(fix));
				String altitudeText = String.format("%s", decimal.format(location.getAltitude()));
				String speedText = String.format("%s", decimal.format(location.getSpeed()));
				String hdopText = String.format("%s", decimal.format(hdop));
				// The label index is capped at the last entry: with 4 labels, a count of 9 shows
				// label 3.
				speedView.setText(map.activity.getString(R.string.GpsFixAltSpeed,
						map.gpsFixLabels[Math.min(fix, map.gpsFixLabels.length - 1)], fixText, altitudeText, speedText, hdopText));
				speedView.setBackgroundColor(panelColor);
				((LinearLayout) map.activity.findViewById(R.id.GpsBattery))
						.setVisibility(View.VISIBLE);
				((LinearLayout) map.activity.findViewById(R.id.GpsAltSpeed))
						.setVisibility(View.VISIBLE);
			}
			ImageButton imagebutton = (ImageButton) map.activity
					.findViewById(R.id.LaunchLand);
			if (imagebutton != null)
			{
				// The button is drawn disabled, which greys it, and its icon depends on whether
				// flightState is above 0.
				setButtonIcon(map.activity, false, imagebutton,
						flightState > 0 ? R.drawable.take_land
								: R.drawable.take_off);
			}
		}
	}

	public static boolean isAutonomousDirty(Map map)
	{
		return map.autonomousDirty;
	}

	public static boolean clearAutonomousDirty(Map map)
	{
		map.autonomousDirty = false;
		return false;
	}

	public static boolean clearDispatchPending(Map map)
	{
		map.dispatchPending = false;
		return false;
	}

	public static int setSelectedFileIndex(Map map, int index)
	{
		map.selectedFileIndex = index;
		return index;
	}

	public static Boolean setManageDialogShown(Map map, Boolean shown)
	{
		map.manageDialogShown = shown;
		return shown;
	}

	public static Object getWaypointLock(Map map)
	{
		return map.waypointLock;
	}

	/**
	 * Rejects an empty list, index -1, an index past the end and an empty name. Otherwise it
	 * records the file name and loads it on a new WaypointLoader thread.
	 */
	public static void selectWaypointFile(Map map, String[] names, int index)
	{
		if (names.length > 0 && index != -1 && index < names.length
				&& !names[index].isEmpty())
		{
			map.waypointFileName = names[index];
			map.waypointsLoaded = true;
			if (map.waypointsLoaded)
			{
				WaypointLoader loader = new WaypointLoader(map);
				loader.start();
			}
			return;
		}
		Log.d("ARDroneMap", "Load Waypoints - empty waypoint file");
	}

	public static Location echoLocation(Location location)
	{
		return location;
	}

	public static boolean clearLoadingPending(Map map)
	{
		map.loadingPending = false;
		return false;
	}

	/**
	 * The order matters: it seeds dead reckoning from the current fix, builds fresh controllers,
	 * optionally starts tracking, zeroes the integrals and timestamps, sets the gains, and only
	 * then posts the first tick.
	 */
	public static void startAutonomous(Map map)
	{
		estimatedLocation = currentLocation;
		lastYaw = droneHeading;
		lastRollSpeed = map.rollSpeed;
		lastPitchSpeed = map.pitchSpeed;

		earthPid[0] = map.new PidController();
		earthPid[1] = map.new PidController();
		earthPid[2] = map.new PidController();

		// autonomousState 6 gives step 5 (startTracking(false)) and 7 gives step 6
		// (startTracking(true)); any other state clears the tracking flags. Nothing here runs when
		// tracking is already running.
		int trackingStep = autonomousState - 1;
		ARDroneSurface surface = map.droneSurface;
		if (!surface.trackingRunning)
		{
			surface.trackingStep = trackingStep;
			surface.trackingRunning = true;
			switch (trackingStep)
			{
			case 5:
				surface.startTracking(false);
				break;

			case 6:
				surface.startTracking(true);
				break;

			default:
				surface.trackingStarted = false;
				surface.holdDistance = false;
				Log.d("ARDrone GameSurf", "Tracking Control Ended ");
				break;
			}
			Log.d("ARDrone GameSurf", "Autonomous Control Started ");
		}

		// Integrals and timestamps are reset together so neither the first computePid call nor the
		// first dead-reckoning step integrates over the time since the last run.
		earthPid[0].integral = 0.0f;
		earthPid[1].integral = 0.0f;
		earthPid[2].integral = 0.0f;
		long now = SystemClock.uptimeMillis();
		earthPid[0].lastTime = now;
		earthPid[1].lastTime = now;
		earthPid[2].lastTime = now;
		lastUpdateTime = now;

		earthPid[2].kp = 0.4f;
		earthPid[2].ki = 0.1f;
		earthPid[2].kd = 0.01f;
		// The yaw controller is clamped to the turn rate scaled by this factor, for example 1.7457
		// at the default of 100; roll and pitch are clamped at 400.
		earthPid[2].limit = (float) (turnRate * 0.01745714285714286);

		earthPid[1].kp = 0.4f;
		earthPid[1].ki = 0.1f;
		earthPid[1].kd = 0.01f;
		earthPid[1].limit = 400.0f;

		earthPid[0].kp = 0.4f;
		earthPid[0].ki = 0.1f;
		earthPid[0].kd = 0.01f;
		earthPid[0].limit = 400.0f;

		// The first tick runs 100 ms after this call; each tick then reposts itself for as long as
		// it has a target.
		autonomousHandler.postDelayed(autonomousTask, 100);
		// Seeds the previous heading so that the first yaw-rate difference in autonomousFlyTo
		// starts from the present heading.
		lastHeading = (float) Math.toRadians(droneHeading / 1000.0f);

		Log.d("ARDroneMap", "Autonomous Started");
	}

	public static int getRollSpeed(Map map)
	{
		return map.rollSpeed;
	}

	public static Location identityLocation(Location location)
	{
		return location;
	}

	public static boolean clearAutonomousActive(Map map)
	{
		map.waypointsLoaded = false;
		return false;
	}

	public static Dialog getManageDialog(Map map)
	{
		return map.manageDialog;
	}

	public static Location setEstimatedLocation(Location location)
	{
		estimatedLocation = location;
		return location;
	}

	public static int getSdkVersion()
	{
		return sdkVersion;
	}

	public static int getPitchSpeed(Map map)
	{
		return map.pitchSpeed;
	}

	public static boolean isLocationChanged(Map map)
	{
		return map.locationChanged;
	}

	public static Location passLocation(Location location)
	{
		return location;
	}

	public static MapListAdapter getWaypointAdapter(Map map)
	{
		return map.waypointAdapter;
	}

	public static boolean clearLocationChanged(Map map)
	{
		map.locationChanged = false;
		return false;
	}

	/**
	 * Reads the fix labels and waypoint type values from resources, and replaces the static
	 * listener and autonomous task with ones bound to this instance. The GPS feature is queried
	 * only from Froyo on; on older systems hasGpsFeature stays false, which makes applyLocation
	 * pass locations to handleLocation.
	 */
	public Map(Activity activity, ARDroneDemo demo, ARDroneSurface surface)
	{
		stateIdle = 0;
		stateRunning = 1;
		stateFinished = 2;
		eventListener = new MapEventListener(this);
		flightController = new FlightController();
		this.activity = activity;
		gpsFixLabels = this.activity.getResources().getStringArray(
				R.array.GpsFixArray);
		waypointTypeValues = this.activity.getResources().getIntArray(
				R.array.WaypointTypesValues);
		droneSurface = surface;
		this.demo = demo;
		autonomousTask = new AutonomousTask(this);
		if (sdkVersion >= Build.VERSION_CODES.FROYO)
		{
			hasGpsFeature = this.activity.getPackageManager()
					.hasSystemFeature("android.hardware.location.gps");
		}
	}

	/**
	 * Stores the icon and colour settings that setButtonIcon reads, builds the panel colour from
	 * the opacity and scales both GPS texts from a 22-unit base, so a textScale of 1.5 gives 33.
	 */
	public final void setHudStyle(float iconScale, float textScale,
			float saturation, float brightness, float opacity)
	{
		Map.iconScale = iconScale;
		Map.colorSaturation = saturation;
		Map.colorValue = brightness;
		alpha = (int) opacity;
		// half of the opacity, moved into the alpha byte of the colour
		panelColor = (alpha + 1) / 2;
		// Worked values: opacity 255 gives (256)/2 = 128 and so 0x80000000; opacity 0 gives 0,
		// which is raised to 1 so that the panel alpha is never zero.
		if (panelColor <= 0)
			panelColor = 1;
		panelColor = (0xff & panelColor) << 24;

		float textSize;

		TextView speedView = (TextView) activity.findViewById(R.id.gpsSpeedText);
		textSize = 22.0f * textScale;
		speedView.setTextSize(textSize);

		TextView batteryView;
		batteryView = (TextView) activity.findViewById(R.id.gpsBatteryText);
		batteryView.setTextSize(textSize);
	}

	/**
	 * Decodes the icon, scales it by iconScale with filtering and tints it. An enabled button gets
	 * the HUD colour filter and a disabled one is tinted flat grey through SRC_IN; the background
	 * is always the panel colour.
	 */
	public static void setButtonIcon(Activity activity, boolean enabled,
			ImageButton button, int resId)
	{
		button.setEnabled(enabled);

		Matrix matrix;
		matrix = new Matrix();
		matrix.postScale(iconScale, iconScale);

		Bitmap bitmap;
		Bitmap scaledBitmap;
		bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
		scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		BitmapDrawable drawable = new BitmapDrawable(activity.getResources(),
				scaledBitmap);
		// Drawables decoded from the same resource can share state; mutate keeps the colour filter
		// on this drawable only.
		drawable.mutate();
		if (enabled)
		{
			drawable.setColorFilter(ARDroneSurface.createColorFilter(alpha
					/ 255.0f, colorSaturation, colorValue));
		}
		else
		{
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		}
		button.setImageDrawable(drawable);
		button.setBackgroundColor(panelColor);
		button.invalidate();
	}

	/**
	 * Checking the box shows the checkbox panel and ends autonomous work: in GPS mode it sets
	 * state 5, stops native recording and then runs StopRecordingRunnable, and otherwise it runs
	 * AutonomousEndRunnable. Unchecking only records the flag.
	 */
	public void onAutonomousToggled(boolean isChecked)
	{
		Activity activity;
		checkboxesShown = isChecked;
		if (isChecked)
		{
			activity = this.activity;
			LinearLayout layout = (LinearLayout) activity
					.findViewById(R.id.checkboxes);
			layout.setBackgroundColor(panelColor);
			waypointsLoaded = true;
			if (gpsMode)
			{
				autonomousState = 5;
				Log.d("ARDroneMap", "Autonomous Ended");
				nativeStopRecording();
				Runnable runnable = new StopRecordingRunnable(this);

				// Runs the runnable directly on the main thread and otherwise hands it to a new
				// MapPostThread, as runOnUiThread does.
				if (Looper.getMainLooper().getThread() == Thread
						.currentThread())
				{
					runnable.run();
				}
				else
				{
					Thread thread = new MapPostThread(this, runnable);
					thread.start();
				}
			}
			else
			{
				Runnable runnable = new AutonomousEndRunnable(this);
				if (Looper.getMainLooper().getThread() == Thread
						.currentThread())
				{
					runnable.run();
				}
				else
				{
					Thread thread = new MapPostThread(this, runnable);
					thread.start();
				}
			}
		}
	}

	public abstract void onStateChanged(int state);

	public abstract void onWaypointsChanged(ArrayList waypoints);

	public abstract void onAutonomousEnded();

	/**
	 * Linear search that returns the length of the array when the type is absent. For example,
	 * with values {16, 22}, type 22 gives 1 and type 99 gives 2, which onWaypointTapped turns into
	 * 0.
	 */
	private int findWaypointTypeIndex(int rawType)
	{
		int i = 0;
		while (i < waypointTypeValues.length)
		{
			if (rawType == waypointTypeValues[i])
			{
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * On the main thread it runs the runnable at once; from any other thread it starts a new
	 * MapPostThread for each call.
	 */
	public final void runOnUiThread(Runnable runnable)
	{
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			runnable.run();
			return;
		}
		Thread thread = new MapPostThread(this, runnable);
		thread.start();
	}

	/**
	 * Builds the edit dialog for one waypoint while holding waypointLock. An index outside the
	 * list throws from get, is logged by the outer catch, and the method still returns true.
	 */
	public final boolean onWaypointTapped(int index)
	{
		try
		{
			synchronized (waypointLock)
			{
				Log.d("ARDroneMap", "onTap waypoint: " + index);
				int themeId = android.R.style.Theme_NoTitleBar_Fullscreen;
				// On Android 3.2 and later the Holo full-screen theme replaces the plain
				// full-screen one.
				if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					themeId = android.R.style.Theme_Holo_NoActionBar_Fullscreen;
				}
				Dialog dialog = new Dialog(activity, themeId);
				dialog.setContentView(activity.getLayoutInflater().inflate(
						R.layout.waypoint_edit, null));
				dialog.setOnCancelListener(new MapCancelListener(this));
				Waypoint waypoint = waypoints.get(index);
				Spinner typeSpinner = (Spinner) dialog
						.findViewById(R.id.waypointType);
				String[] typeLabels = activity.getResources().getStringArray(
						R.array.WaypointTypesArray);
				@SuppressWarnings(
				{ "rawtypes", "unchecked" })
				ArrayAdapter typeAdapter = new ArrayAdapter(activity,
						android.R.layout.simple_spinner_item, typeLabels);
				typeAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				typeSpinner.setAdapter(typeAdapter);
				try
				{
					int typeIndex = findWaypointTypeIndex(waypoint.type);
					// A type that is not in waypointTypeValues comes back as the array length and
					// is shown as the first entry.
					if (typeIndex >= typeAdapter.getCount())
					{
						typeIndex = 0;
					}
					typeSpinner.setSelection(typeIndex);
				}
				catch (Exception e)
				{
					Log.e("ARDroneMap", "Failed to set waypoint type selection");
				}
				((EditText) dialog.findViewById(R.id.waypointParam1))
						.setText(String.valueOf(waypoint.param1));
				((EditText) dialog.findViewById(R.id.waypointParam2))
						.setText(String.valueOf(waypoint.param2));
				((EditText) dialog.findViewById(R.id.waypointParam3))
						.setText(String.valueOf(waypoint.param3));
				((EditText) dialog.findViewById(R.id.waypointParam4))
						.setText(String.valueOf(waypoint.param4));
				((EditText) dialog.findViewById(R.id.waypointLatitude))
						.setText(String.valueOf(waypoint.getLatitude()));
				((EditText) dialog.findViewById(R.id.waypointLongitude))
						.setText(String.valueOf(waypoint.getLongitude()));
				((EditText) dialog.findViewById(R.id.waypointAltitude))
						.setText(String.valueOf(waypoint.getAltitude()));
				Spinner frameSpinner = (Spinner) dialog
						.findViewById(R.id.waypointFrame);
				String[] frameLabels = activity.getResources().getStringArray(
						R.array.WaypointFrameArray);
				@SuppressWarnings(
				{ "rawtypes", "unchecked" })
				ArrayAdapter frameAdapter = new ArrayAdapter(activity,
						android.R.layout.simple_spinner_item, frameLabels);
				frameAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				frameSpinner.setAdapter(frameAdapter);
				try
				{
					// The stored frame number is used directly as the spinner position; a bad
					// position is caught and logged.
					frameSpinner.setSelection(waypoint.frame);
				}
				catch (Exception e)
				{
					Log.e("ARDroneMap",
							"Failed to set waypoint Frame selection");
				}

				((Button) dialog.findViewById(R.id.removeWaypoint))
						.setOnClickListener(new RemoveWaypointListener(this,
								dialog, index));
				((Button) dialog.findViewById(R.id.waypointCancel))
						.setOnClickListener(new DialogDismissListener(this,
								dialog));
				((Button) dialog.findViewById(R.id.waypointOK))
						.setOnClickListener(new WaypointSaveListener(this,
								dialog, waypoint));
				// Hands the finished dialog to WaypointEditUpdater on the UI thread.
				runOnUiThread(new WaypointEditUpdater(this, dialog));
			}
		}
		catch (Exception e)
		{
			Log.e("ARDroneMap", "onTap failed", e);
			waypointTapFailed = false;
		}
		return true;
	}

	/**
	 * A null waypoint is ignored. Otherwise the list lock is released before saving, and
	 * saveWaypoints takes it again for the write.
	 */
	public void addWaypoint(Waypoint waypoint)
	{
		if (waypoint != null)
		{
			synchronized (waypoints)
			{
				waypoints.add(waypoint);
			}

			saveWaypoints();
		}
	}

	/**
	 * An index at or past the end is ignored and nothing is saved.
	 */
	public void removeWaypoint(int index)
	{
		if (index < waypoints.size())
		{
			synchronized (waypoints)
			{
				waypoints.remove(index);
			}
			saveWaypoints();
		}
	}

	public void MavC()
	{
	}

	/**
	 * Holds the list lock for the whole write so no add or remove can interleave with it. A new
	 * WaypointSaver is made on every call with the current file name.
	 */
	public final void saveWaypoints()
	{
		synchronized (waypoints)
		{
			waypointSaver = new WaypointSaver(waypoints, 3.0f,
					waypointFileName);
			waypointSaver.save();
			waypointsDirty = false;
			return;
		}
	}

	public void setCompassHeading(float heading)
	{
		compassHeading = heading;
	}

	public void reloadWaypoints()
	{
		runOnUiThread(new ReloadWaypointsRunnable(this));
	}

	/**
	 * listWaypointFiles runs before the adapter is built because it sets selectedFileIndex, which
	 * then preselects the row and enables Follow.
	 */
	public final void showManageWaypointsDialog()
	{
		int themeId;
		themeId = android.R.style.Theme_NoTitleBar_Fullscreen;
		if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR2)
			themeId = android.R.style.Theme_Holo_NoActionBar_Fullscreen;
		Dialog dialog = new Dialog(activity, themeId);
		manageDialog = dialog;
		dialog.setContentView(R.layout.managewaypoints);
		manageDialog.setTitle(R.string.ManageWaypoints);
		String names[] = listWaypointFiles();
		ListView listview = (ListView) manageDialog
				.findViewById(R.id.manageWaypointsListView);
		listview.setOnItemClickListener(new MapWaypointClickListener(this, names));
		ArrayList nameList = new ArrayList(Arrays.asList(names));
		waypointAdapter = new MapListAdapter(manageDialog.getContext(),
				R.layout.waypointfile_item, nameList);

		listview.setAdapter(waypointAdapter);
		if (selectedFileIndex >= 0)
		{
			waypointAdapter.selectedPosition = selectedFileIndex;
			waypointAdapter.notifyDataSetChanged();
		}
		((Button) manageDialog.findViewById(R.id.manageWaypointsRemove))
				.setOnClickListener(new ManageRemoveListener(this));
		Button followButton = (Button) manageDialog
				.findViewById(R.id.manageWaypointsFollow);
		// Follow needs a selected file; the list click enables it too.
		followButton.setEnabled(selectedFileIndex >= 0);
		followButton.setOnClickListener(new ManageFollowListener(this));
		((Button) manageDialog.findViewById(R.id.manageWaypointsNew))
				.setOnClickListener(new ManageNewListener(this));
		((Button) manageDialog.findViewById(R.id.manageWaypointsCancel))
				.setOnClickListener(new ManageCancelListener(this));
		manageDialogShown = true;
		manageDialog.show();
		return;
	}

	/**
	 * Takes the first file whose name contains waypointFileName, so "waypoints.txt" would also
	 * match "old_waypoints.txt". With no match, selectedFileIndex keeps its earlier value. Any
	 * failure, including a null listing, yields an empty array.
	 */
	private String[] listWaypointFiles()
	{
		String names[];
		try
		{
			String storagePath = Environment.getExternalStorageDirectory().getPath();
			String path = storagePath + "/ARDroneFlight/";
			File file = new File(path + "map");
			WaypointFileFilter filter = new WaypointFileFilter("*.txt");
			names = file.list(filter);
			int i = 0;
			while (i < names.length)
			{
				if (names[i].contains(waypointFileName))
				{
					selectedFileIndex = i;
					break;
				}
				i++;
			}
		}
		catch (Exception e)
		{
			Log.e("ARDroneMap", "Failed to load waypoint files");
			names = new String[0];
		}
		return names;
	}

	/**
	 * Sets the mode, clears the UI latch, marks the autonomous view dirty and asks for a throttled
	 * update.
	 */
	public final void setAutonomousEnabled(Boolean enabled)
	{
		isAutonomousMode = enabled;
		autonomousStarting = false;
		if (!autonomousStarting)
		{
			autonomousDirty = true;
			scheduleAutonomousUpdate();
		}
	}

	/**
	 * Synchronized and latched: the first call after the latch is cleared resets the counters,
	 * shows the GPS checkbox only in GPS mode and the Autonomous button only outside it, and hides
	 * the GPS panels and auto buttons. A missing view throws and is only logged.
	 */
	private synchronized void updateAutonomousUi()
	{
		try
		{
			if (!autonomousStarting)
			{
				autonomousStarting = true;
				autonomousReady = false;
				autonomousTicks = 0;
				elapsedTime = 0;
				Activity activity;
				activity = this.activity;
				CheckBox checkbox = (CheckBox) activity
						.findViewById(R.id.showGPS);

				if (checkbox != null)
				{
					int visibility = View.GONE;
					if (gpsMode)
					{
						visibility = View.VISIBLE;
					}
					checkbox.setVisibility(visibility);
				}
				ImageButton button = (ImageButton) activity
						.findViewById(R.id.Autonomous);
				{
					int visibility;
					visibility = View.VISIBLE;
					if (gpsMode)
					{
						visibility = View.GONE;
					}
					button.setVisibility(visibility);
				}
				setButtonIcon(activity, true, button, R.drawable.auto);

				((LinearLayout) activity.findViewById(R.id.GpsBattery))
						.setVisibility(View.GONE);

				((LinearLayout) activity.findViewById(R.id.GpsAltSpeed))
						.setVisibility(View.GONE);

				((RelativeLayout) activity
						.findViewById(R.id.linearLayoutAutoButtons))
						.setVisibility(View.GONE);
			}
			return;
		}
		catch (Exception e)
		{
			Log.e("ARDroneMap", "Autonomous Update failed: ", e);
			return;
		}

	}

	/**
	 * A latitude and longitude of exactly 0,0 is treated as no fix and dropped.
	 */
	public void GpsLocation(double latitude, double longitude,
			double altitude, final float speed, final double hdop,
			final int satellites)
	{
		if (latitude == 0 && longitude == 0)
		{
			return;
		}
		ARDroneSurface surface = droneSurface;
		// Altitude is stored in thousandths as an int: 12.5 becomes 12500.
		surface.gpsAltitude = (int) (altitude * 1000.0);

		long now;
		// forward the fix to the co-pilot at most once a second
		if (ARDroneSurface.coPilotActive
				&& (now = System.currentTimeMillis())
						- surface.lastGpsForwardTime >= 1000L)
		{
			surface.lastGpsForwardTime = now;

			try
			{
				Parcel parcel = Parcel.obtain();
				// Writes a fixed leading int and the sequence, then the fix fields in this order;
				// whatever reads the parcel has to follow the same order.
				parcel.writeInt(56339);
				parcel.writeLong(ARDroneSurface.parcelSequence);
				parcel.writeDouble(latitude);
				parcel.writeDouble(longitude);
				parcel.writeDouble(altitude);
				parcel.writeFloat(speed);
				parcel.writeDouble(hdop);
				parcel.writeInt(satellites);
				Log.d("ARDrone GameSurf", "Sending CoPilot GPSData");
				Bundle messageData = new Bundle();
				Message msg = new Message();
				msg.what = 5;
				messageData.putByteArray("MSG_SEND", parcel.marshall());
				msg.setData(messageData);
				msg.replyTo = surface.replyMessenger;
				surface.serviceMessenger.send(msg);
			}
			catch (Exception e)
			{
				Log.d("ARDrone GameSurf", "SendCoPilot GPS Error " + e);
				// Any failure turns the co-pilot off, so no more fixes are sent until it is turned
				// on again.
				surface.setCoPilotActive(false);
			}
		}

		Location location;
		location = new Location("GPS");

		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		location.setSpeed(speed);
		// hdop is stored as the accuracy and again in the extras, next to the satellite count
		// under "fix".
		location.setAccuracy((float) hdop);

		Bundle bundle;
		bundle = new Bundle();
		bundle.putInt("fix", satellites);
		bundle.putDouble("hdop", hdop);
		location.setExtras(bundle);

		locationFilter.update(location);
		// From here on the object published is the one the filter exposes, not the one built
		// above, and the smoothed coordinates are written into it.
		location = LocationFilter.lastLocation;
		// The first two state entries are divided by 1000 before use: an entry of 47123.4 gives
		// 47.1234.
		double latAvg = locationFilter.inner.state.matrix[0][0];
		latAvg /= 1000.0d;
		location.setLatitude(latAvg);
		double lonAvg = locationFilter.inner.state.matrix[1][0];
		lonAvg /= 1000.0d;
		location.setLongitude(lonAvg);
		currentLocation = location;
		applyLocation(currentLocation, true);
	}

	/**
	 * notify is false when the call comes from dead reckoning, so only real fixes can reach
	 * handleLocation. A non-null location rebases dead reckoning on itself and captures the
	 * current heading and speeds.
	 */
	public Location applyLocation(Location location, boolean notify)
	{
		currentLocation = location;
		// Only devices without a GPS feature forward locations through handleLocation.
		if (!hasGpsFeature && notify)
		{
			handleLocation(location);
		}
		if (!(currentLocation == null))
		{
			estimatedLocation = currentLocation;
			lastYaw = droneHeading;
			lastRollSpeed = rollSpeed;
			lastPitchSpeed = pitchSpeed;
		}
		locationChanged = true;
		// While the UI latch is set, only locationChanged is recorded and no update is dispatched.
		if (!autonomousStarting)
		{
			autonomousDirty = true;
			scheduleAutonomousUpdate();
		}
		return currentLocation;
	}

	public static void setTurnRate(int degPerSec)
	{
		turnRate = degPerSec;
	}

	public void setDroneHeading(int heading)
	{
		droneHeading = heading;
	}

	/**
	 * Precedence gives: skip if a dispatch is pending, or if neither a location change nor a dirty
	 * flag is set, or if 200 ms or less have passed. With calls at 0, 150 and 250 ms, the 150 ms
	 * call is skipped and the 250 ms one dispatches once the pending flag has been cleared.
	 */
	private void scheduleAutonomousUpdate()
	{
		long now = System.currentTimeMillis();
		if (dispatchPending || !locationChanged && !autonomousDirty
				|| now - lastDispatchTime <= 200)
		{
			return;
		}
		lastDispatchTime = now;
		dispatchPending = true;
		runOnUiThread(new MapUpdateTask(this));
	}

	/**
	 * Keeps a copy of every location in lastLocation, but passes only the first one to native
	 * code, and only outside demo mode.
	 */
	public void handleLocation(Location location)
	{
		lastLocation = new Location(location);
		if (!firstLocation || location == null || demo.demoMode)
		{
			return;
		}
		firstLocation = false;
		nativeUpdateLocation(location.getLatitude(), location.getLongitude(),
				location.getAltitude());
	}

	public static native void nativeStopRecording();

	private static native void nativeUpdateLocation(double latitude,
			double longitude, double altitude);

	public abstract Location getGpsLocation();

	public abstract void setGpsEnabled(boolean enabled);

	/**
	 * Pauses (false) or resumes (true) the map's updates; the compass feeds eventListener while
	 * the map is active.
	 */
	public void setActive(boolean active)
	{
		paused = !active;
		SensorManager sensorManager = (SensorManager) activity
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null)
		{
			return;
		}
		// Unregistering first keeps repeated calls from registering the listener twice; a pause
		// leaves it unregistered.
		sensorManager.unregisterListener(eventListener);
		Sensor compass = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (active && compass != null)
		{
			sensorManager.registerListener(eventListener, compass,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	public static Location getCurrentLocation()
	{
		return currentLocation;
	}

	/**
	 * The switch uses state - 1, so case 1 is state 2. States 2 and 3 repost only when a GPS
	 * location is available, state 4 only while waypoints remain, and other states do not repost,
	 * which ends the loop. An exception also ends it.
	 */
	public final void autonomousTick()
	{
		try
		{
			int state = autonomousState;
			Location location = null;

			switch (state - 1)
			{
			case 0:
				break;

			case 1:
			case 2:
				location = getGpsLocation();
				if (location != null)
				{
					autonomousFlyTo(location);
					autonomousHandler.postDelayed(autonomousTask, 100);
				}
				break;

			case 3:
				synchronized (waypoints)
				{
					if (currentWaypointIndex >= waypoints.size())
					{
						Log.d("ARDroneMap", "Autonomous end of waypoints");
						droneSurface.stopTracking();
						Log.d("ARDroneMap", "Autonomous End");
					}
					else
					{
						autonomousFlyTo(waypoints
								.get(currentWaypointIndex));
						autonomousHandler.postDelayed(autonomousTask, 100);
					}
					break;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("ARDroneMap", "Autonomous Update failed: ", e);
		}
	}

	/**
	 * The new speeds are stored before the lock is tried, so a skipped step still updates them.
	 * The interval is stepped with the previous speeds and yaw. For example, with lastRollSpeed
	 * 200, pitch 0, 500 ms and no correction: rollDelta is 100, the north value is 10 units and
	 * the east value is 0.
	 */
	public final void updateEstimatedPosition(int pitch, int roll)
	{
		pitchSpeed = pitch;
		rollSpeed = roll;
		if (!updateLock.tryLock())
		{
			return;
		}
		try
		{
			long now = SystemClock.uptimeMillis();
			// Before the first fix, or on the first call, there is no interval to integrate over:
			// only the time is taken, so the first step spans from this call, not from boot.
			if (estimatedLocation == null || lastUpdateTime == 0)
			{
				lastUpdateTime = now;
				return;
			}
			long deltaTime = now - lastUpdateTime;
			float seconds = deltaTime / 1000.0f;
			lastUpdateTime = now;

			// update earthframe estimations
			float estimatedRollSpeed = lastRollSpeed;
			float estimatedPitchSpeed = lastPitchSpeed;
			float rollDelta = estimatedRollSpeed * seconds;
			float pitchDelta = estimatedPitchSpeed * seconds;
			float locationNorthDelta = (float) (rollDelta
					* Math.cos(-headingCorrection) - pitchDelta
					* Math.sin(-headingCorrection));
			float locationNorthUnits = locationNorthDelta / 10.0f;
			float locationEastDelta = (float) (rollDelta
					* Math.sin(-headingCorrection) + pitchDelta
					* Math.cos(-headingCorrection));
			float locationEastUnits = locationEastDelta / 10.0f;

			// The value named east is applied along the previous yaw in degrees, and the one named
			// north along that yaw plus 90 degrees.
			estimatedLocation = offsetLocation(estimatedLocation,
					locationEastUnits, lastYaw / 1000.0f);
			estimatedLocation = offsetLocation(estimatedLocation,
					locationNorthUnits, lastYaw / 1000.0f + 90.0f);

			currentLocation = estimatedLocation;
			locationUpdated = true;

			// notify is false, so an estimate is never sent to handleLocation, but it still marks
			// the location changed and can schedule an update.
			applyLocation(currentLocation, false);

			lastYaw = droneHeading;
			lastRollSpeed = rollSpeed;
			lastPitchSpeed = pitchSpeed;
		}
		finally
		{
			updateLock.unlock();
		}
	}

	/**
	 * Turns the distance and bearing to the target into normalised pitch, roll and yaw commands
	 * through the PIDs. It stops the drone on arrival (below 300 units) or when there is no
	 * target.
	 */
	private void autonomousFlyTo(Location currentTarget)
	{
		float dt = 0;

		float droneYaw = (float) Math.toRadians(droneHeading / 1000.0f);
		float rateLimit = (float) (turnRate * 0.01745714285714286);

		float pitchLimit = 300f;
		float rollLimit = 300f;
		float pitchError = 0;
		float rollError = 0;
		float targetDistance = 0;
		float targetBearing = 0;
		float yawError = 0;

		if (currentTarget != null)
		{
			long now = SystemClock.uptimeMillis();
			if (lastHeadingTime != now)
			{
				// dt stays 0 and the yaw rate keeps its old value when two calls fall in the same
				// millisecond.
				dt = (now - lastHeadingTime) / 1000.0f;
				// Determine the current yaw rate:
				yawRate = (droneYaw - lastHeading) / dt;

				lastHeading = droneYaw;
				lastHeadingTime = now;
			}
			// A successful step sets locationUpdated, so the course branch below usually uses
			// currentLocation and rebases dead reckoning on it.
			updateEstimatedPosition(pitchSpeed, rollSpeed);

			if (locationUpdated)
			{
				locationUpdated = false;
				// If the lock is held, the whole tick is skipped without sending commands.
				if (!updateLock.tryLock())
				{
					return;
				}
				Log.d("ARDroneMap",
						"AutonomousFlyTo drone course update");

				// targetDistance is the rhumb distance in scaled units. targetBearing is in
				// radians.
				targetDistance = (float) distanceBetween(currentTarget,
						currentLocation);
				targetBearing = (float) bearingBetween(currentTarget,
						currentLocation);
				estimatedLocation = currentLocation;
				lastYaw = droneHeading;
				lastRollSpeed = rollSpeed;
				lastPitchSpeed = pitchSpeed;
				updateLock.unlock();
			}
			else
			{
				Log.d("ARDroneMap",
						"AutonomousFlyTo using estimated location. Lat: "
								+ estimatedLocation.getLatitude() + " Long: "
								+ estimatedLocation.getLongitude());
				targetDistance = (float) distanceBetween(currentTarget,
						estimatedLocation);
				targetBearing = (float) bearingBetween(currentTarget,
						estimatedLocation);
			}
			// Body speeds are divided by 10 and then rotated by the negative heading correction
			// into earth-frame components.
			float fixRoll = rollSpeed / 10.0f;
			float fixPitch = pitchSpeed / 10.0f;
			Log.d("ARDroneMap",
					"AutonomousFlyTo uncorrected Drone pitch speed: "
							+ fixPitch + " roll speed: " + fixRoll);

			float earthFrameRoll = (float) (Math.cos(-headingCorrection)
					* fixRoll - Math.sin(-headingCorrection) * fixPitch);
			float earthFramePitch = (float) (Math.sin(-headingCorrection)
					* fixRoll + Math.cos(-headingCorrection) * fixPitch);
			// target yaw angle error
			yawError = (float) (targetBearing - droneYaw - headingCorrection);

			Log.d("ARDroneMap",
					"AutonomousFlyTo heading corrected Drone pitch speed: "
							+ earthFramePitch + " roll speed: "
							+ earthFrameRoll + " yaw rate: " + yawRate);
			// Wraps the error into [-π, π]: a bearing of 3.0 and a yaw of -3.0 give 6.0, which
			// becomes about -0.283.
			if (yawError < -Math.PI)
			{
				yawError += 2 * Math.PI;
			}
			if (yawError > Math.PI)
			{
				yawError -= 2 * Math.PI;
			}

			// Rotates the earth-frame speeds by the yaw error so that pitchError and rollError are
			// measured along and across the line to the target.
			rollError = (float) (Math.cos(-yawError) * earthFrameRoll - Math
					.sin(-yawError) * earthFramePitch);
			pitchError = (float) (Math.sin(-yawError) * earthFrameRoll + Math
					.cos(-yawError) * earthFramePitch);

			Log.d("ARDroneMap",
					"AutonomousFlyTo Drone lat: "
							+ currentLocation.getLatitude() + " long: "
							+ currentLocation.getLongitude());
			Log.d("ARDroneMap",
					"AutonomousFlyTo waypt lat: "
							+ currentTarget.getLatitude() + " long: "
							+ currentTarget.getLongitude());
			Log.d("ARDroneMap",
					"AutonomousFlyTo angle to wpt: "
							+ Math.toDegrees(targetBearing) + "dist to wpt: "
							+ targetDistance + " Drone heading: " + droneHeading
							/ 1000.0f + " error angle: "
							+ Math.toDegrees(yawError));
			Log.d("ARDroneMap",
					"AutonomousFlyTo target differential pitch speed: "
							+ pitchError + " roll speed: " + rollError
							+ " Current yaw rate: " + yawRate);

			// Truncated to an int, so a distance below 1 unit sends no command at all.
			int distance = (int) targetDistance;
			if (distance > 0)
			{
				{
					float sineYaw = FloatMath.sin(-yawError);
					float cosineYaw = FloatMath.cos(-yawError);
					float forwardMax = (pitchLimit * cosineYaw);
					float sideMax = (rollLimit * sineYaw);
					// When the target lies behind, yaw is driven at the full rate limit, with its
					// sign taken from the sideways term.
					boolean targetBehind = yawError > Math.PI / 2
							|| yawError < -Math.PI / 2;
					float yawTarget = rateLimit * sineYaw;
					if (targetBehind)
					{
						yawTarget = rateLimit;
						if (sideMax < 0)
							yawTarget = -yawTarget;
					}
					float minDistance = 500;
					// Within 500 units, yaw, forward and side targets shrink in proportion: at 400
					// units they are 0.8 of full.
					if (targetDistance < minDistance)
					{
						yawTarget = yawTarget * (targetDistance / minDistance);
						forwardMax = forwardMax * (targetDistance / minDistance);
						sideMax = sideMax * (targetDistance / minDistance);
					}

					// State 3 holds position: only yaw is controlled.
					if (autonomousState == 3)
					{
						forwardMax = 0;
						sideMax = 0;
					}
					Log.d("ARDroneMap", "AutonomousFlyTo MaxYaw: " + yawTarget
							+ " MaxPitch: " + forwardMax + " MaxRoll: "
							+ sideMax);

					forwardMax = computePid(forwardMax, pitchError,
							earthPid[1]);
					sideMax = computePid(sideMax, rollError, earthPid[0]);
					yawTarget = computePid(yawTarget, yawRate, earthPid[2]);

					pitchCommand = forwardMax;
					rollCommand = sideMax;
					yawCommand = yawTarget;
					// Dividing by the same rate limit and the 300 limits gives commands on a scale
					// of about ±1.
					float yaw = yawCommand / rateLimit;
					float pitch = pitchCommand / pitchLimit;
					float roll = rollCommand / rollLimit;
					if (autonomousState == 3)
					{
						pitch = 0;
						roll = 0;
					}

					// The arrival radius of 300 sits inside the 500-unit slowdown band. In state
					// 4, reaching a waypoint advances the index and reports it through
					// onStateChanged; in other states, tracking stops.
					if (targetDistance < 300)
					{
						// Drone at target location
						Log.d("ARDroneMap", "AutonomousFlyTo min Dist");
						droneSurface.AutonomousPitchRoll(0, 0);
						droneSurface.autonomousYaw(0);

						pitchCommand = 0;
						yawCommand = 0;
						rollCommand = 0;
						if (autonomousState == 4)
						{
							// Waypoint following so move to next waypoint
							currentWaypointIndex = currentWaypointIndex + 1;
							onStateChanged(currentWaypointIndex);
						}
						else
						{
							Log.d("ARDroneMap", "Autonomous: at target");
							droneSurface.stopTracking();
							Log.d("ARDroneMap", "Autonomous End");
						}
						return;
					}
					{
						Log.d("ARDroneMap", "AutonomousFlyTo Yaw: " + yaw
								+ " Pitch: " + pitch + " Roll: " + roll);
						droneSurface.AutonomousPitchRoll(pitch, roll);
						// The yaw command is sent with its sign flipped.
						droneSurface.autonomousYaw(-yaw);
					}
				}
			}
		}
		else
		{
			Log.d("ARDroneMap", "AutonomousFlyTo: no location fix");
			droneSurface.AutonomousPitchRoll(0.0f, 0.0f);
			droneSurface.autonomousYaw(0.0f);
		}
	}

	/**
	 * The first call after creation, or a call in the same millisecond, returns the error clamped
	 * to ±limit and leaves the integral alone. Otherwise the integral is clamped to ±limit.
	 * lastError stores the previous measurement, so the derivative follows changes in the measured
	 * value. Example: kp 0.4, ki 0.1, kd 0.01, target 100, measure 40, dt 0.1 s, prior measure 0:
	 * 24 + 0.6 + 0.04 = 24.64.
	 */
	private static float computePid(float target, float measure, PidController c)
	{
		long now = SystemClock.uptimeMillis();
		float dt = (float) ((now - c.lastTime) / 1000.0);
		float error = target - measure;
		c.lastTime = now;
		if (c.reset || dt == 0)
		{
			c.reset = false;
			if (error < -c.limit)
			{
				error = -c.limit;
			}
			if (error > c.limit)
			{
				error = c.limit;
			}
			return error;
		}

		c.integral += error * dt;

		if (c.integral < -c.limit)
		{
			c.integral = -c.limit;
		}
		if (c.integral > c.limit)
		{
			c.integral = c.limit;
		}

		float derivative = c.kd * (measure - c.lastError) / (100.0f * dt);

		c.lastError = measure;
		float value = c.kp * error + c.ki * c.integral + derivative;

		if (value < -c.limit)
		{
			return -c.limit;
		}

		return value > c.limit ? c.limit : value;
	}

	/**
	 * Only changes the state; the next autonomousTick sees 5 and stops reposting.
	 */
	public static void stopAutonomous()
	{
		autonomousState = 5;
		Log.d("ARDroneMap", "Autonomous Ended");
	}

	/**
	 * Preselects the row for the current state (state 1 is row 0) and leaves the choice to
	 * AutonomousModeListener.
	 */
	public final void showAutonomousModeDialog()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.AutonomousMode);
			builder.setSingleChoiceItems(R.array.AutonomousModeArray,
					autonomousState - 1, new AutonomousModeListener(this));
			builder.show();
			return;
		}
		catch (Exception e)
		{
			Log.e("ARDroneMap", "Failed to show Autonomous dialog");
			return;
		}
	}

	// moves a location by a distance along a bearing given in degrees
	private static Location offsetLocation(Location location, float distance,
			float bearing)
	{
		float angularDistance = distance / 6.371E08f;
		float bearingRad = (float) Math.toRadians(bearing);
		double lat1 = Math.toRadians(location.getLatitude());
		double lon1 = Math.toRadians(location.getLongitude());
		double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance)
				+ Math.cos(lat1) * Math.sin(angularDistance)
				* Math.cos(bearingRad));
		double lon2 = (Math.atan2(
				Math.sin(bearingRad) * Math.sin(angularDistance)
						* Math.cos(lat1),
				Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2))
				+ lon1 + 9.42477796076938)
				% 6.283185307179586 - Math.PI;
		Location result = new Location(location);
		result.setLatitude(Math.toDegrees(lat2));
		result.setLongitude(Math.toDegrees(lon2));
		return result;
	}

	// rhumb line distance from origin to target
	public static double distanceBetween(Location target, Location origin)
	{
		double originLat = Math.toRadians(origin.getLatitude());
		double targetLat = Math.toRadians(target.getLatitude());
		double deltaLat = Math.toRadians(target.getLatitude()
				- origin.getLatitude());
		double deltaLon = Math.toRadians(Math.abs(target.getLongitude()
				- origin.getLongitude()));
		double deltaPhi;
		double q;
		if ((deltaPhi = Math.log(Math.tan(targetLat / 2.0 + 0.7853981633974483)
				/ Math.tan(originLat / 2.0 + 0.7853981633974483))) != 0.0)
		{
			q = deltaLat / deltaPhi;
		}
		else
		{
			q = Math.cos(originLat);
		}
		if (deltaLon > Math.PI)
		{
			deltaLon = 6.283185307179586 - deltaLon;
		}
		return Math.sqrt(deltaLat * deltaLat + q * q * deltaLon * deltaLon)
				* 6.37100032E08;
	}

	// rhumb line bearing from origin to target in radians
	private static double bearingBetween(Location target, Location origin)
	{
		double originLat = Math.toRadians(origin.getLatitude());
		double targetLat = Math.toRadians(target.getLatitude());
		double deltaLon = Math.toRadians(target.getLongitude()
				- origin.getLongitude());
		double deltaPhi = Math.log(Math.tan(targetLat / 2.0
				+ 0.7853981633974483)
				/ Math.tan(originLat / 2.0 + 0.7853981633974483));
		if (Math.abs(deltaLon) > Math.PI)
		{
			if (deltaLon > 0.0)
			{
				deltaLon = -(6.283185307179586 - deltaLon);
			}
			else
			{
				deltaLon += 6.283185307179586;
			}
		}
		double bearing;
		if ((bearing = Math.atan2(deltaLon, deltaPhi)) < -Math.PI)
		{
			bearing += 6.283185307179586;
		}
		return bearing > Math.PI ? bearing - 6.283185307179586
				: bearing;
	}

	/**
	 * Per-axis state for computePid. The defaults (kp 0.1, limit 1, reset set) apply until
	 * startAutonomous sets the real gains; reset makes the first computePid call return the
	 * clamped error only.
	 */
	public final class PidController
	{
		private Map owner;
		float kp;
		float ki;
		float kd;
		float limit;
		long lastTime;
		Boolean reset;
		float integral;
		float lastError;

		public PidController()
		{
			owner = Map.this;
			kp = 0.1f;
			ki = 0.0F;
			kd = 0.0F;
			limit = 1.0F;
			lastTime = 0L;
			reset = true;
			integral = 0.0F;
			lastError = 0.0F;
		}

		/**
		 * Returns the telephony device id. A runtime failure, such as a SecurityException without
		 * the phone permission, is logged under the ACRA tag and yields null.
		 */
		public static String getDeviceId(Application application)
		{
			try
			{
				return ((TelephonyManager) application
						.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			}
			catch (RuntimeException e)
			{
				Log.w(ACRA.LOG_TAG, "Couldn't retrieve DeviceId for : "
						+ application.getPackageName(), e);
				return null;
			}
		}

		/**
		 * Joins every non-loopback address of every interface with newlines. A SocketException is
		 * logged, and whatever was gathered before it, possibly an empty string, is returned.
		 */
		public static String getIpAddress()
		{
			StringBuilder ip_builder = new StringBuilder();
			try
			{
				boolean first = true;
				Enumeration<NetworkInterface> en_netInterface = NetworkInterface
						.getNetworkInterfaces();

				while (en_netInterface.hasMoreElements())
				{
					Enumeration<InetAddress> en_ip = en_netInterface
							.nextElement().getInetAddresses();

					while (en_ip.hasMoreElements())
					{
						InetAddress inetAddress = en_ip.nextElement();
						if (!inetAddress.isLoopbackAddress())
						{
							if (!first)
							{
								ip_builder.append('\n');
							}
							ip_builder.append(inetAddress.getHostAddress()
									.toString());
							first = false;
						}
					}
				}
			}
			catch (SocketException ex)
			{
				LogWriter log = ACRA.log;
				Log.w(ACRA.LOG_TAG, ex.toString());
			}
			return ip_builder.toString();
		}
	}
}
