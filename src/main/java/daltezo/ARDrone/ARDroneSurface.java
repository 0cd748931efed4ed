/*
 * Draws the flight screen as a custom View: joysticks, buttons, telemetry text, error messages, a
 * combat sight and enemy boxes. It turns touches, gamepad keys and tilt readings into native
 * control calls. Screen layout comes from the ARDroneLayout.xml asset, where each item id names
 * two public methods on this class: one taking (x, y) that sizes and places a sprite, and one with
 * no arguments that returns its Rect. finishSetup starts that parse on a LayoutSetupTask thread,
 * and the sprites array is the lock shared by that thread and onDraw. NavCallback and
 * EnemyDetectCallback compare the static mNav* and mEnemies* values with last-seen copies, act on
 * changes and request redraws. While a co-pilot link is active, control inputs are also marshalled
 * into Parcels and sent to serviceMessenger as message what 5.
 */
package daltezo.ARDrone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import app.drone.AnimationDatabase;
import support.AnimationPlayTask;
import app.drone.AnimationRecord;
import app.drone.DroneMessageHandler;
import support.GoProCamera;
import support.IntegrityCheck;
import app.drone.KeepAliveTask;
import support.LayoutSetupTask;
import app.drone.MissileStrikeTask;
import support.NavDataSendTask;
import app.drone.ObfuscatedPreferences;
import support.PreferenceCipher;
import app.drone.SoundManagerHelper;
import support.StateObserver;
import app.drone.SurfaceUpdater;
import app.drone.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// ------------------------------------------------------------------------------------------------
public class ARDroneSurface
// ------------------------------------------------------------------------------------------------
        extends View {

    // ====== RUNTIME FIELDS ======
    public static Context appContext;
    /**
     * Refers to this instance; the LayoutItem reflection calls in applyPosition and getRectById
     * invoke the placement and rect methods on it.
     */
    private ARDroneSurface self;
    /**
     * Set in initViews and read only by updateWifiStrength to poll the current RSSI.
     */
    private static WifiManager wifiManager;
    /**
     * Bitmap source for every placement method, which reads button and joystick sizes from it.
     * finishSetup rebuilds it whenever a scale or colour setting changes, and no layout runs while
     * it is still null.
     */
    private static ARDroneResources droneResources;

    // ====== ENCODED STRING POOL ======
    private static final byte[] lookupKeyBytes = {12, -33, -98, -28, 10, 2, 7, -11, 6, 4, 9, -11, 9, 0, 10, -11, 6, 2, 11, -7, 3,
            3, 9, -11, 7, 2, 10, 0, 1, 5, -7, 2, 6, 7, -11, 14, -2, 7, -6, 10, -4, 3, 7, -4, -1, 11, 0, -4, 10, -7, 1,
            9, 5, -11, 6, 2, 2, 11, -11, 7, 6, 6, -11, 11, 3, 5, -6, 4, 8, -11, 12, 4, 3, -1, -4, 11, -8, 0, 9, -11, 21,
            3, -1, -11, 16, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8,
            8, 0, -26, 39, -6, 11, 0, 17, -34, 19, 4, 10, -8, 8, 0, -26, 39, -6, 11, 0, 17, -34, 19, 4, 10, -8, 8, 0,
            -22, 22, 15, -11, 8, 0, 15, 15, -8, 16, -1, -4, -3, -3, 12, -3, 15, -8, 16, -1, -4, -3, -52, 55, 14, 1, 8,
            -13, 11, 8, -68, 23, 46, 1, 8, -13, 21, -2, 5, 3, -11, 9, 1, 9, -6, 2, 10, -4, -1, 11, -4, 5, 5, -2, 1, 7,
            -11, 6, 2, 6, 7, -11, 10, -2, 11, -11, 6, 1, 6, 8, 0, 3, 3, 0, -5, 11, -1, -1, 8, -11, 7, 4, 8, -5, 6, 5,
            -8, 12, -11, 11, -1, 9, -6, 5, 7, -11, 6, 1, 11, 3, -7, 5, 8, -1, 0, 7, 15, -8, 16, -1, -4, -3, -52, 55, 14,
            1, 8, -13, 11, 8, -68, 68, -1, -61, 36, 19, 4, 10, -8, 8, 0, -22, 22, 15, -11, 8, 0, 15};
    /**
     * Mixed into the decodeString arguments with OR and additions in verifySignature, so changing
     * it changes every string those calls produce.
     */
    private static int lookupKeySeed = 42;

    // ====== STATIC INITIALIZER ======

    static {
        // Creates and discards a Handler while the class loads. Handler() needs a Looper on the
        // current thread, so the class must first be loaded on a looper thread such as the UI
        // thread.
        new Handler();
    }

    /**
     * Read into isDroneV2 by checkTrial and setupRecording; under heading lock a V2 drone gets the
     * raw stick values with the absolute flag instead of values rotated here.
     */
    private static native boolean droneIsV2();

    private static native void nativeDroneCombatEvent(int eventCode);

    /**
     * Called from drawInfoBlock with the formatted "T: m s" text, only for the first info block.
     */
    private static native void nativeFlightTime(String elapsed);

    /**
     * Exposed to other classes through getFlightAnimation.
     */
    private static native int nativeFlightAnimation(int animation, int step);

    /**
     * Receives imperialUnits as it stands, so configureDisplay must run before setupRecording for
     * the unit choice to reach it.
     */
    private static native void nativeSetupRecording(int mode, boolean toUsb, boolean imperialUnits);

    private static native void nativeSensorEvent(int heading, float pitch, float roll, boolean absolute);

    // ====== CONSTANTS & BOOK-KEEPING ======

    private static int[] mEnemies_width = new int[4];
    /**
     * Raw detections: at most four enemies, one slot per array index. EnemyDetectCallback copies
     * the first mEnemies entries into the enemy* arrays below.
     */
    private static int[] mEnemies_height = new int[4];
    private static int[] mEnemies_xc = new int[4];
    private static int[] mEnemies_yc = new int[4];
    private static int[] mEnemies_dist = new int[4];
    private static float[] mEnemies_angle = new float[4];

    /**
     * Snapshot of the detections read by onDraw, tracking and the missile code. Centres use a
     * 0..1000 scale with 500 as the screen centre, and index 0 is the enemy used for lock,
     * tracking and missile delay.
     */
    private static int[] enemyWidths = new int[4];
    private static int[] enemyHeights = new int[4];
    public static int[] enemyXc = new int[4];
    public static int[] enemyYc = new int[4];
    private static int[] enemyDist = new int[4];
    private static float[] enemyAngle = new float[4];

    /**
     * Count of valid raw detections; enemyCount is its copy as of the last EnemyDetectCallback.
     */
    private static int mEnemies = 0;
    public static int enemyCount = 0;	// Enemies copied for display on the surface
    /**
     * Frame of the pulsing enemy box colour, stepped 0..4 once per 500 ms by onDraw.
     */
    private static int radarFrame = 0;
    private static long radarFrameTime = 0;

    // NavData
    private static int drawAlpha = 128, hueAngle = 180, saturationLevel = 50;
    static boolean wasFlying = false;
    public static boolean mNavFlying = false;
    static boolean wasEmergency = false;
    public static boolean mNavEmergency = false;
    static int lastBatteryLevel = 0;
    public static int mNavBatteryLevel = 0;
    public static int mNavLinkQual = 0;
    static int lastLinkQual = 0;
    static int lastAltitude = 0;
    public static int mNavAltitude = 0;
    /**
     * Latest tilt reading; SensorChanged measures pitch and roll from the base captured by
     * captureSensorBase.
     */
    static float sensorY = 0, sensorX = 0;
    /**
     * Heading sent with every cyclic event. NavCallback copies it into headingRef at take-off, and
     * heading lock rotates by its change since then.
     */
    static int targetHeading = 0;
    static float sensorBaseY = 0, sensorBaseX = 0;
    public static int mNavTheta = 0;
    public static int mNavPhi = 0;
    /**
     * Yaw in thousandths of a degree: every use divides by 1000 before treating it as degrees, so
     * 90000 is 90 degrees.
     */
    public static int mNavPsi = 0;
    /**
     * lastPsi moves only on whole-degree changes; takeOffPsi is the yaw at the moment the drone
     * started flying and defines the frame used by sendCyclic.
     */
    static int lastPsi = 0, takeOffPsi = 0;
    public static int mNavVX = 0;
    static int lastVX = 0;
    public static int mNavVY = 0;
    static int lastVY = 0;
    public static int mNavFPS = 0;
    static int lastFps = 0, lastBattAlert = 0;
    public static int mNavBattAlert = 0;
    /**
     * batteryBlinkTime toggles batteryBlinkOn every 500 ms. lastAudioAlertTime spaces repeated
     * alarm sounds at least 4 s apart.
     */
    private static long batteryBlinkTime = 0, lastAudioAlertTime = 0;
    private static boolean batteryBlinkOn = true, showBatteryText = true;

    // Video & flight time
    static boolean wasRecording = false;
    public static boolean mNavRecording = false;
    public static boolean mUsbRecording = false;
    public static int mUsbTimeRemaining = 0;
    /**
     * Seconds of finished flights. drawInfoBlock adds the running flight, measured from
     * flightStartTime, to show total time.
     */
    static int flightSecondsAccum = 0;
    static long flightStartTime = 0;

    // Error notify
    public static int mDroneError = 0;
    /**
     * -1 means the layout header version was not 1.0, a positive value counts items that failed to
     * parse. onDraw shows one toast for it and resets it to 0.
     */
    private static int layoutError = 0; // set by XML parse thread
    private static boolean errorBlinkOn = false;
    private static long errorBlinkTime = 0;

    // Control settings
    static float cyclicDeadZone = 20, collectiveDeadZone = 20, yawDeadZone = 20;
    /**
     * Recording frame rate, set by configureDisplay and spoken when recording starts.
     */
    static int mAvRecFPS = 25;

    // Screen size & scaling
    private static volatile int screenWidth = 0, screenHeight = 0;

    // Feature settings
    static boolean ttsEnabled = false, vibrateEnabled = false, audioAlertEnabled = false, secondaryOn = false;
    /**
     * audioAlertSent allows one error alert per alert episode in NavCallback. licenseVerified is
     * one of the three flags checkDonationState needs and is set only by setLicenseVerified.
     */
    static boolean audioAlertSent = false, licenseVerified = false;

    // Pre-allocated objects
    private static Paint mainPaint = new Paint(), colorPaint = new Paint(), shadowPaint = new Paint(), textPaint = new Paint(),
            circlePaint = new Paint(), radarPaint = new Paint();
    /**
     * Scratch rectangle shared by almost every text measurement. Each getTextBounds call
     * overwrites it, so a width must be read before the next measurement.
     */
    private static Rect textBoundsRect = new Rect();
    /**
     * Kept apart from textBoundsRect because drawInfoBlock uses both the USB and the flight-time
     * extents after other text has been measured.
     */
    private static Rect usbTextRect = new Rect(), flightTextRect = new Rect(), radarRect = new Rect();

    // Other state
    static boolean navDataFinished = false;
    /**
     * Ensures the DonationRequired toast from checkDonationState appears only once per process.
     */
    private static boolean donationToastPending = true;
    /**
     * One of the three flags checkDonationState requires before take-off is offered.
     */
    static boolean controlsReady = false;
    /**
     * Profile names loaded by loadProfiles; the active profile's name selects the preference file
     * read for animations.
     */
    private static ArrayList<String> profileNames = new ArrayList<String>();
    /**
     * Key bytes handed to every PreferenceCipher built here, in checkTrial, licencePreferences and
     * refreshAnimationEnabled, so all three read the same stored values.
     */
    private static final byte[] prefsKeyBytes = {
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0
    };

    /**
     * Values used at the last resource build. hueAngle starts at 180 while lastHueAngle starts at
     * 0, so the first finishSetup that gets past its guards always builds droneResources.
     */
    private static int lastHueAngle = 0, lastDrawAlpha = 0, lastSaturation = 0;
    /**
     * Volatile because the layout thread sets them. onDraw and onTouchEvent do nothing while
     * xmlParsing is true, and finishSetup lays out only after buttonSetupDone.
     */
    private static volatile boolean xmlParsing = false, buttonSetupDone = false;
    /**
     * Last started layout thread; finishSetup waits on it while xmlParsing is true before starting
     * another.
     */
    private static volatile Thread layoutThread = null;
    public static int combatEventCount = 0;
    static int combatHitCount = 0, combatMissCount = 0, combatLaunchCount = 0, combatChaffCount = 0;
    /**
     * Set by launchMissile: missileDelay holds the distance of enemy 0 at launch, and missileArmed
     * starts false for the strike task.
     */
    public static int missileDelay = 0;
    public static boolean missileArmed = false;
    /**
     * Runs keepAliveTask, which setCoPilotActive restarts each time the link becomes active.
     */
    public static Handler uiHandler = new Handler();
    /**
     * Posts randomDelayTask once per take-off, after a random 1000 to 4999 ms.
     */
    private static Handler trackHandler = new Handler();
    public static KeepAliveTask keepAliveTask = null;
    private static SurfaceUpdater randomDelayTask = null;
    /**
     * combatLevel shrinks the target circle as it rises and scales the missile delay; combatMode
     * above 0 enables the combat sight and buttons.
     */
    public static int combatLevel = 5, combatMode = 0;
    /**
     * Written after the event code in every Parcel sent to the peer.
     */
    public static long parcelSequence = 0;
    public static Random random = null;
    /**
     * Button highlight flags; onDraw clears each one 1 s after its timestamp.
     */
    private static boolean missileLaunchFlash = false, chaffFlash = false;
    /**
     * True when this device steers a peer: take-off and halt go to the peer instead of
     * nativeCommand, and camera, record, screenshot and menu buttons are hidden and ignored.
     */
    public static boolean coPilotControl = false;
    /**
     * Hits left before the drone counts as destroyed; it starts at 4 and notifyDroneCombatState
     * resets it to 5 after a destruction.
     */
    private static int shieldsLeft = 4;
    /**
     * Joystick sensitivities saved before damage halves them, restored on destruction.
     */
    private static float savedCyclicSens = 50, savedCollectiveSens = 50, savedYawSens = 50;
    /**
     * A lock message is sent at most once per 5 s of uptime, and targetLocked clears when the
     * target leaves the circle or disappears.
     */
    private static boolean targetLocked = false;
    private static long lockTime = 0;
    /**
     * True while the co-pilot link is up; every send below checks it and any send failure clears
     * it through setCoPilotActive(false).
     */
    public static boolean coPilotActive = false;
    public static long coPilotStartTime = 0;
    public static long lastResponseTime = 0; // uptime of the co-pilot's last reply
    public static boolean btChaffEnabled = false; // the co-pilot peer's chaff is out
    static int droneKills = 0;
    /**
     * Boxed flag; when false the map button is sized to zero and ignored.
     */
    static Boolean gpsEnabled = false;
    // Played animation
    private int animationIndex;

    // Sensors & audio
    TextToSpeech textToSpeech;
    /**
     * Used only when vibrateEnabled is set.
     */
    Vibrator vibrator;
    AudioManager audioManager;
    /**
     * checkGpsReady consults GPS precision only when this is non-null.
     */
    public Map mapProvider;
    /**
     * copilotIntArray is appended to the control-active Parcel as it stands.
     */
    int[] lastIntArray, copilotIntArray;

    // Button guards
    private Boolean navCallbackBusy = false, enemyCallbackBusy = false;
    /**
     * Boxed flag set through setDrawEnabled; drawing and touch handling stay off until it is true.
     */
    Boolean drawEnabled = false;

    /**
     * Joystick and thumb rectangles set by LeftJoystick and RightJoystick; the thumb rectangles
     * move as the sticks are used.
     */
    private volatile Rect
            leftJoystickRect = new Rect(), leftThumbRect = new Rect(),
            rightJoystickRect = new Rect(), rightThumbRect = new Rect();

    /**
     * Alias of the left or right joystick rectangles, chosen at the end of parseLayout by
     * handedness. Touch code tells the sticks apart by identity (==), so these must stay the very
     * same objects.
     */
    volatile Rect collectiveBounds = new Rect(), collectiveThumb = new Rect();
    volatile Boolean chaffActive = false, autonomousActive = false, secondJoystickVisible = false;
    /**
     * Alias pair for the pitch/roll stick, assigned together with collectiveBounds.
     */
    volatile Rect cyclicBounds = new Rect(), cyclicThumb = new Rect();
    volatile Boolean menuOpen = false, menuDismissed = false;

    /**
     * Touch areas of the buttons; a button whose display bit is off gets an empty rectangle, which
     * never contains a touch point.
     */
    volatile Rect cameraToggleRect = new Rect(), takeoffRect = new Rect();
    private volatile Rect batteryRect = new Rect();
    volatile Rect haltResetRect = new Rect(), recordRect = new Rect(), screenshotRect = new Rect();
    private volatile Rect hideRect = new Rect();
    volatile Rect exitRect = new Rect();
    private volatile Rect wifiRect = new Rect(),
            qualityRect = new Rect(),
            infoBlock1Rect = new Rect(), infoBlock2Rect = new Rect(),
            batteryTextRect = new Rect(), emergencyTextRect = new Rect();
    volatile Rect profileSwitchRect = new Rect(), menuRect = new Rect();
    volatile Rect mapRect = new Rect(),
            missileLaunchRect = new Rect(), chaffRect = new Rect(),
            playAnimationRect = new Rect(), nextAnimationRect = new Rect();
    private volatile Rect hoverRect = new Rect();

    // ====== SPRITE & OVERLAY ARRAYS ======
    Sprite[] sprites = new Sprite[24]; private Sprite[] overlaySprites = new Sprite[23];

    /**
     * Pointer ids owning each joystick, -1 while free; the indices are refreshed on every move
     * because an id's index can change between events.
     */
    int leftPointerId = -1, rightPointerId = -1, leftPointerIndex = 0, rightPointerIndex = 0;
    /**
     * Bits of the info lines shown in block 1 and block 2; see drawInfoBlock for the bit meanings.
     */
    private int infoMask = 0, infoMask2 = 0;

    // ====== MISSION FLAGS ======
    Boolean tiltControlActive = false, haltPending = false, takeoffPending = false,
            screenshotFlash = false;

    // ====== DISPLAY FLAGS ======
    private Boolean controlsHidden = false, altBackgroundOn = false;
    /**
     * Swaps which physical stick is pitch/roll; parseLayout reads it, so changing it needs a new
     * layout pass.
     */
    Boolean leftHanded = false;
    private Boolean exitVisible = false, wifiVisible = false, qualityVisible = false;
    /**
     * Set from the control style in setControlSettings; hoverSpin keeps the right label drawn when
     * no second joystick is shown.
     */
    Boolean hoverSpin = false, hoverFlip = false;

    // ====== BUTTON FLAGS ======
    private Boolean profileSwitchVisible = false, cyclicLocked = false;
    /**
     * Set by heading modes 1 and 2.
     */
    Boolean hoverBoost = false;
    /**
     * Refreshed from droneIsV2 in checkTrial and setupRecording.
     */
    private Boolean snapshotPending = false, isDroneV2 = false;

    Boolean rotationMode = false;

    // ====== RECORD SETTINGS ======
    private Boolean recordToUsb = false, autoRecord = false;
    /**
     * Wi-Fi level 0..4, used directly as the wifi sprite frame.
     */
    public int wifiSignalLevel = 0;

    /**
     * Passed as the third argument of every nativeCommand call.
     */
    int recordingMode = 0;

    // ====== CONTROL STATE ======
    private int activeControls = 0, pitchRollActive = 0;
    /**
     * Percent values 0..100. Divided by 100 they become the response curve for sensorDeadZone; the
     * autonomous calls instead scale by value * 2 / 100, so 50 gives 1.0.
     */
    float cyclicSensitivity = 50, collectiveSensitivity = 50, yawSensitivity = 50,
            sensorRangeX = 20, sensorRangeY = 20;

    // ====== SCALE FACTORS ======
    private float textScale = 1.0f, joystickScaleX = 1.0f, joystickScaleY = 1.0f,
            buttonScale = 1.0f;
    /**
     * Scales used at the last resource build, compared in finishSetup.
     */
    private float lastJoystickScaleX = 1.0f, lastJoystickScaleY = 1.0f,
            lastButtonScale = 1.0f;

    /**
     * Schedules MissileStrikeTask after the distance-based delay computed in launchMissile.
     */
    private Handler missileHandler = new Handler();

    // ====== SERVICE CONNECTION ======
    public Messenger serviceMessenger = null;
    /**
     * Sent as replyTo on every Parcel message so the service can answer.
     */
    public Messenger replyMessenger = null;
    /**
     * Receives flight-screen requests: 4 heading, 5 map, 101 menu, 102 exit, 103 profile switch,
     * 104 tracking ended, 106 velocity, 107 after a refused take-off.
     */
    public DroneMessageHandler controlHandler = null;

    // ====== MISSION STATE ======
    boolean hoverStarted = false, keyInputEnabled = false;
    /**
     * Heading modes from setControlSettings: droneRelative sends stick values unrotated,
     * headingLock rotates by the change in target heading since take-off.
     */
    Boolean droneRelative = true, headingLock = false;
    /**
     * targetHeading captured at take-off, the reference for heading lock.
     */
    int headingRef = 0;
    /**
     * Chooses feet and the "####.#" format over metres and "###.##" in drawInfoBlock.
     */
    private boolean imperialUnits = false;

    // ====== ANIMATION STATE ======
    public AnimationDatabase animationDb = null;
    /**
     * animationEnabled is recomputed by refreshAnimationEnabled; animationPlaying is cleared by a
     * second play press or clearAnimationPlaying.
     */
    boolean animationEnabled = false, animationPlaying = false;
    private boolean playActive = false;
    boolean nextActive = false;
    /**
     * When true, releasing a stick sends it back to centre so the drone gets zero input.
     */
    private boolean centerOnRelease = true;
    /**
     * Cleared by checkDonationState once all readiness flags are set.
     */
    public boolean goPending = false;
    public boolean autoConnect = false;
    /**
     * Last RSSI seen, so updateWifiStrength reports only changes.
     */
    public int lastRssi = 0;

    // ====== CONTROL CONSTANTS ======
    private int cyclicSlot = 0, collectiveSlot = 0, yawSlot = 0, gpsSlot = 0;
    /**
     * activeProfile is -1 when none is stored; profileCount bounds the lookup into profileNames.
     */
    private int activeProfile = 0, profileCount = 0;
    /**
     * Style 4 hides both joysticks and isJoystickShown then ignores touches on them.
     */
    int controlStyle = 0;
    public int headingMode = 0;
    private int pitchLimit = 12;
    /**
     * Spoken-notice bits: 1 low battery, 4 flying and landing, 8 emergency, 0x10 recording, 0x20
     * combat. configureDisplay sets all eight low bits.
     */
    int notifyMask = 1;
    /**
     * Button bits: 1 exit, 2 wifi, 4 link quality, 8 profile switch, 0x10 camera, 0x20 screenshot,
     * 0x40 record, 0x80 map, 0x100 animation buttons. The initial 0x3F8 sets bits 0x8 through
     * 0x200.
     */
    private int displayMask = 0x3F8;

    // ====== NUMBER FORMATTERS ======
    private DecimalFormat feetFormat = new DecimalFormat("####.#"),
            metricFormat = new DecimalFormat("###.##"),
            speedFormat = new DecimalFormat("##.##");

    // ====== INPUT STATE ======
    private float stickOffsetX = 0.0f, stickOffsetY = 0.0f;
    private int lastCamTick = 0;
    private float lastLeftX = 0.0f, lastLeftY = 0.0f;

    // ====== TIMESTAMPS ======
    private long takeoffTime = 0, haltTime = 0, lastEventTime = 0, lastCombatTime = 0,
            missileLaunchTime = 0, chaffTime = 0,
            playTime = 0;
    /**
     * Start times of the next-animation and screenshot highlights, which onDraw clears after 1 s.
     */
    long nextActiveTime = 0, screenshotTime = 0;
    /**
     * Limits NavDataSendTask threads to one per 200 ms while the co-pilot link is active.
     */
    private long navUpdateTime = 0;

    private float[] trackingXs = null, trackingYs = null;
    /**
     * updateTracking acts only when both trackingRunning and trackingStarted are true;
     * stopTracking clears both.
     */
    Boolean trackingRunning = false, trackingStarted = false, holdDistance = false;
    private Boolean waitingForDistance = false;
    int trackingStep = 0;
    /**
     * Distance to keep from enemy 0 when holding; 500 until a real distance is captured.
     */
    private int holdDist = 500;
    /**
     * Degrees added to the drone heading in the HDG line.
     */
    public double headingOffsetDeg = 0.0;

    private boolean taskRunning = false;
    private final StateObserver stateObserver = new StateObserver(this);

    // ====== TELEMETRY ======
    long lastGpsForwardTime = 0;
    /**
     * Shown instead of the drone altitude whenever the drone reports 0 and this is non-zero.
     */
    int gpsAltitude = 0;

    // ====== COPILOT STATE ======
    private long copilotCyclicTime = 0;
    /**
     * Last values sent in a co-pilot cyclic Parcel, used to drop near-duplicate sends.
     */
    private float copilotCyclicPitch = 0, copilotCyclicRoll = 0;
    private int copilotCyclicHeading = 0;
    private long copilotCollectiveTime = 0;
    /**
     * Same throttle state for collective sends.
     */
    private float copilotCollectiveHeight = 0, copilotCollectiveYaw = 0;

    /**
     * Parsed layout items by id: parseLayout resolves relative references through it, and onDraw
     * reads each text item's xOrigin.
     */
    private HashMap<String, LayoutItem> layoutItems = new HashMap<String, LayoutItem>();

    // ====== METHODS ======
    // Decodes one entry of the encoded string pool
    private static String decodeString(int offset1, int length, int offset2) {
        // Builds a string one byte per character: the first is offset1 + 45, and each next one
        // adds lookupKeyBytes[srcIdx] - 2 to the previous, reading from offset2 + 4 onward. The
        // output is 73 - length characters long, so length must be below 73.
        int len = 73 - length;
        byte[] data = lookupKeyBytes;
        int srcIdx = offset2 + 4;
        int ch = offset1 + 45;
        int dstIdx = 0;
        byte[] result = new byte[len];
        int lastIdx = len - 1;
        while (true) {
            result[dstIdx] = (byte) ch;
            if (dstIdx == lastIdx) break;
            dstIdx = dstIdx + 1;
            ch = ch + data[srcIdx] - 2;
            srcIdx = srcIdx + 1;
        }
        // The String(byte[], int hibyte) constructor makes each char from one byte with a zero
        // high byte, so no charset is involved.
        return new String(result, 0);
    }

    /**
     * The unchecked cast lets a checked Throwable leave a method that does not declare it; the
     * RuntimeException return type lets callers write "throw sneakyThrow(t)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns the IntegrityCheck result, or 1 when the check throws an Exception.
     */
    private int NavCallBack() throws Throwable {
        int result = 1;
        try {
            result = IntegrityCheck.check(appContext);
        } catch (Exception e) {
            // Ignore
        }
        return result;
    }

    /**
     * Does nothing inside the layout editor. Otherwise it creates every sprite slot before any
     * draw can read them and sets up the Wi-Fi, key focus, helper tasks and sounds. Constructors
     * set appContext before calling this, because it uses appContext throughout.
     */
    private void initViews() {
        if (this.isInEditMode()) return;
        random = new Random(System.currentTimeMillis());
        for (int i = 0; i < 24; i += 1) {
            sprites[i] = new Sprite();
        }
        for (int i = 0; i < 23; i += 1) {
            overlaySprites[i] = new Sprite();
        }
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        keepAliveTask = new KeepAliveTask(this);
        randomDelayTask = new SurfaceUpdater(this);
        SoundManagerHelper.init(appContext);
        try {
            // If the AnimationDatabase constructor throws, animationDb stays null, which keeps
            // refreshAnimationEnabled returning false.
            animationDb = new AnimationDatabase(getContext());
            animationDb.database = animationDb.helper.getWritableDatabase();
        } catch (Exception dbe) {
            Log.e("ARDrone GameSurf", "Animation DB Open failed", dbe.getCause());
        }
    }

    public void setGoPro(GoProCamera camera, int mode, int value, boolean enabled) {
    }

    // True when the trial or purchase state allows flying
    private boolean checkTrial() {
        // Refreshing isDroneV2 here keeps the V2 heading-lock path in sendCyclic current.
        isDroneV2 = droneIsV2();
        boolean allowed;
        // Only a V2 drone that is not already flying is checked; any other case is allowed without
        // reading preferences.
        if (isDroneV2 && !wasFlying) {
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("ar_default_prefs", 0);
            ContentResolver contentResolver = appContext.getContentResolver();
            int poolValue = -lookupKeyBytes[91];
            // Reads a Settings.Secure value under a key built by decodeString; the cipher takes it
            // as input, so these values decrypt only on the same device.
            String deviceId = Settings.Secure.getString(contentResolver, decodeString(poolValue, poolValue | 0xb, 139));
            ObfuscatedPreferences prefs = new ObfuscatedPreferences(sharedPreferences,
                    new PreferenceCipher(prefsKeyBytes, "ar_default_prefs", deviceId));
            boolean unlocked = prefs.getBoolean("dt", Boolean.valueOf(false));
            long currentTimeMillis = System.currentTimeMillis();
            long startTime = prefs.getLong("clt");
            boolean licensed = prefs.getFlag("cl").booleanValue();
            // Licensed ("cl" set) passes outright. Unlicensed passes while less than 1209600000 ms
            // (14 days) has passed since "clt". Example: "clt" stored 10 days ago gives 864000000
            // ms, which is below the limit, so the trial still allows flying.
            boolean inTrial = !licensed && currentTimeMillis - startTime < 1209600000L ? true : licensed;
            allowed = unlocked || inTrial;
        } else {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Returns true only when controls are ready, the first nav data has arrived and the licence is
     * verified. onDraw calls this every frame to decide whether the take-off button shows, so the
     * one-shot DonationRequired toast appears on the first frame after nav data when the licence
     * is still unverified.
     */
    final boolean checkDonationState() {
        boolean ready = controlsReady && navDataFinished && licenseVerified;
        if (goPending && ready) {
            goPending = false;
        }
        if (controlsReady && navDataFinished && !licenseVerified && donationToastPending) {
            try {
                donationToastPending = false;
                Toast.makeText(appContext, appContext.getString(R.string.DonationRequired), 1).show();
            } catch (Exception e) {
            }
        }
        return ready;
    }

    /**
     * Width and height both 0 are ignored. Only a real change reaches finishSetup(true), which
     * also marks button setup done, so resizing is one way the first layout can start.
     */
    public final void onScreenResize(Resources resources, int width, int height) {
        Log.d("ARDrone GameSurf", "ScreenResize: width= " + width + " height= " + height);
        if (width == 0 && height == 0) {
            Log.d("ARDrone GameSurf", "ScreenResize: no update as screen width and height not set");
            return;
        }
        if (resources == null) {
            Log.e("ARDrone GameSurf", "ScreenResize Bad device - Resources are NULL!");
            return;
        }
        if (screenWidth != width || screenHeight != height) {
            screenWidth = width;
            screenHeight = height;
            finishSetup(true);
        }
    }

    /**
     * Lays out again only after both a screen size and buttonSetupDone exist. When a scale or
     * colour value changed, it rebuilds droneResources and marks all sprites unloaded, so each
     * placement method reloads frames at the new size. It then polls every 100 ms, blocking the
     * caller, until any earlier parse clears xmlParsing, and starts a new layout thread.
     */
    public final void finishSetup(boolean buttonsReady) {
        if (buttonsReady) {
            buttonSetupDone = true;
        }
        // Parsed as (width 0 and height 0) or setup not done; one zero dimension alone does not
        // stop the layout.
        if (screenWidth == 0 && screenHeight == 0 || !buttonSetupDone) {
            Log.d("ARDrone GameSurf",
                    "FinishSetup: no update as screen width and height not set or waiting for button setup");
            return;
        }
        if (joystickScaleX != lastJoystickScaleX || joystickScaleY != lastJoystickScaleY || buttonScale != lastButtonScale
                || hueAngle != lastHueAngle || saturationLevel != lastSaturation || drawAlpha != lastDrawAlpha) {
            if (appContext == null) {
                Log.d("ARDrone GameSurf", "FinishSetup: no update as context is not initialised");
                return;
            }
            Log.d("ARDrone GameSurf", "FinishSetup: update as scales have changed");
            lastJoystickScaleX = joystickScaleX;
            lastJoystickScaleY = joystickScaleY;
            lastButtonScale = buttonScale;
            lastHueAngle = hueAngle;
            lastSaturation = saturationLevel;
            lastDrawAlpha = drawAlpha;
            droneResources = new ARDroneResources(appContext.getResources(), buttonScale, joystickScaleY, joystickScaleX);
            // Held under the sprites lock so onDraw never sees a half-reset set of sprites.
            synchronized (sprites) {
                for (int i = 0; i < 24; i++) {
                    sprites[i].loaded = false;
                }
            }
        }
        if (droneResources == null) {
            Log.d("ARDrone GameSurf", "FinishSetup: no update as resources are not initialised");
            return;
        }
        LayoutSetupTask setupTask = new LayoutSetupTask(this);
        while (layoutThread != null && xmlParsing) {
            Log.d("ARDrone GameSurf", "Waiting for XML parse...");
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        (layoutThread = new Thread(setupTask)).start();
    }

    /**
     * Applies the button display bits and the info-line masks, and passes the recording frame rate
     * with the current alpha to native code. It also resets both control counters to zero, tells
     * native code nothing is active, and turns on all spoken notices.
     */
    public final void configureDisplay(DroneMessageHandler handler, int avRecFps, int blockMask, int blockMask2,
            int buttonMask, Boolean useImperial) {
        displayMask = buttonMask;
        exitVisible = (buttonMask & 1) != 0;
        wifiVisible = (buttonMask & 2) != 0;
        qualityVisible = (buttonMask & 4) != 0;
        infoMask = blockMask;
        infoMask2 = blockMask2;
        imperialUnits = useImperial;
        profileSwitchVisible = (buttonMask & 8) != 0;
        mAvRecFPS = avRecFps;
        nativeSetAvRecFPS(avRecFps, drawAlpha);
        activeControls = 0;
        pitchRollActive = 0;
        nativeRefreshActive(false, false);
        controlHandler = handler;
        notifyMask = 255;
        snapshotPending = false;
    }

    /**
     * Stores the recording mode, which every later nativeCommand carries, and forwards it with the
     * USB choice and the unit setting from configureDisplay.
     */
    public final void setupRecording(int mode, Boolean toUsb, Boolean autoRecordOn) {
        isDroneV2 = droneIsV2();
        recordingMode = mode;
        recordToUsb = toUsb;
        autoRecord = autoRecordOn;
        nativeSetupRecording(mode, toUsb, imperialUnits);
    }

    /**
     * Control style sets hover spin/flip: 1 and any unknown style give spin only, 2 gives spin and
     * flip, 0, 3 and 4 give neither. Heading mode sets the frame: 0 plain, 1 cyclic lock, 2 lock
     * with hover boost, 3 take-off-relative, 4 heading lock. Modes 4 and unknown leave hoverBoost
     * unchanged.
     */
    public final void setControlSettings(int cyclicDead, int cyclicSens, int collectiveDead, int collectiveSens,
            int yawDead, int yawSens, Boolean gamepadEnabled, Boolean swapSticks, Boolean secondJoystick,
            Boolean altBackground, Boolean rotation, int style, int rangeX, int rangeY, int mode) {
        cyclicDeadZone = cyclicDead;
        cyclicSensitivity = cyclicSens;
        collectiveDeadZone = collectiveDead;
        yawDeadZone = yawDead;
        collectiveSensitivity = collectiveSens;
        yawSensitivity = yawSens;
        keyInputEnabled = gamepadEnabled;
        secondJoystickVisible = secondJoystick;
        altBackgroundOn = altBackground;
        leftHanded = swapSticks;
        rotationMode = rotation;
        controlStyle = style;
        sensorRangeX = rangeX;
        sensorRangeY = rangeY;
        headingMode = mode;
        switch (style) {
            case 0:
                hoverSpin = false;
                hoverFlip = false;
                break;
            case 1:
                hoverSpin = true;
                hoverFlip = false;
                break;
            case 2:
                hoverSpin = true;
                hoverFlip = true;
                break;
            case 3:
                hoverSpin = false;
                hoverFlip = false;
                break;
            case 4:
                hoverSpin = false;
                hoverFlip = false;
                break;
            default:
                hoverSpin = true;
                hoverFlip = false;
                break;
        }
        switch (mode) {
            case 0:
                cyclicLocked = false;
                hoverBoost = false;
                droneRelative = true;
                headingLock = false;
                return;
            case 1:
                cyclicLocked = true;
                hoverBoost = false;
                droneRelative = true;
                headingLock = false;
                return;
            case 2:
                cyclicLocked = true;
                hoverBoost = true;
                droneRelative = true;
                headingLock = false;
                return;
            case 3:
                droneRelative = false;
                headingLock = false;
                cyclicLocked = false;
                hoverBoost = false;
                return;
            case 4:
                droneRelative = false;
                headingLock = true;
                cyclicLocked = false;
                return;
            default:
                cyclicLocked = false;
                droneRelative = true;
                headingLock = false;
                return;
        }
    }

    /**
     * Returns true only when the RSSI changed, so NavCallback redraws just then.
     * calculateSignalLevel with 5 levels gives 0..4, used directly as the wifi sprite frame. Any
     * exception reads as no change.
     */
    private Boolean updateWifiStrength() {
        try {
            int rssi;
            if ((rssi = wifiManager.getConnectionInfo().getRssi()) != lastRssi) {
                wifiSignalLevel = WifiManager.calculateSignalLevel(rssi, 5);
                lastRssi = rssi;
                nativeSetRssi(rssi);
                return true;
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Wifi strength error");
        }
        return false;
    }

    /**
     * Inputs are percents. Example: transparency 55 gives drawAlpha 200, and a joystick value of
     * 150 gives a 1.5 scale. Nothing is redrawn here; the values take effect at the next
     * finishSetup.
     */
    public final boolean setScales(int transparency, int joystickX, int joystickY, int button, int text, int hue,
            int saturation) {
        drawAlpha = 255 - transparency;
        textScale = text / 100.0F;
        joystickScaleX = joystickX / 100.0F;
        joystickScaleY = joystickY / 100.0F;
        buttonScale = button / 100.0F;
        hueAngle = hue;
        saturationLevel = saturation;
        return true;
    }

    /**
     * Counts both the first finger down and any later finger down as a press.
     */
    static Boolean isDown(SingleMotionEvent event) {
        if (event.actionMasked != MotionEvent.ACTION_DOWN && event.actionMasked != MotionEvent.ACTION_POINTER_DOWN) {
            return false;
        }
        return true;
    }

    static Boolean isUp(SingleMotionEvent event) {
        if (event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_POINTER_UP) {
            return false;
        }
        return true;
    }

    /**
     * Tests a 0..1000 point against a box of the target circle. The radius is (21.8181 - 1.1818 *
     * combatLevel) percent of screen width. Level 5 on 800x480 gives 127.3 px, so x must be
     * 340.9..659.1 and y 234.8..765.2. The y range also starts from screen width, so the box
     * matches the drawn circle in pixels on both axes.
     */
    public static boolean isInTarget(int xc, int yc) {
        float rangeX = 1000.0F / screenWidth * (screenWidth * (combatLevel * -1.1818F + 21.8181F) / 100.0F);
        float rangeY = 1000.0F / screenHeight * (screenWidth * (combatLevel * -1.1818F + 21.8181F) / 100.0F);
        return xc >= 500.0F - rangeX && xc <= 500.0F + rangeX && yc >= 500.0F - rangeY && yc <= 500.0F + rangeY;
    }

    public static int getLayoutError() {
        return layoutError;
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Static setter for drawEnabled that returns the value stored.
     */
    public static Boolean setDrawEnabled(ARDroneSurface self, Boolean enabled) {
        return self.drawEnabled = enabled;
    }

    /**
     * Reads the layout asset and returns -1 on a bad header, else the count of failed items. Each
     * item is placed once at (0,0) so its size exists, then positioned from its location,
     * relative, align and origin tags, placed again, and stored. The loop holds the sprites lock.
     * Stick aliases are reassigned at the end because the left and right rectangles were just
     * rebuilt.
     */
    private int parseLayout() {
        LayoutItem layoutItem;
        String version;
        NodeList itemList;
        int errorCount = 0;
        try {
            new XmlUtils();
            Document layoutDoc = XmlUtils.parseDocument(readLayoutXml());
            Element header = ((Element) (layoutDoc.getElementsByTagName("header").item(0)));
            version = XmlUtils.getNodeText(header.getElementsByTagName("version").item(0));
            Log.d("ARDrone GameSurf", "Found XML version " + version);
            if (!version.contentEquals("1.0")) {
                Log.e("ARDrone GameSurf", "Error: required version 1.0");
                return -1;
            }
            itemList = layoutDoc.getElementsByTagName("item");
        } catch (Exception e) {
            Log.e("ARDrone GameSurf", "Failed to parse layout XML header", e);
            return -1;
        }
        synchronized (sprites) {
            layoutItems.clear();
            for (int i = 0; i < itemList.getLength(); ++i) {
                try {
                    Element item = ((Element) (itemList.item(i)));
                    String id = XmlUtils.getChildText(item, "id");
                    layoutItem = new ARDroneSurface.LayoutItem(id);
                    // The (0,0) placement gives the item's rectangle its real size, which the
                    // ToLeft and Above alignments below need.
                    layoutItem.applyPosition(true);
                    if (item.getElementsByTagName("x-location").getLength() > 0) {
                        String xSetting = XmlUtils.getChildText(item, "x-location");
                        try {
                            layoutItem.xPos = Float.parseFloat(xSetting);
                        } catch (Exception e) {
                            Log.e("ARDrone GameSurf", "Create X parse failed", e);
                        }
                    }
                    if (item.getElementsByTagName("y-location").getLength() > 0) {
                        String ySetting = XmlUtils.getChildText(item, "y-location");
                        try {
                            layoutItem.yPos = Float.parseFloat(ySetting);
                        } catch (Exception e) {
                            Log.e("ARDrone GameSurf", "Create Y parse failed", e);
                        }
                    }
                    if (item.getElementsByTagName("x-relative").getLength() > 0) {
                        String relativeItem = XmlUtils.getChildText(item, "x-relative");
                        // Relative references are looked up among items already parsed, so a
                        // referenced id must come earlier in the file or this item fails and is
                        // counted.
                        layoutItem.xRelativeItem = layoutItems.get(relativeItem);
                        if (layoutItem.xRelativeItem == null)
                            throw new Exception("SetXR: No reference to id " + relativeItem);
                        layoutItem.xPos = layoutItem.xRelativeItem.xPos;
                    }
                    if (item.getElementsByTagName("y-relative").getLength() > 0) {
                        String relativeItem = XmlUtils.getChildText(item, "y-relative");
                        layoutItem.yRelativeItem = layoutItems.get(relativeItem);
                        if (layoutItem.yRelativeItem == null)
                            throw new Exception("SetYR: No reference to id " + relativeItem);
                        layoutItem.yPos = layoutItem.yRelativeItem.yPos;
                    }
                    if (item.getElementsByTagName("x-align").getLength() > 0) {
                        layoutItem.xAlign = LayoutItem.parseAlign(XmlUtils.getChildText(item, "x-align"));
                        // An x-align with no x-relative ends in a NullPointerException, caught
                        // below and counted as a failed item. Unknown words map to 0, which copies
                        // the reference position, and "Below"/"Above" hit no case on this axis.
                        switch (layoutItem.xAlign) {
                            case 0:
                                layoutItem.xPos = layoutItem.xRelativeItem.xPos;
                                break;
                            case 3:
                                // ToRight adds the reference width in screen halves. Example: on
                                // an 800 px screen a 100 px wide reference adds 0.25.
                                layoutItem.xPos = LayoutItem.offsetXByWidth(layoutItem.xPos, layoutItem.xRelativeItem.getItemWidth());
                                break;
                            case 4:
                                layoutItem.xPos = LayoutItem.offsetXByWidth(layoutItem.xPos, -layoutItem.getItemWidth());
                                break;
                        }
                    }
                    if (item.getElementsByTagName("y-align").getLength() > 0) {
                        layoutItem.yAlign = LayoutItem.parseAlign(XmlUtils.getChildText(item, "y-align"));
                        switch (layoutItem.yAlign) {
                            case 0:
                                layoutItem.yPos = layoutItem.yRelativeItem.yPos;
                                break;
                            case 1:
                                // Layout y grows upward, so Below subtracts the reference height
                                // and Above adds this item's own height.
                                layoutItem.yPos = LayoutItem.offsetYByHeight(layoutItem.yPos, -layoutItem.yRelativeItem.getItemHeight());
                                break;
                            case 2:
                                layoutItem.yPos = LayoutItem.offsetYByHeight(layoutItem.yPos, layoutItem.getItemHeight());
                                break;
                        }
                    }
                    if (item.getElementsByTagName("x-origin").getLength() > 0) {
                        String originSetting = XmlUtils.getChildText(item, "x-origin");
                        layoutItem.xOrigin = 0;
                        // Any word other than "Centre" or "Right" leaves the origin at 0 (left);
                        // the y-origin also tests "Right" for value 2.
                        if (originSetting.contentEquals("Centre")) layoutItem.xOrigin = 1;
                        if (originSetting.contentEquals("Right")) layoutItem.xOrigin = 2;
                    }
                    if (item.getElementsByTagName("y-origin").getLength() > 0) {
                        String originSetting = XmlUtils.getChildText(item, "y-origin");
                        layoutItem.yOrigin = 0;
                        if (originSetting.contentEquals("Centre")) layoutItem.yOrigin = 1;
                        if (originSetting.contentEquals("Right")) layoutItem.yOrigin = 2;
                    }
                    // The second pass places the item for real, then converts its rectangle back
                    // to layout coordinates so later items referencing it use the final position.
                    layoutItem.applyPosition(false);
                    layoutItems.put(id, layoutItem);
                } catch (Exception xmlEx) {
                    errorCount += 1;
                    Log.e("ARDrone GameSurf", "Failed to parse layout XML", xmlEx);
                }
            }
        }
        // Left-handed puts pitch/roll on the right stick and climb/yaw on the left.
        if (leftHanded) {
            cyclicBounds = rightJoystickRect;
            cyclicThumb = rightThumbRect;
            collectiveBounds = leftJoystickRect;
            collectiveThumb = leftThumbRect;
        } else {
            cyclicBounds = leftJoystickRect;
            cyclicThumb = leftThumbRect;
            collectiveBounds = rightJoystickRect;
            collectiveThumb = rightThumbRect;
        }
        return errorCount;
    }

    /**
     * Static entry that runs parseLayout for another class and returns its error count.
     */
    public static int parseLayoutOf(ARDroneSurface self) {
        return self.parseLayout();
    }

    public static boolean setXmlParsing(boolean xmlParsingFlag) {
        return xmlParsing = xmlParsingFlag;
    }

    public static Sprite[] getOverlaySprites(ARDroneSurface self) {
        return self.overlaySprites;
    }

    // Compares the SHA-1 digest of the signing certificates; exits the app when none matches
    public static void verifySignature(ARDroneSurface self) {
        try {
            try {
                int sigMatch = 0;
                Context context = appContext;
                Object lookupResult;
                try {
                    int poolValue = -lookupKeyBytes[91];
                    // Both reflective lookups use class and method names built by decodeString,
                    // and the second call receives the result of the first.
                    Class<?> reflectClass = Class.forName(decodeString(poolValue, poolValue - 2, 148));
                    int offset = lookupKeySeed | 0x10;
                    int length = offset - 2;
                    lookupResult = reflectClass.getMethod(decodeString(offset, length, length | 0x43), (Class<?>[]) null)
                            .invoke(context, (Object[]) null);
                } catch (Throwable reflectErr) {
                    // Invoke wraps failures in an exception whose cause is the real error, so the
                    // cause is rethrown instead.
                    throw reflectErr.getCause();
                }
                String packageName = appContext.getPackageName();
                Object packageData;
                try {
                    Object[] pkgArgs = new Object[2];
                    pkgArgs[1] = 64;
                    pkgArgs[0] = packageName;
                    int poolValue = -lookupKeyBytes[91];
                    int length = lookupKeySeed - 2;
                    Class<?> reflectClass = Class.forName(decodeString(poolValue, length, length | 0xc6));
                    int offset = lookupKeySeed | 0x10;
                    packageData = reflectClass.getMethod(decodeString(offset, offset + 1, lookupKeySeed | 0x44),
                            String.class, int.class).invoke(lookupResult, pkgArgs);
                } catch (Throwable reflectErr) {
                    throw reflectErr.getCause();
                }
                // Reads a Signature[] field, named through decodeString, from the object returned
                // by the second call.
                Signature[] signatures = (Signature[]) Class.forName(decodeString(-lookupKeyBytes[91], lookupKeySeed + 1, 81))
                        .getField(decodeString(70, lookupKeySeed | 0x15, 72)).get(packageData);
                for (int sigIdx = 0; sigIdx < signatures.length; sigIdx++) {
                    MessageDigest md = MessageDigest.getInstance("SHA-1");
                    md.update(signatures[sigIdx].toByteArray());
                    byte[] digest = md.digest();
                    String sigHash = "";
                    // Formats the SHA-1 digest as signed decimal bytes, each followed by ':'.
                    // Example: digest bytes {-1, 16} give "-1:16:".
                    for (int j = 0; j < digest.length; j++) {
                        sigHash = sigHash + Byte.toString(digest[j]) + ":";
                    }
                    // A signature matches when its digest text equals either of two strings from
                    // decodeString; one match anywhere sets sigMatch.
                    if (!sigHash.equals(decodeString(lookupKeyBytes[10], lookupKeyBytes[9], lookupKeySeed | 0x80))) {
                        byte poolByte = lookupKeyBytes[13];
                        if (!sigHash.equals(decodeString(poolByte, poolByte, poolByte))) {
                            continue;
                        }
                    }
                    sigMatch = 1;
                }
                int violations = IntegrityCheck.check(appContext);
                // With no match, or any violation reported by IntegrityCheck, it calls takeOff,
                // waits 2 s and ends the process.
                if (sigMatch == 0 || violations > 0) {
                    self.takeOff();
                    Thread.sleep(2000L);
                    System.exit(0);
                }
                return;
            } catch (Exception sigCheckErr) {
                return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static int getAvRecFps() {
        return mAvRecFPS;
    }

    public static void setLicenseVerified() {
        licenseVerified = true;
    }

    // The licence values as checkTrial reads them; the licence check (BillingUpdate.checkLicence) writes them
    public static ObfuscatedPreferences licencePreferences(Context context) {
        int poolValue = -lookupKeyBytes[91];
        // Reads the same Settings.Secure value as checkTrial, so the cipher here decodes the same
        // stored values.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), decodeString(poolValue, poolValue | 0xb, 139));
        return new ObfuscatedPreferences(context.getSharedPreferences("ar_default_prefs", 0),
                new PreferenceCipher(prefsKeyBytes, "ar_default_prefs", deviceId));
    }

    public static int setLayoutError(int errorCount) {
        return layoutError = errorCount;
    }

    /**
     * Always returns false, the new value of animationPlaying.
     */
    public static boolean clearAnimationPlaying(ARDroneSurface self) {
        self.animationPlaying = false;
        return false;
    }

    public static boolean isAnimationPlaying(ARDroneSurface self) {
        return self.animationPlaying;
    }

    public static boolean isAnimationEnabled(ARDroneSurface self) {
        // Re-reads the stored feature flag each time instead of returning a cached value.
        return self.refreshAnimationEnabled();
    }

    public static int getFlightAnimation(int animation, int step) {
        return nativeFlightAnimation(animation, step);
    }

    /**
     * Loads the active profile index (-1 when absent) and rebuilds profileNames, defaulting
     * missing names to "Profile" + index. Any failure is only logged and leaves earlier state in
     * place.
     */
    public static void loadProfiles(ARDroneSurface self) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (prefs != null) {
                self.activeProfile = prefs.getInt(appContext.getString(R.string.CurrentProfileName), -1);
                self.profileCount = prefs.getInt(appContext.getString(R.string.NumProfilesName), 0);
                profileNames = new ArrayList<String>();
                for (int i = 0; i < self.profileCount; i += 1) {
                    profileNames.add(prefs.getString(appContext.getString(R.string.ProfileName) + i, "Profile" + i));
                }
                if (self.activeProfile >= 0 && self.activeProfile < profileNames.size()) {
                    appContext.getString(R.string.CurrentDisplayProfile);
                    profileNames.get(self.activeProfile);
                    return;
                }
                appContext.getString(R.string.CurrentDisplayProfile);
                appContext.getString(R.string.DefaultProfile);
            }
        } catch (Exception ex) {
            Log.e("ARDrone GameSurf", "Failed to setup profiles");
        }
    }

    private static native void nativeRefreshActive(boolean active, boolean pitchRollActive);

    static native void nativeCommand(int command, int value, int mode);

    static native void nativeCyclicJoystickEvent(int source, float pitch, float roll, boolean absolute, int heading);

    static native void nativeTakeOffHeading(int psi, boolean relative);

    static native void nativeDroneFinished(boolean finished);

    static native void nativeCollectiveJoystickEvent(int source, float height, float yaw);

    public static native void nativeSetRssi(int rssi);

    static native void nativeNavData(int batteryPercentage, int altitude, int vx, int vy, int fps);

    private static native void nativeSetAvRecFPS(int fps, int alpha);

    static native void nativeScreenShot();

    public ARDroneSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // appContext is static, so the most recently constructed surface's context is what every
        // static method uses.
        appContext = context;
        self = this;
        initViews();
    }

    public ARDroneSurface(Context context) {
        super(context);
        appContext = context;
        self = this;
        initViews();
    }

    /**
     * Maps stick values in -1..1 to the thumb centre, with positive vertical moving up, then keeps
     * the thumb inside the stick background. Example: a 200 px square at the origin with a 60 px
     * thumb and vertical 1 puts the centre at y 0 and top at -30, which the last check raises to
     * 0. Sprite 1 is the right thumb, 3 the left.
     */
    public void updateCollectiveThumb(float vertical, float horizontal) {
        int spriteIndex = 1;
        if (leftHanded) {
            spriteIndex = 3;
        }
        float centreX = collectiveBounds.width() * horizontal / 2.0F + collectiveBounds.centerX();
        float centreY = -vertical * collectiveBounds.height() / 2.0F + collectiveBounds.centerY();
        int left = (int) centreX - collectiveThumb.width() / 2;
        int top = (int) centreY - collectiveThumb.height() / 2;
        int bottom = top + collectiveThumb.height();
        int right = left + collectiveThumb.width();
        if (left < collectiveBounds.left) {
            left = collectiveBounds.left;
            right = left + collectiveThumb.width();
        }
        if (left > collectiveBounds.right - collectiveThumb.width()) {
            left = collectiveBounds.right - collectiveThumb.width();
            right = left + collectiveThumb.width();
        }
        if (bottom > collectiveBounds.bottom) {
            top = collectiveBounds.bottom - collectiveThumb.height();
            bottom = top + collectiveThumb.height();
        }
        // Same as testing top against bounds.top, because bottom is always top plus the thumb
        // height here.
        if (bottom < collectiveBounds.top + collectiveThumb.height()) {
            top = collectiveBounds.top;
            bottom = top + collectiveThumb.height();
        }
        collectiveThumb.set(left, top, right, bottom);
        sprites[spriteIndex].setBounds(collectiveThumb);
        postInvalidate();
    }

    /**
     * Mirror of updateCollectiveThumb for the pitch/roll thumb, with the sprite index swapped by
     * handedness.
     */
    public void updateCyclicThumb(float vertical, float horizontal) {
        int spriteIndex = 3;
        if (leftHanded) {
            spriteIndex = 1;
        }
        float centreX = cyclicBounds.width() * horizontal / 2.0F + cyclicBounds.centerX();
        float centreY = -vertical * cyclicBounds.height() / 2.0F + cyclicBounds.centerY();
        int left = (int) centreX - cyclicThumb.width() / 2;
        int top = (int) centreY - cyclicThumb.height() / 2;
        int bottom = top + cyclicThumb.height();
        int right = left + cyclicThumb.width();
        if (left < cyclicBounds.left) {
            left = cyclicBounds.left;
            right = left + cyclicThumb.width();
        }
        if (left > cyclicBounds.right - cyclicThumb.width()) {
            left = cyclicBounds.right - cyclicThumb.width();
            right = left + cyclicThumb.width();
        }
        if (bottom > cyclicBounds.bottom) {
            top = cyclicBounds.bottom - cyclicThumb.height();
            bottom = top + cyclicThumb.height();
        }
        if (bottom < cyclicBounds.top + cyclicThumb.height()) {
            top = cyclicBounds.top;
            bottom = top + cyclicThumb.height();
        }
        cyclicThumb.set(left, top, right, bottom);
        sprites[spriteIndex].setBounds(cyclicThumb);
        postInvalidate();
    }

    /**
     * The peer is told first. activeControls counts held sticks, but once hover has started only
     * hover-control starts add to it. pitchRollActive is a flag, not a counter, so any pitch/roll
     * start sets it to 1.
     */
    final void onControlStart(Boolean pitchRoll, Boolean hoverControl) {
        sendCoPilotControlActive(pitchRoll, hoverControl);
        if (hoverStarted && hoverControl || !hoverStarted) {
            activeControls++;
        }
        if (pitchRoll) {
            pitchRollActive = 1;
        }
        Log.d("ARDrone GameSurf", "Controls Active, active: " + activeControls + " pitchRoll: " + pitchRollActive);
        nativeRefreshActive(activeControls > 0, pitchRollActive > 0);
    }

    /**
     * Unlike onControlEnd this zeroes the counter, so sticks still held stop counting as active
     * until pressed again.
     */
    private void endAutonomousControls(Boolean pitchRoll) {
        activeControls = 0;
        if (pitchRoll) {
            pitchRollActive = 0;
        } else if (pitchRollActive > 0) {
            Log.d("ARDrone GameSurf", "Keeping pitch roll active due to No Hover override");
        }
        Log.d("ARDrone GameSurf", "Autonomous Controls End, active: " + activeControls + " pitchRoll: " + pitchRollActive);
        nativeRefreshActive(activeControls > 0, pitchRollActive > 0);
    }

    /**
     * The counter never goes below zero, so an extra release cannot make a later press read as
     * inactive. A climb/yaw release leaves the pitch/roll flag set.
     */
    final void onControlEnd(Boolean pitchRoll) {
        sendCoPilotControlEnded(pitchRoll);
        activeControls--;
        if (activeControls < 0) {
            activeControls = 0;
        }
        if (pitchRoll) {
            pitchRollActive = 0;
        } else if (pitchRollActive > 0) {
            Log.d("ARDrone GameSurf", "Keeping pitch roll active due to No Hover override");
        }
        Log.d("ARDrone GameSurf", "Controls End, active: " + activeControls + " pitchRoll: " + pitchRollActive);
        nativeRefreshActive(activeControls > 0, pitchRollActive > 0);
    }

    /**
     * Only checked before flight with a map and a fix. A missing "hdop" extra counts as 15, the
     * limit, so it passes. Example: hdop 20 shows WaitingForGPS and returns false.
     */
    private Boolean checkGpsReady() {
        if (!wasFlying && mapProvider != null && Map.getCurrentLocation() != null) {
            Location location = Map.getCurrentLocation();
            float hdop = 15.0F;
            Bundle extras;
            if ((extras = location.getExtras()) != null && extras.containsKey("hdop")) {
                hdop = (float) extras.getDouble("hdop");
            }
            Log.d("ARDrone GameSurf", "Take-off pressed. GPS hdop " + hdop);
            if (hdop > 15.0F) {
                try {
                    Toast.makeText(appContext, appContext.getString(R.string.WaitingForGPS), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
            return hdop <= 15.0F;
        }
        return true;
    }

    /**
     * A second press within 10 s is ignored. Then the checks run in order: trial, readiness,
     * co-pilot routing, GPS, and finally command 1. A refused trial with a verified licence shows
     * a toast and sends message 107. takeoffPending stays set until flying changes or onDraw
     * clears it after 10 s.
     */
    final void takeOff() {
        if (takeoffPending) {
            long currentTimeMillis;
            if ((currentTimeMillis = System.currentTimeMillis()) - takeoffTime < 10000L) {
                Log.d("ARDrone GameSurf", "Take-off pressed already");
                return;
            }
            Log.d("ARDrone GameSurf", "Take-off pressed timeout after " + (currentTimeMillis - takeoffTime) / 1000L);
        }
        takeoffPending = true;
        takeoffTime = System.currentTimeMillis();
        if (checkTrial()) {
            if (!checkDonationState()) {
                Log.d("ARDrone GameSurf", "Take-off pressed but waiting for initial NavData");
                return;
            }
            if (coPilotControl) {
                sendCoPilotTakeOff();
                return;
            }
            if (checkGpsReady()) {
                nativeCommand(1, 0, recordingMode);
                return;
            }
        } else if (licenseVerified) {
            try {
                Toast.makeText(appContext, appContext.getString(R.string.DonationRequired), 1).show();
            } catch (Exception e) {
            }
            controlHandler.sendMessage(Message.obtain(null, 107, 0, 0));
        }
    }

    /**
     * Command 2, or a peer reset in co-pilot mode. haltPending lights the button until an
     * emergency change or 1 s in onDraw clears it.
     */
    final void haltReset() {
        haltPending = true;
        haltTime = System.currentTimeMillis();
        if (!coPilotControl) {
            nativeCommand(2, 0, recordingMode);
            return;
        }
        sendCoPilotReset();
    }

    /**
     * The native combat event and flash always happen, but the peer message, sound and strike task
     * only when an enemy is seen. The strike delay is enemyDist[0] * (int)(combatLevel / 10 * 5)
     * ms. Example: level 5 gives factor 2, so distance 400 waits 800 ms; level 1 gives factor 0
     * and strikes at once.
     */
    final void launchMissile() {
        missileLaunchFlash = true;
        missileLaunchTime = System.currentTimeMillis();
        nativeDroneCombatEvent(56324);
        try {
            if (enemyCount > 0) {
                // Peer message format used throughout: event code, sequence, then any payload,
                // marshalled under "MSG_SEND" in a what 5 message. A null messenger or failed send
                // ends the co-pilot link.
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56324);
                parcel.writeLong(parcelSequence);
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
                if (audioAlertEnabled) {
                    SoundManagerHelper.play(5);
                }
                MissileStrikeTask strikeTask = new MissileStrikeTask(this);
                missileDelay = enemyDist[0];
                missileArmed = false;
                missileHandler.postDelayed(strikeTask, enemyDist[0] * (int) (combatLevel / 10.0F * 5.0F));
            }
        } catch (Exception e) {
            Log.e("ARDrone GameSurf", "BT Launch stream error ", e);
            setCoPilotActive(false);
        }
    }

    /**
     * Unlike a missile, chaff is sent to the peer whether or not an enemy is visible.
     */
    final void launchChaff() {
        chaffFlash = true;
        chaffTime = System.currentTimeMillis();
        nativeDroneCombatEvent(56325);
        try {
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(56325);
            parcel.writeLong(parcelSequence);
            Bundle bundle = new Bundle();
            Message message = new Message();
            message.what = 5;
            bundle.putByteArray("MSG_SEND", parcel.marshall());
            message.setData(bundle);
            message.replyTo = replyMessenger;
            serviceMessenger.send(message);
            if (audioAlertEnabled) {
                SoundManagerHelper.play(1);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "BT Chaff stream error " + e);
            setCoPilotActive(false);
        }
    }

    /**
     * QUEUE_ADD queues each message after any still playing instead of cutting it off.
     */
    final void speak(String text) {
        if (ttsEnabled && textToSpeech != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, "1");
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params);
            Log.d("ARDrone GameSurf", "TTS: " + text);
        }
    }

    /**
     * The busy flag drops calls that arrive while a copy is in progress. After copying it updates
     * tracking, then handles lock. Lock needs both messengers and enemy 0 inside the circle, and
     * sends 56323 once, at most every 5 s. Leaving the circle clears the lock.
     */
    private void EnemyDetectCallback() {
        try {
            if (!enemyCallbackBusy) {
                enemyCallbackBusy = true;
                enemyCount = mEnemies;
                for (int i = 0; i < enemyCount; i++) {
                    enemyXc[i] = mEnemies_xc[i];
                    enemyYc[i] = mEnemies_yc[i];
                    enemyWidths[i] = mEnemies_width[i];
                    enemyHeights[i] = mEnemies_height[i];
                    enemyDist[i] = mEnemies_dist[i];
                    enemyAngle[i] = mEnemies_angle[i];
                }
                // postInvalidate is used because, unlike invalidate, it may be called off the UI
                // thread.
                postInvalidate();
                enemyCallbackBusy = false;
                updateTracking();
                if (mEnemies == 0) {
                    targetLocked = false;
                    return;
                }
                int xc = enemyXc[0];
                int yc = enemyYc[0];
                int dist = enemyDist[0];
                if (serviceMessenger == null || replyMessenger == null) {
                    targetLocked = false;
                    return;
                }
                if (isInTarget(xc, yc)) {
                    if (!targetLocked) {
                        long uptimeMillis;
                        // Inside the 5 s window the lock is only retried by a later callback,
                        // while targetLocked stays false.
                        if ((uptimeMillis = SystemClock.uptimeMillis()) - lockTime > 5000L) {
                            lockTime = uptimeMillis;
                            targetLocked = true;
                            Log.d("ARDrone GameSurf",
                                    String.format("Lock xc: %d, yc: %d, dist: %d", xc,
                                            yc, dist));
                            try {
                                Parcel parcel = Parcel.obtain();
                                parcel.writeInt(56323);
                                parcel.writeLong(parcelSequence);
                                Bundle bundle = new Bundle();
                                Message message = new Message();
                                message.what = 5;
                                bundle.putByteArray("MSG_SEND", parcel.marshall());
                                message.setData(bundle);
                                message.replyTo = replyMessenger;
                                serviceMessenger.send(message);
                                return;
                            } catch (Exception e) {
                                Log.d("ARDrone GameSurf", "BT Lock stream error " + e);
                                setCoPilotActive(false);
                                return;
                            }
                        }
                        return;
                    }
                } else {
                    targetLocked = false;
                }
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "EXCEPTION: EnemyDetectCallback in Java " + e.getMessage());
        }
    }

    /**
     * Compares each telemetry value with its copy, acts on changes, and redraws only when
     * something visible changed. The busy flag, cleared in finally, drops overlapping calls. The
     * first call marks nav data finished, which checkDonationState needs before take-off.
     */
    public void NavCallback() {
        if (navCallbackBusy) return;
        navCallbackBusy = true;
        try {
            Boolean drawRequired = false;
            updateTracking();
            if (mNavFlying != wasFlying) {
                wasFlying = mNavFlying;
                takeoffPending = false;
                drawRequired = true;
                Log.d("ARDrone GameSurf", "FlyingState " + wasFlying);
                if (mNavFlying) {
                    if ((notifyMask & 4) != 0) speak(appContext.getString(R.string.Flying));
                    // Captures the take-off yaw and reference heading that sendCyclic rotates
                    // against. The relative flag is true only in heading mode 3, where the frame
                    // is neither drone-relative nor heading-locked.
                    takeOffPsi = mNavPsi;
                    headingRef = targetHeading;
                    nativeTakeOffHeading(takeOffPsi, !headingLock && !droneRelative);
                    flightStartTime = System.currentTimeMillis();
                    if (autoRecord && !wasRecording) {
                        // Command 9 toggles recording, the same as the record button, so it runs
                        // only when the recording state needs changing.
                        nativeCommand(9, 0, recordingMode);
                        Log.d("ARDrone GameSurf", "Starting Auto Record");
                    }
                    trackHandler.removeCallbacks(randomDelayTask);
                    // nextInt(4000) + 1000 gives a delay from 1000 to 4999 ms.
                    int randomDelay = random.nextInt(4000) + 1000;
                    trackHandler.postDelayed(randomDelayTask, randomDelay);
                } else {
                    if (!mNavEmergency && ((notifyMask & 4) != 0))
                        speak(appContext.getString(R.string.Landing));
                    // A landing ends hover control so the active counter is released.
                    if (hoverStarted) {
                        hoverStarted = false;
                        onControlEnd(true);
                    }
                    stopTracking();
                    // Example: a 95 s flight adds 95 to the total shown by drawInfoBlock.
                    flightSecondsAccum = (int) ((System.currentTimeMillis() - flightStartTime) / 1000L) + flightSecondsAccum;
                    if (autoRecord && wasRecording) {
                        nativeCommand(9, 0, recordingMode);
                        Log.d("ARDrone GameSurf", "Stopping Auto Record");
                    }
                }
            }
            if (wasRecording != mNavRecording) {
                wasRecording = mNavRecording;
                drawRequired = true;
                if (wasRecording) {
                    if ((notifyMask & 0x10) != 0)
                        speak(appContext.getString(R.string.RecordingVideo) + mAvRecFPS + appContext.getString(R.string.FramesPerSec));
                } else {
                    if ((notifyMask & 0x10) != 0)
                        speak(appContext.getString(R.string.StoppedRecording));
                }
            }
            if (mNavEmergency != wasEmergency) {
                wasEmergency = mNavEmergency;
                haltPending = false;
                drawRequired = true;
                if (mNavEmergency) {
                    if (((notifyMask & 8) != 0))
                        speak(appContext.getString(R.string.EmergencyLanding));
                    if (hoverStarted) {
                        hoverStarted = false;
                        onControlEnd(true);
                    }
                }
            }
            if (lastBatteryLevel != mNavBatteryLevel) {
                lastBatteryLevel = mNavBatteryLevel;
                drawRequired = true;
            }
            if (lastAltitude != mNavAltitude) {
                lastAltitude = mNavAltitude;
                drawRequired = true;
            }
            if (lastVX != mNavVX || lastVY != mNavVY) {
                lastVX = mNavVX;
                lastVY = mNavVY;
                controlHandler.sendMessage(Message.obtain(null, 106, mNavVX, mNavVY));
            }
            // Message 4 goes out whenever psi differs from lastPsi, but lastPsi moves only on
            // whole-degree changes. Example: 45200 to 45900 sends message 4 each callback without
            // redrawing.
            if (lastPsi != mNavPsi) {
                controlHandler.sendMessage(Message.obtain(null, 4, mNavPsi, 0));
            }
            if (lastPsi / 1000 != mNavPsi / 1000) {
                lastPsi = mNavPsi;
                drawRequired = true;
            }
            if (lastFps != mNavFPS) {
                lastFps = mNavFPS;
                drawRequired = true;
            }
            if (lastLinkQual != mNavLinkQual) {
                lastLinkQual = mNavLinkQual;
                drawRequired = true;
            }
            if (lastBattAlert != mNavBattAlert) {
                lastBattAlert = mNavBattAlert;
                drawRequired = true;
                if (lastBattAlert != 0 && (notifyMask & 1) != 0) {
                    speak(appContext.getString(R.string.LowBattery));
                }
            }
            // One vibration and sound alert per alert episode; the flag resets only once the
            // battery alert and error bits are all clear.
            if (mNavBattAlert != 0 || mDroneError != 0) {
                drawRequired = true;
                if (!audioAlertSent) {
                    notifyDroneErrorState();
                    audioAlertSent = true;
                }
            } else {
                audioAlertSent = false;
            }

            drawRequired |= updateWifiStrength();

            if (drawRequired) {
                postInvalidate();
            }
            if (!navDataFinished) {
                Log.d("ARDrone GameSurf", "NavDataFinished");
                navDataFinished = true;
                nativeDroneFinished(true);
            }
            // Nav data goes to the peer from a new thread, at most once per 200 ms and only when
            // something visible changed.
            if (coPilotActive && drawRequired) {
                long curTime;
                if ((curTime = System.currentTimeMillis()) - navUpdateTime > 200L) {
                    navUpdateTime = curTime;
                    new Thread(new NavDataSendTask(this)).start();
                }
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "EXCEPTION: NavCallback in Java ", e);
        } finally {
            navCallbackBusy = false;
        }
    }

    // Set drone control heading
    public static void setTargetHeading(int heading) {
        targetHeading = heading;
    }

    /**
     * Joins the asset lines with no separators, so the XML must not depend on line breaks. A read
     * failure returns what was read so far, and parseLayout then usually rejects the header.
     */
    private String readLayoutXml() {
        String text = "";
        try {
            AssetManager am = getResources().getAssets();
            InputStreamReader inReader = new InputStreamReader(am.open("ARDroneLayout.xml"));
            BufferedReader buffer = new BufferedReader(inReader);
            String line;
            while ((line = buffer.readLine()) != null) text = text + line;
            buffer.close();
        } catch (Exception readErr) {
            Log.e("ARDrone GameSurf", readErr.getMessage());
        }
        return text;
    }

    /**
     * Draws the enabled lines from the top down, each textSize + 2 below the last. Bits: 1 ALT, 2
     * HDG, 8 FPS, 4 VEL, 0x10 USB time, 0x20 flight time. Origin 1 centres each line on
     * blockRect.left and origin 2 ends it there. Only the block called with updateTelemetry sends
     * the flight time to native code.
     */
    private void drawInfoBlock(Canvas canvas, float textSize, int flags, Rect blockRect, int origin, Boolean updateTelemetry) {
        try {
            String infoStr, usbStr;
            int xOffset = blockRect.left;
            float yPos = (blockRect.top + textSize + 2);
            Paint textClr = textPaint;
            textClr.setARGB(drawAlpha, 255, 255, 255);
            textClr.setTextSize(textSize);
            float altVal, velX, velY;
            if (imperialUnits) {
                int alt = (mNavAltitude == 0 && gpsAltitude != 0) ? gpsAltitude : mNavAltitude;
                // Altitude and speeds are treated as millimetres: divided by 1000 for metres or
                // multiplied by 0.0032808399 for feet. Example: 1500 shows "ALT: 1.5" in metres or
                // "ALT: 4.9" in feet.
                altVal = (alt * 0.0032808399F);
                velX = (mNavVX * 0.0032808399F);
                velY = (mNavVY * 0.0032808399F);
            } else {
                int alt = (mNavAltitude == 0 && gpsAltitude != 0) ? gpsAltitude : mNavAltitude;
                altVal = (alt / 1000f);
                velX = (mNavVX / 1000f);
                velY = (mNavVY / 1000f);
            }
            // Example: lastPsi 270500 with a 100-degree offset gives (270 + 100 + 360) % 360 = 10.
            int headingVal = (int) ((lastPsi / 1000 + headingOffsetDeg + 360.0) % 360.0);
            float speedVal = (FloatMath.sqrt(velX * velX + velY * velY));
            if ((flags & 1) != 0) {
                String altStr;
                String altPrefix = (mNavAltitude == 0 && gpsAltitude != 0) ? "GPS ALT: %s" : "ALT: %s";
                altStr = imperialUnits ? String.format(altPrefix, feetFormat.format(altVal)) : String.format(altPrefix, metricFormat.format(altVal));
                Rect alignBounds = textBoundsRect;
                textClr.getTextBounds(altStr, 0, (altStr).length(), alignBounds);
                int alignX;
                switch (origin) {
                    case 1:
                        alignX = (blockRect.left - alignBounds.width() / 2);
                        break;
                    case 2:
                        alignX = (blockRect.left - alignBounds.width());
                        break;
                    default:
                        alignX = (blockRect.left);
                        break;
                }
                drawLabel(1, canvas, alignX, yPos, textClr, altStr);
                yPos += textSize + 2;
            }
            if ((flags & 2) != 0) {
                infoStr = String.format("HDG: %3d", headingVal);
                Rect alignBounds = textBoundsRect;
                textClr.getTextBounds(infoStr, 0, (infoStr).length(), alignBounds);
                int alignX;
                switch (origin) {
                    case 1:
                        alignX = (blockRect.left - alignBounds.width() / 2);
                        break;
                    case 2:
                        alignX = (blockRect.left - alignBounds.width());
                        break;
                    default:
                        alignX = (blockRect.left);
                        break;
                }
                drawLabel(2, canvas, alignX, yPos, textClr, infoStr);
                yPos += textSize + 2;
            }
            if ((flags & 8) != 0) {
                infoStr = String.format("FPS: %3d", lastFps);
                Rect alignBounds = textBoundsRect;
                textClr.getTextBounds(infoStr, 0, (infoStr).length(), alignBounds);
                int alignX;
                switch (origin) {
                    case 1:
                        alignX = (blockRect.left - alignBounds.width() / 2);
                        break;
                    case 2:
                        alignX = (blockRect.left - alignBounds.width());
                        break;
                    default:
                        alignX = (blockRect.left);
                        break;
                }
                drawLabel(4, canvas, alignX, yPos, textClr, infoStr);
                yPos += textSize + 2;
            }
            if ((flags & 4) != 0) {
                infoStr = String.format("VEL: %s", speedFormat.format(speedVal));
                Rect alignBounds = textBoundsRect;
                textClr.getTextBounds(infoStr, 0, (infoStr).length(), alignBounds);
                int alignX;
                switch (origin) {
                    case 1:
                        alignX = (blockRect.left - alignBounds.width() / 2);
                        break;
                    case 2:
                        alignX = (blockRect.left - alignBounds.width());
                        break;
                    default:
                        alignX = (blockRect.left);
                        break;
                }
                drawLabel(3, canvas, alignX, yPos, textClr, infoStr);
                yPos += textSize + 2;
            }
            usbStr = "";
            Rect usbBounds = usbTextRect;
            Rect flightBounds = flightTextRect;
            if (mUsbRecording) {
                // Example: 3725 s remaining shows "USB: 1 h 2 m 5 s".
                int hours = mUsbTimeRemaining / 3600;
                int mins = (mUsbTimeRemaining / 60) % 60;
                int secs = mUsbTimeRemaining % 60;
                usbStr = String.format("USB: %d h %d m %d s", hours, mins, secs);
                textClr.getTextBounds(usbStr, 0, (usbStr).length(), usbBounds);
                // Rewrites the block rectangle to the measured text extent; the flight-time line
                // below rewrites it again.
                blockRect.right = (usbBounds.width() + blockRect.left + 4);
                blockRect.bottom = (usbBounds.height() << 1) + blockRect.top + 2;
            }
            long flightElapsed = 0;
            if (mNavFlying) flightElapsed = (System.currentTimeMillis() - flightStartTime) / 1000;
            // Minutes wrap at 60 and hours are not shown, so 3725 s of flight reads "T: 2 m 5 s".
            int mins = (flightSecondsAccum + (int) flightElapsed) / 60 % 60;
            int secs = (flightSecondsAccum + (int) flightElapsed) % 60;
            String timeStr = String.format("T: %d m %d s", mins, secs);
            textClr.getTextBounds(timeStr, 0, (timeStr).length(), flightBounds);
            blockRect.right = (flightBounds.width() + blockRect.left + 4);
            blockRect.bottom = (flightBounds.height() << 1) + blockRect.top + 2;
            if (updateTelemetry) nativeFlightTime(timeStr);
            int alignX;
            if ((flags & 0x10) != 0 && mUsbRecording) {
                switch (origin) {
                    case 1:
                        alignX = (blockRect.left - usbBounds.width() / 2);
                        break;
                    case 2:
                        alignX = (blockRect.left - usbBounds.width());
                        break;
                    default:
                        alignX = (blockRect.left);
                        break;
                }
                drawLabel(7, canvas, alignX, yPos, textClr, usbStr);
                yPos += textSize + 2;
            }
            if ((flags & 0x20) != 0) {
                switch (origin) {
                    case 1:
                        alignX = (blockRect.left - flightBounds.width() / 2);
                        break;
                    case 2:
                        alignX = (blockRect.left - flightBounds.width());
                        break;
                    default:
                        alignX = (blockRect.left);
                        break;
                }
                drawLabel(8, canvas, alignX, yPos, textClr, timeStr);
            }
        } catch (Exception blockErr) {
            Log.e("ARDrone GameSurf", "Info text block failed", blockErr);
        }
    }

    // ====== SCREEN LAYOUT & DRAW ======
    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing while disabled or while a layout parse is moving sprites; everything else
        // runs under the sprites lock shared with parseLayout.
        if (!drawEnabled || xmlParsing) return;
        synchronized (sprites) {
            if (layoutError != 0) {
                try {
                    if (layoutError == -1)
                        Toast.makeText(appContext, String.format(appContext.getString(R.string.LayoutVersionMismatch), "1.0"), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(appContext, String.format(appContext.getString(R.string.LayoutImportErrors), layoutError), Toast.LENGTH_LONG).show();
                } catch (Exception toastErr) {
                }
                layoutError = 0;
            }
            mainPaint.setAlpha(drawAlpha);
            long nowMs = System.currentTimeMillis();
            // Each highlight lasts 1 s after its press, the take-off wait 10 s.
            if ((nowMs - missileLaunchTime) > 1000L && missileLaunchFlash) missileLaunchFlash = false;
            if ((nowMs - chaffTime) > 1000L && chaffFlash) chaffFlash = false;
            if ((nowMs - playTime) > 1000L && playActive) playActive = false;
            if ((nowMs - nextActiveTime) > 1000L && nextActive) nextActive = false;
            if ((nowMs - screenshotTime) > 1000L && screenshotFlash) screenshotFlash = false;
            if ((nowMs - takeoffTime) > 10000L && takeoffPending) takeoffPending = false;
            if ((nowMs - haltTime) > 1000L && haltPending) haltPending = false;
            float density = getContext().getResources().getDisplayMetrics().density * textScale;
            // Text height follows the battery icon. Example: a 40 px battery at textScale 1.2
            // gives 48.5.
            float textSize = 0.5f + (batteryRect.height() * textScale);
            // With controls hidden every sprite is switched off except sprite 10 and, during a
            // battery alert, the blinking battery.
            if (controlsHidden) {
                for (int i = 0; i < 24; i += 1) {
                    sprites[i].setVisible(false);
                }
                for (int i = 0; i < 23; i += 1) {
                    overlaySprites[i].setVisible(false);
                }
                sprites[10].drawFrame(1);
                if (lastBattAlert != 0) {
                    long uptime;
                    if ((uptime = SystemClock.uptimeMillis()) - batteryBlinkTime > 500L) {
                        batteryBlinkTime = uptime;
                        batteryBlinkOn = !batteryBlinkOn;
                    }
                    if (batteryBlinkOn) {
                        sprites[6].drawFrame(mNavBatteryLevel);
                    }
                    // While flying, the alarm sound repeats at most every 4 s during a battery
                    // alert.
                    if (audioAlertEnabled && (uptime - lastAudioAlertTime) > 4000L && mNavFlying) {
                        lastAudioAlertTime = uptime;
                        SoundManagerHelper.stopAll();
                        SoundManagerHelper.play(4);
                    }
                }
            } else {
                sprites[10].setVisible(false);
                int leftSprite, rightSprite, leftLabel, rightLabel;
                if (leftHanded) {
                    leftSprite = 2;
                    rightSprite = 0;
                    leftLabel = 3;
                    rightLabel = 1;
                } else {
                    leftSprite = 0;
                    rightSprite = 2;
                    leftLabel = 1;
                    rightLabel = 3;
                }
                // Style 4 hides both sticks. Without a second joystick the pitch/roll background
                // is drawn only when hoverSpin is off, in which case neither it nor its label is
                // redrawn here.
                if (controlStyle != 4) {
                    sprites[leftSprite].drawFrame(altBackgroundOn ? 1 : 0);
                    sprites[leftLabel].drawFrame(0);
                    if (secondJoystickVisible) {
                        sprites[rightSprite].drawFrame(altBackgroundOn ? 1 : 0);
                        sprites[rightLabel].drawFrame(0);
                    } else if (hoverSpin) {
                        sprites[rightSprite].setVisible(false);
                        sprites[rightLabel].drawFrame(secondaryOn ? 1 : 0);
                    }
                } else {
                    sprites[leftSprite].setVisible(false);
                    sprites[leftLabel].setVisible(false);
                    sprites[rightSprite].setVisible(false);
                    sprites[rightLabel].setVisible(false);
                }
                if (exitVisible) {
                    sprites[11].drawFrame(0);
                } else {
                    sprites[11].setVisible(false);
                }
                if (profileSwitchVisible) {
                    sprites[15].drawFrame(0);
                } else {
                    sprites[15].setVisible(false);
                }
                if (wifiVisible) {
                    sprites[12].drawFrame(wifiSignalLevel);
                } else {
                    sprites[12].setVisible(false);
                }
                if (qualityVisible) {
                    sprites[13].drawFrame(lastLinkQual);
                } else {
                    sprites[13].setVisible(false);
                }
                if (showBatteryText) {
                    Paint batteryPaint = textPaint;
                    if (lastBattAlert == 0) {
                        batteryPaint.setARGB(drawAlpha, 255, 255, 255);
                    } else {
                        batteryPaint.setARGB(drawAlpha, 255, 0, 0);
                    }
                    batteryPaint.setTextSize(textSize);
                    batteryPaint.setTextScaleX(1.0f);
                    // Example: battery 7 formats to "  7%", trimmed to "7%", so alignment uses the
                    // real text width.
                    String trimmed = String.format("%3d%%", mNavBatteryLevel).trim();
                    Rect batteryBounds = textBoundsRect;
                    batteryPaint.getTextBounds(trimmed, 0, trimmed.length(), batteryBounds);
                    shadowPaint.setARGB(drawAlpha / 2, 0, 0, 0);
                    shadowPaint.setStyle(Paint.Style.FILL);
                    float batteryX = batteryTextRect.left - 2.0f;
                    // The BatteryText item's xOrigin shifts the text left by half or all of its
                    // width.
                    switch (layoutItems.get("BatteryText") != null ? layoutItems.get("BatteryText").xOrigin : 0) {
                        case 1:
                            batteryX -= batteryBounds.width() / 2;
                            break;
                        case 2:
                            batteryX -= batteryBounds.width();
                            break;
                        default:
                            break;
                    }
                    drawLabel(0, canvas, batteryX, batteryTextRect.top + textSize, batteryPaint, trimmed);
                }
                if (lastBattAlert != 0) {
                    long uptime;
                    if ((uptime = SystemClock.uptimeMillis()) - batteryBlinkTime > 500L) {
                        batteryBlinkTime = uptime;
                        batteryBlinkOn = !batteryBlinkOn;
                    }
                    if (batteryBlinkOn) {
                        sprites[6].drawFrame(mNavBatteryLevel);
                    } else {
                        sprites[6].setVisible(false);
                    }
                    if (audioAlertEnabled && (uptime - lastAudioAlertTime) > 4000L && mNavFlying) {
                        lastAudioAlertTime = uptime;
                        SoundManagerHelper.stopAll();
                        SoundManagerHelper.play(4);
                    }
                } else {
                    sprites[6].drawFrame(mNavBatteryLevel);
                }

                if (!coPilotControl) {
                    sprites[16].drawFrame(0);
                } else {
                    sprites[16].setVisible(false);
                }
                if (gpsEnabled && (displayMask & 0x80) != 0) {
                    sprites[17].drawFrame(0);
                } else {
                    sprites[17].setVisible(false);
                }
                if (checkDonationState()) {
                    // Frames: 0 on the ground, 2 flying, plus 1 while a take-off press is pending.
                    int takeoffFrame = wasFlying ? 2 : 0;
                    if (takeoffPending) takeoffFrame += 1;
                    sprites[5].drawFrame(takeoffFrame);
                } else {
                    sprites[5].setVisible(false);
                }
                // Frames: 0 in emergency, 2 otherwise, plus 1 while a halt press is pending.
                int haltFrame = wasEmergency ? 0 : 2;
                if (haltPending) haltFrame += 1;
                sprites[7].drawFrame(haltFrame);

                if (!coPilotControl) {
                    sprites[4].drawFrame(0);
                    sprites[8].drawFrame(wasRecording ? 1 : 0);
                    sprites[9].drawFrame(screenshotFlash ? 1 : 0);
                } else {
                    sprites[4].setVisible(false);
                    sprites[8].setVisible(false);
                    sprites[9].setVisible(false);
                }

                int block1Origin = 0;
                if (layoutItems.get("InfoBlock1Text") != null) {
                    block1Origin = layoutItems.get("InfoBlock1Text").xOrigin;
                }
                drawInfoBlock(canvas, textSize, infoMask, infoBlock1Rect, block1Origin, true);

                // Block 2 shows only bits set in infoMask2 and not in infoMask. Example: infoMask
                // 0x03 and infoMask2 0x07 leave 0x04, the VEL line alone.
                int block2Mask = (infoMask ^ 0xFFFF) & infoMask2 & 0xFFFF;
                int block2Origin = block1Origin;
                if (layoutItems.get("InfoBlock2Text") != null) {
                    block2Origin = layoutItems.get("InfoBlock2Text").xOrigin;
                }
                drawInfoBlock(canvas, textSize, block2Mask, infoBlock2Rect, block2Origin, false);

                // Bits in neither mask hide their label sprites, mapping each info bit to the
                // sprite index drawInfoBlock uses for it.
                int hideMask = (infoMask | infoMask2);
                hideMask = (hideMask ^ 0xFFFF) & 0xFFFF;
                if ((hideMask & 1) != 0) overlaySprites[1].setVisible(false);
                if ((hideMask & 2) != 0) overlaySprites[2].setVisible(false);
                if ((hideMask & 8) != 0) overlaySprites[4].setVisible(false);
                if ((hideMask & 4) != 0) overlaySprites[3].setVisible(false);
                if ((hideMask & 0x10) != 0) overlaySprites[7].setVisible(false);
                if ((hideMask & 0x20) != 0) overlaySprites[8].setVisible(false);
                if ((hideMask & 0x40) != 0) overlaySprites[5].setVisible(false);
                if ((hideMask & 0x80) != 0) overlaySprites[6].setVisible(false);
                if ((hideMask & 0x100) != 0) overlaySprites[18].setVisible(false);
                if ((hideMask & 0x200) != 0) overlaySprites[19].setVisible(false);
                if ((hideMask & 0x400) != 0) overlaySprites[20].setVisible(false);
                if ((hideMask & 0x800) != 0) overlaySprites[21].setVisible(false);
                if ((hideMask & 0x1000) != 0) overlaySprites[22].setVisible(false);

                // The animation buttons show only without any co-pilot session and with display
                // bit 0x100.
                if (animationEnabled && !coPilotControl && !coPilotActive && (displayMask & 0x100) != 0) {
                    int playFrame = animationPlaying ? 2 : 0;
                    if (playActive) playFrame += 1;
                    sprites[20].drawFrame(playFrame);
                    sprites[21].drawFrame(nextActive ? 1 : 0);
                } else {
                    sprites[20].setVisible(false);
                    sprites[21].setVisible(false);
                }
            }

            // Error lines blink every 500 ms, one line per set bit of mDroneError, from bit 1
            // (emergency landing) to bit 128 (ADC problem), each using its own overlay sprite
            // 9..16.
            if (mDroneError != 0) {
                long uptime;
                if ((uptime = SystemClock.uptimeMillis()) - errorBlinkTime > 500L) {
                    errorBlinkTime = uptime;
                    errorBlinkOn = !errorBlinkOn;
                }
                if (errorBlinkOn) {
                    float errorY = emergencyTextRect.top;
                    // Lines are spaced by the text height plus 10 density-scaled pixels.
                    float lineSpacing = textSize + (10.0f * density + 0.5f);
                    textPaint.setARGB(drawAlpha, 255, 0, 0);
                    textPaint.setTextSize(textSize);
                    int errorOrigin = 0;
                    LayoutItem item = layoutItems.get("EmergencyText");
                    if (item != null) errorOrigin = item.xOrigin;
                    String errorMsg;
                    Rect bounds;
                    if ((mDroneError & 1) != 0) {
                        errorMsg = appContext.getString(R.string.EmergencyLanding);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(9, canvas, drawX, errorY, textPaint, errorMsg);
                        errorY += lineSpacing;
                    } else {
                        overlaySprites[9].setVisible(false);
                    }
                    if ((mDroneError & 2) != 0) {
                        errorMsg = appContext.getString(R.string.RotorCutout);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(10, canvas, drawX, errorY, textPaint, errorMsg);
                        errorY += lineSpacing;
                    } else {
                        overlaySprites[10].setVisible(false);
                    }
                    if ((mDroneError & 4) != 0) {
                        errorMsg = appContext.getString(R.string.UserEmergency);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(11, canvas, drawX, errorY, textPaint, errorMsg);
                        errorY += lineSpacing;
                    } else {
                        overlaySprites[11].setVisible(false);
                    }
                    if ((mDroneError & 8) != 0) {
                        errorMsg = appContext.getString(R.string.MotorProblem);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(12, canvas, drawX, errorY, textPaint, errorMsg);
                        errorY += lineSpacing;
                    } else {
                        overlaySprites[12].setVisible(false);
                    }
                    if ((mDroneError & 16) != 0) {
                        errorMsg = appContext.getString(R.string.LowBattery);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(13, canvas, drawX, errorY, textPaint, errorMsg);
                        errorY += lineSpacing;
                    } else {
                        overlaySprites[13].setVisible(false);
                    }
                    if ((mDroneError & 32) != 0) {
                        errorMsg = appContext.getString(R.string.UltrasoundProblem);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(14, canvas, drawX, errorY, textPaint, errorMsg);
                        errorY += lineSpacing;
                    } else {
                        overlaySprites[14].setVisible(false);
                    }
                    if ((mDroneError & 64) != 0) {
                        errorMsg = appContext.getString(R.string.AngleLimit);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(15, canvas, drawX, errorY, textPaint, errorMsg);
                        errorY += lineSpacing;
                    } else {
                        overlaySprites[15].setVisible(false);
                    }
                    if ((mDroneError & 128) != 0) {
                        errorMsg = appContext.getString(R.string.ADCProblem);
                        bounds = textBoundsRect;
                        textPaint.getTextBounds(errorMsg, 0, errorMsg.length(), bounds);
                        int drawX;
                        switch (errorOrigin) {
                            case 1:
                                drawX = emergencyTextRect.left - bounds.width() / 2;
                                break;
                            case 2:
                                drawX = emergencyTextRect.left - bounds.width();
                                break;
                            default:
                                drawX = emergencyTextRect.left;
                                break;
                        }
                        drawLabel(16, canvas, drawX, errorY, textPaint, errorMsg);
                    } else {
                        overlaySprites[16].setVisible(false);
                    }
                } else {
                    overlaySprites[9].setVisible(false);
                    overlaySprites[10].setVisible(false);
                    overlaySprites[11].setVisible(false);
                    overlaySprites[12].setVisible(false);
                    overlaySprites[13].setVisible(false);
                    overlaySprites[14].setVisible(false);
                    overlaySprites[15].setVisible(false);
                    overlaySprites[16].setVisible(false);
                }
            } else {
                overlaySprites[9].setVisible(false);
                overlaySprites[10].setVisible(false);
                overlaySprites[11].setVisible(false);
                overlaySprites[12].setVisible(false);
                overlaySprites[13].setVisible(false);
                overlaySprites[14].setVisible(false);
                overlaySprites[15].setVisible(false);
                overlaySprites[16].setVisible(false);
            }

            // The combat sight shows only on the device that is not steering a peer, while the
            // link is active and combat mode is on. Its radius is the one isInTarget uses, turning
            // red when enemy 0 is inside.
            if (coPilotActive && !coPilotControl && combatMode > 0) {
                float hudY = emergencyTextRect.top + textSize + (10.0f * density + 0.5f);
                Paint targetingPaint = circlePaint;
                Paint hudTextPaint = textPaint;
                hudTextPaint.setTextSize(textSize);
                float targetRadius = screenWidth * (combatLevel * -1.1818f + 21.8181f) / 100f;
                hudTextPaint.setARGB(drawAlpha, 255, 255, 255);
                if (enemyCount > 0 && isInTarget(enemyXc[0], enemyYc[0])) {
                    targetingPaint.setARGB(drawAlpha, 255, 0, 0); // Lock on
                } else {
                    targetingPaint.setARGB(drawAlpha, 0, 255, 0); // No lock
                }
                canvas.drawCircle(screenWidth / 2.0f, screenHeight / 2.0f, targetRadius, targetingPaint);
                String killMsg = String.format(appContext.getString(R.string.DroneCombatKills), droneKills) + " : "
                        + String.format(appContext.getString(R.string.DroneCombatShields), shieldsLeft);
                Rect killBounds = textBoundsRect;
                hudTextPaint.getTextBounds(killMsg, 0, killMsg.length(), killBounds);
                // The kill and shield line is always centred on the emergency text anchor,
                // whatever its origin setting.
                float killX = emergencyTextRect.left - killBounds.width() / 2;
                float killY = hudY + (5.0f + textSize);
                drawLabel(17, canvas, killX, killY, hudTextPaint, killMsg);
                sprites[18].drawFrame(missileLaunchFlash ? 1 : 0);
                sprites[19].drawFrame(chaffFlash ? 1 : 0);
            } else {
                overlaySprites[17].setVisible(false);
                sprites[18].setVisible(false);
                sprites[19].setVisible(false);
            }

            if (enemyCount > 0) {
                Paint radarPnt = radarPaint;
                long radarTime;
                if ((radarTime = SystemClock.uptimeMillis()) - radarFrameTime > 500L) {
                    radarFrameTime = radarTime;
                    // Box colour steps through grey levels 64, 100, 192, 255 and then black, one
                    // step per 500 ms.
                    radarFrame = (radarFrame + 1) % 5;
                }
                radarPnt.setStyle(Paint.Style.STROKE);
                radarPnt.setStrokeWidth(2.0f);
                for (int idx = 0; idx < enemyCount; ++idx) {
                    switch (radarFrame) {
                        case 0:
                            radarPnt.setARGB(drawAlpha, 64, 64, 64);
                            break;
                        case 1:
                            radarPnt.setARGB(drawAlpha, 100, 100, 100);
                            break;
                        case 2:
                            radarPnt.setARGB(drawAlpha, 192, 192, 192);
                            break;
                        case 3:
                            radarPnt.setARGB(drawAlpha, 255, 255, 255);
                            break;
                        case 4:
                            radarPnt.setARGB(drawAlpha, 0, 0, 0);
                            break;
                    }
                    float cx = (enemyXc[idx] / 1000f) * screenWidth;
                    float cy = (enemyYc[idx] / 1000f) * screenHeight;
                    // Box size shrinks with distance. Example: distance 250 gives (500 / 250) * 16
                    // = 32 px.
                    float boxSize = (500f / enemyDist[idx]) * 16f;
                    radarRect.set((int) (cx - boxSize / 2f), (int) (cy - boxSize / 2f),
                            (int) (cx + boxSize / 2f), (int) (cy + boxSize / 2f));
                    Rect r = radarRect;
                    // Enemies outside the target circle get an X across their box.
                    if (!isInTarget(enemyXc[idx], enemyYc[idx])) {
                        canvas.drawLine(r.left, r.top, r.right, r.bottom, radarPnt);
                        canvas.drawLine(r.right, r.top, r.left, r.bottom, radarPnt);
                    }
                    canvas.drawLine(r.left, r.top, r.right, r.top, radarPnt);
                    canvas.drawLine(r.right, r.top, r.right, r.bottom, radarPnt);
                    canvas.drawLine(r.right, r.bottom, r.left, r.bottom, radarPnt);
                    canvas.drawLine(r.left, r.bottom, r.left, r.top, radarPnt);
                }
            }
        } // end synchronized(sprites)
    } // end onDraw

    /**
     * Text bounds are relative to the baseline point, so adding x and y places them on screen.
     * They grow by 2 px left and top and 4 px right and bottom for the shadow panel. Example:
     * bounds (0,-30,100,5) at (10,50) become (8,18,114,59).
     */
    private void drawLabel(int spriteIndex, Canvas canvas, float x, float y, Paint paint, String text) {
        Rect bounds = textBoundsRect;
        paint.getTextBounds(text, 0, text.length(), bounds);
        shadowPaint.setARGB(drawAlpha / 2, 0, 0, 0);
        shadowPaint.setStyle(Paint.Style.FILL);
        bounds.left = (int) (bounds.left + (x - 2.0f));
        bounds.top = (int) (bounds.top + (y - 2.0f));
        bounds.right = (int) (bounds.right + (4.0f + x));
        bounds.bottom = (int) (bounds.bottom + (4.0f + y));
        overlaySprites[spriteIndex].drawText(text, bounds, paint, shadowPaint, canvas);
    }

    /**
     * The pattern lists off and on durations in milliseconds starting with a 0 ms delay, and -1
     * plays it once. Recording the alert time makes onDraw wait 4 s before sounding the battery
     * alarm again.
     */
    final void notifyDroneErrorState() {
        long[] errorPattern = {0, 100, 100, 100, 100, 100, 250, 250, 100, 250,
                100, 250, 250, 100, 100, 100, 100, 100, 500};
        if (vibrateEnabled)
            vibrator.vibrate(errorPattern, -1);
        if (audioAlertEnabled) {
            try {
                lastAudioAlertTime = SystemClock.uptimeMillis();
                SoundManagerHelper.stopAll();
                SoundManagerHelper.play(4);
            } catch (Exception alertErr) {
                Log.d("ARDrone GameSurf", "NotifyDroneErrorState: Audio alert failed");
            }
        }
    }

    /**
     * Pitch and roll are tilt away from the captured base divided by the range, in the units of
     * the reading. Example: range 20 and tilt 10 past the base gives 0.5. Nothing is sent unless
     * tilt control is active.
     */
    public void SensorChanged(float x, float y) {
        sensorX = x;
        sensorY = y;
        float pitch = (y - sensorBaseY) / sensorRangeY;
        float roll = (sensorX - sensorBaseX) / sensorRangeX;
        if (tiltControlActive) {
            float pitchOut = sensorDeadZone(pitch, cyclicSensitivity / 100f, cyclicDeadZone / 100f);
            float rollOut = sensorDeadZone(roll, cyclicSensitivity / 100f, cyclicDeadZone / 100f);
            sendSensorCyclic(targetHeading, pitchOut, rollOut);
        }
    }

    static void captureSensorBase(Boolean reset) {
        // Only a true argument re-zeroes tilt at the current reading.
        if (reset) {
            sensorBaseY = sensorY;
            sensorBaseX = sensorX;
        }
    }

    // Applies dead zone and blends between a cubic and a cube-root response curve
    static float sensorDeadZone(float val, float curve, float deadZone) {
        // Clamps to -1..1, removes the dead zone, and stretches the rest back to full range.
        if (val > 1.0f) val = 1.0f;
        else if (val < -1.0f) val = -1.0f;
        if (((Math.abs(val)) < deadZone)) {
            val = 0.0f;
        } else if (val < 0.0f) {
            val = val + deadZone;
        } else {
            val = val - deadZone;
        }
        val *= 1.0f / (1.0f - deadZone);
        // Curve 0.5 is linear. Example: val 0.6 with dead zone 0.2 gives 0.4 / 0.8 = 0.5. Curve
        // 0.25 gives 0.5 * 0.5 + 0.5 * 0.125 = 0.3125, softer near centre. Curve 1.0 gives the
        // cube root, about 0.794.
        if (((curve <= 0.5))) {
            val = (float) ((curve / 0.5) * val + (0.5 - curve) / 0.5 * Math.pow(val, 3.0));
        } else {
            double cubeRoot = Math.pow(Math.abs(val), 1.0 / 3);
            if (val < 0) cubeRoot = -cubeRoot;
            val = (float) ((1.0 - (curve - 0.5) / 0.5) * val + (curve - 0.5) / 0.5 * cubeRoot);
        }
        return val;
    }

    /**
     * Holding keeps the distance of enemy 0 if one is visible. Otherwise it waits and takes the
     * first distance updateTracking sees, using 500 until then.
     */
    final void startTracking(boolean holdAtDistance) {
        trackingStarted = true;
        if (holdAtDistance) {
            holdDistance = true;
            if (enemyCount > 0) {
                holdDist = enemyDist[0];
                waitingForDistance = false;
                Log.d("ARDrone GameSurf", "Tracking Control Started - holding " + holdDist);
                return;
            }
            holdDist = 500;
            waitingForDistance = true;
            Log.d("ARDrone GameSurf", "Tracking Control Started - holding, but waiting for distance ");
            return;
        }
        Log.d("ARDrone GameSurf", "Tracking Control Started ");
        holdDist = 500;
        holdDistance = false;
    }

    /**
     * Steers toward enemy 0 from normalised offsets. Example: xc 700 gives yaw 0.2, and yc 300
     * gives height +0.2, climbing toward a target above centre. Distance 600 against a hold of 500
     * gives pitch 0.2. Offsets within 0.02 count as zero. With no enemy the controls are zeroed
     * and released, but tracking stays armed and resumes when one reappears.
     */
    private void updateTracking() {
        if (trackingRunning && trackingStarted) {
            if (enemyCount > 0) {
                if (waitingForDistance) {
                    holdDist = enemyDist[0];
                    waitingForDistance = false;
                    Log.d("ARDrone GameSurf", "Tracking Control - holding " + holdDist);
                }
                float xOff = (enemyXc[0] - 500) / 1000.0F;
                float yOff = (enemyYc[0] - 500) / 1000.0F;
                float distOff = (enemyDist[0] - holdDist) / 500.0F;
                Log.d("ARDrone GameSurf",
                        "Tracking Control xc " + xOff + " yc " + yOff + " dist " + enemyDist[0] + " distOff " + distOff);
                AutonomousCollective(-yOff, xOff);
                if (holdDistance) {
                    if (Math.abs(distOff) > 0.02F) {
                        AutonomousPitchRoll(distOff, 0.0F);
                        return;
                    }
                    AutonomousPitchRoll(0.0F, 0.0F);
                }
                return;
            }
            AutonomousCollective(0.0F, 0.0F);
            AutonomousPitchRoll(0.0F, 0.0F);
            endAutonomousControls(true);
        }
    }

    /**
     * Does nothing unless tracking is running; otherwise it clears all tracking flags, releases
     * control, and sends message 104.
     */
    public final void stopTracking() {
        if (trackingRunning) {
            trackingRunning = false;
            trackingStep = 0;
            trackingStarted = false;
            holdDistance = false;
            Log.d("ARDrone GameSurf", "Tracking Control Ended ");
            endAutonomousControls(true);
            Log.d("ARDrone GameSurf", "Autonomous Control Ended ");
            controlHandler.sendMessage(Message.obtain(null, 104, 0, 0));
        }
    }

    /**
     * Both axes use collective sensitivity: scale = sensitivity * 2 / 100, so 50 passes values
     * unchanged. Source 1 marks autonomous input for native code.
     */
    public void AutonomousCollective(float height, float yaw) {
        float scale = collectiveSensitivity * 2.0F / 100.0F;
        float heightOut = height * scale;
        float yawOut = yaw * scale;
        updateCollectiveThumb(heightOut, yawOut);
        sendCoPilotCollective(heightOut, yawOut);
        nativeCollectiveJoystickEvent(1, heightOut, yawOut);
        Log.d("ARDrone GameSurf", "Autonomous collective: height " + height * scale + " yaw " + yaw * scale);
    }

    /**
     * Uses yaw sensitivity, unlike AutonomousCollective, with zero height.
     */
    public final void autonomousYaw(float yaw) {
        float scale = yawSensitivity * 2.0F / 100.0F;
        float yawOut = yaw * scale;
        updateCollectiveThumb(0.0F, yawOut);
        sendCoPilotCollective(0.0F, yawOut);
        nativeCollectiveJoystickEvent(1, 0.0F, yawOut);
        Log.d("ARDrone GameSurf", "Autonomous yaw " + yaw * scale);
    }

    /**
     * Any non-zero input forces both control values to 1, taking over from touch counting, while
     * all-zero input releases control.
     */
    public void AutonomousPitchRoll(float pitch, float roll) {
        if (pitch != 0.0F || roll != 0.0F) {
            activeControls = 1;
            pitchRollActive = 1;
            Log.d("ARDrone GameSurf", "Autonomous Controls Active, active: " + activeControls + " pitchRoll: " + pitchRollActive);
            nativeRefreshActive(activeControls > 0, pitchRollActive > 0);
        } else {
            endAutonomousControls(true);
        }
        float scale = cyclicSensitivity * 2.0F / 100.0F;
        nativeCyclicJoystickEvent(1, pitch * scale, roll * scale, false, targetHeading);
        Log.d("ARDrone GameSurf", "Autonomous pitch " + pitch * scale + " roll " + roll * scale);
    }

    // Joystick cyclic, rotated into the take-off frame unless drone-relative control is on
    final void sendCyclic(int source, float pitch, float roll) {
        // The thumb shows the unrotated stick input; only the values sent are rotated.
        updateCyclicThumb(pitch, roll);
        if (droneRelative) {
            nativeCyclicJoystickEvent(source, pitch, roll, false, targetHeading);
            sendCoPilotCyclic(targetHeading, pitch, roll, false);
            return;
        }
        // Angle = current yaw - take-off yaw, minus the target heading change under heading lock,
        // wrapped to 0..360. Example: yaw 90000 and take-off 30000 give 60 degrees, so full
        // forward stick becomes roll 0.866 and pitch 0.5.
        double angle = Math.toRadians((mNavPsi / 1000.0F - takeOffPsi / 1000.0F
                - (headingLock ? targetHeading - headingRef : 0.0F) + 360.0F) % 360.0F);
        float rotatedRoll = (float) (Math.cos(-angle) * roll - Math.sin(-angle) * pitch);
        float rotatedPitch = (float) (Math.sin(-angle) * roll + Math.cos(-angle) * pitch);
        if (headingLock) {
            // A V2 drone gets the raw values with the absolute flag and target heading instead of
            // a rotation done here.
            if (isDroneV2) {
                nativeCyclicJoystickEvent(source, pitch, roll, true, targetHeading);
                sendCoPilotCyclic(targetHeading, pitch, roll, true);
                return;
            }
            nativeCyclicJoystickEvent(source, rotatedPitch, rotatedRoll, false, targetHeading);
            sendCoPilotCyclic(targetHeading, rotatedPitch, rotatedRoll, false);
            return;
        }
        nativeCyclicJoystickEvent(source, rotatedPitch, rotatedRoll, false, targetHeading);
        sendCoPilotCyclic(targetHeading, rotatedPitch, rotatedRoll, false);
    }

    // Tilt sensor cyclic, rotated into the take-off frame unless drone-relative control is on
    final void sendSensorCyclic(int heading, float pitch, float roll) {
        if (droneRelative) {
            nativeSensorEvent(heading, pitch, roll, false);
            sendCoPilotCyclic(heading, roll, pitch, false);
            return;
        }
        // Same frame as sendCyclic, computed in radians without the 360 wrap, which the sine and
        // cosine do not need. Roll enters negated and is negated back when sent.
        float angle = (float) Math.toRadians(mNavPsi / 1000.0F)
                - (float) Math.toRadians(takeOffPsi / 1000.0F)
                - (headingLock ? (float) Math.toRadians(targetHeading - headingRef) : 0.0F);
        float rotatedPitch = (float) (Math.cos(-angle) * pitch - Math.sin(-angle) * -roll);
        float rotatedRoll = (float) (Math.sin(-angle) * pitch + Math.cos(-angle) * -roll);
        if (headingLock) {
            if (isDroneV2) {
                nativeSensorEvent(targetHeading, pitch, roll, true);
                sendCoPilotCyclic(targetHeading, roll, pitch, true);
                return;
            }
            nativeSensorEvent(targetHeading, rotatedPitch, -rotatedRoll, false);
            sendCoPilotCyclic(targetHeading, -rotatedRoll, rotatedPitch, false);
            return;
        }
        nativeSensorEvent(targetHeading, rotatedPitch, -rotatedRoll, false);
        sendCoPilotCyclic(targetHeading, -rotatedRoll, rotatedPitch, false);
    }

    // ====== TOUCH HANDLING ======
    // The joysticks drive the calls the gamepad sticks use; each button does what its gamepad key
    // does, or asks the flight screen through its message (Menu 101, Exit 102, Map 5).
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!drawEnabled || xmlParsing) {
            return true;
        }
        // Resolves which finger changed and its coordinates for this event.
        SingleMotionEvent event = new SingleMotionEvent(this, motionEvent);
        if (isDown(event)) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int pointerId = motionEvent.getPointerId(event.pointerIndex);
            // A new finger takes the left stick first, then the right, and only if that stick is
            // free, shown and under the finger; any other press goes to buttonPressed.
            if (leftPointerId < 0 && isJoystickShown(leftJoystickRect) && leftJoystickRect.contains(x, y)) {
                leftPointerId = pointerId;
                joystickPressed(leftJoystickRect, x, y);
            } else if (rightPointerId < 0 && isJoystickShown(rightJoystickRect) && rightJoystickRect.contains(x, y)) {
                rightPointerId = pointerId;
                joystickPressed(rightJoystickRect, x, y);
            } else {
                buttonPressed(x, y);
            }
        } else if (isUp(event)) {
            int pointerId = motionEvent.getPointerId(event.pointerIndex);
            // Only stick fingers act on release; buttons act on press.
            if (pointerId == leftPointerId) {
                leftPointerId = -1;
                joystickReleased(leftJoystickRect);
            } else if (pointerId == rightPointerId) {
                rightPointerId = -1;
                joystickReleased(rightJoystickRect);
            }
        } else if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            // findPointerIndex returns -1 for a finger no longer in the event, so the stick simply
            // gets no update.
            if (leftPointerId >= 0 && (leftPointerIndex = motionEvent.findPointerIndex(leftPointerId)) >= 0) {
                joystickMoved(leftJoystickRect, event.getX(leftPointerIndex), event.getY(leftPointerIndex));
            }
            if (rightPointerId >= 0 && (rightPointerIndex = motionEvent.findPointerIndex(rightPointerId)) >= 0) {
                joystickMoved(rightJoystickRect, event.getX(rightPointerIndex), event.getY(rightPointerIndex));
            }
        } else if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
            // A cancel releases both sticks so neither keeps sending input.
            if (leftPointerId >= 0) {
                leftPointerId = -1;
                joystickReleased(leftJoystickRect);
            }
            if (rightPointerId >= 0) {
                rightPointerId = -1;
                joystickReleased(rightJoystickRect);
            }
        }
        return true;
    }

    // The climb/yaw joystick is always shown, the pitch/roll one as the second joystick
    private boolean isJoystickShown(Rect bounds) {
        return controlStyle != 4 && (bounds == collectiveBounds || secondJoystickVisible);
    }

    private void joystickPressed(Rect bounds, float x, float y) {
        // pitchRoll is true for the cyclic stick; hoverControl is always true for touch.
        onControlStart(bounds == cyclicBounds, true);
        joystickMoved(bounds, x, y);
    }

    /**
     * Converts the touch to -1..1 from the stick centre, with up positive, then shapes it by dead
     * zone and curve. Example: a 200 px stick centred at y 100 touched at y 50 gives vertical 0.5.
     * With sensitivity 50 and dead zone 20 that becomes 0.375.
     */
    private void joystickMoved(Rect bounds, float x, float y) {
        // sensorDeadZone limits both to -1..1
        float vertical = (bounds.centerY() - y) / (bounds.height() / 2.0F);
        float horizontal = (x - bounds.centerX()) / (bounds.width() / 2.0F);
        if (bounds == cyclicBounds) {
            sendCyclic(0, sensorDeadZone(vertical, cyclicSensitivity / 100, cyclicDeadZone / 100),
                    sensorDeadZone(horizontal, cyclicSensitivity / 100, cyclicDeadZone / 100));
            return;
        }
        // Height and yaw have separate sensitivity and dead zone; height uses the collective pair.
        float height = sensorDeadZone(vertical, collectiveSensitivity / 100, collectiveDeadZone / 100);
        float yaw = sensorDeadZone(horizontal, yawSensitivity / 100, yawDeadZone / 100);
        updateCollectiveThumb(height, yaw);
        sendCoPilotCollective(height, yaw);
        nativeCollectiveJoystickEvent(0, height, yaw);
    }

    private void joystickReleased(Rect bounds) {
        // Moving to the centre gives 0 after the dead zone, so the drone receives zero input
        // before control ends.
        if (centerOnRelease) {
            joystickMoved(bounds, bounds.centerX(), bounds.centerY());
        }
        onControlEnd(bounds == cyclicBounds);
    }

    /**
     * The first rectangle containing the point wins, in this order. Hidden buttons have empty
     * rectangles and never match. Menu, exit, map and profile switch are sent to controlHandler as
     * 101, 102, 5 and 103.
     */
    private void buttonPressed(int x, int y) {
        if (takeoffRect.contains(x, y)) {
            takeOff();
        } else if (haltResetRect.contains(x, y)) {
            haltReset();
        } else if (!coPilotControl && menuRect.contains(x, y)) {
            controlHandler.sendMessage(Message.obtain(null, 101, 0, 0));
        } else if (exitVisible && exitRect.contains(x, y)) {
            controlHandler.sendMessage(Message.obtain(null, 102, 0, 0));
        } else if (gpsEnabled && mapRect.contains(x, y)) {
            controlHandler.sendMessage(Message.obtain(null, 5, 0, 0));
        } else if (profileSwitchVisible && profileSwitchRect.contains(x, y)) {
            Log.d("ARDrone GameSurf", "Profile Switch button pressed");
            controlHandler.sendMessage(Message.obtain(null, 103, 0, 0));
        } else if (!coPilotControl && cameraToggleRect.contains(x, y)) {
            nativeCommand(8, 0, recordingMode);
        } else if (!coPilotControl && recordRect.contains(x, y)) {
            nativeCommand(9, 0, recordingMode);
        } else if (!coPilotControl && screenshotRect.contains(x, y)) {
            screenshotTime = System.currentTimeMillis();
            screenshotFlash = true;
            nativeScreenShot();
            if (audioAlertEnabled) {
                SoundManagerHelper.play(6);
            }
        } else if (coPilotActive && !coPilotControl && combatMode > 0 && missileLaunchRect.contains(x, y)) {
            launchMissile();
        } else if (coPilotActive && !coPilotControl && combatMode > 0 && chaffRect.contains(x, y)) {
            launchChaff();
        } else if (animationEnabled && !coPilotControl && !coPilotActive && playAnimationRect.contains(x, y)) {
            toggleAnimation();
        } else if (animationEnabled && !coPilotControl && !coPilotActive && nextAnimationRect.contains(x, y)) {
            nextActive = true;
            nextActiveTime = System.currentTimeMillis();
            animationPlaying = false;
            selectNextAnimation();
        }
        postInvalidate();
    }

    // ====== KEY EVENT HANDLING ======
    public final boolean handleKeyUp(KeyEvent event) {
        // Key releases matter only for co-pilot forwarding.
        if (keyInputEnabled && coPilotControl) {
            sendCoPilotGamepad(false, event.getKeyCode());
        }
        return true;
    }

    /**
     * keyMap slots: 0 take-off, 1 halt, 2 profile switch, 3 record, 4 camera, 5 missile, 6 chaff,
     * 7 play, 8 next animation, 9 screenshot; -1 means unassigned. It must hold 10 entries. One
     * key can fire several actions, and halt runs before take-off.
     */
    public final boolean handleKeyDown(KeyEvent event, int[] keyMap) {
        if (keyInputEnabled) {
            if (coPilotControl) {
                sendCoPilotGamepad(true, event.getKeyCode());
            } else {
                if (event.getKeyCode() == keyMap[1] && keyMap[1] != -1) {
                    haltReset();
                }
                if (event.getKeyCode() == keyMap[0] && keyMap[0] != -1) {
                    takeOff();
                }
                if (event.getKeyCode() == keyMap[3] && keyMap[3] != -1) {
                    nativeCommand(9, 0, recordingMode);
                }
                if (event.getKeyCode() == keyMap[4] && keyMap[4] != -1) {
                    nativeCommand(8, 0, recordingMode);
                }
                if (event.getKeyCode() == keyMap[2] && keyMap[2] != -1) {
                    Log.d("ARDrone GameSurf", "Profile Switch button pressed");
                    controlHandler.sendMessage(Message.obtain(null, 103, 0, 0));
                }
                if (event.getKeyCode() == keyMap[5] && keyMap[5] != -1) {
                    launchMissile();
                }
                if (event.getKeyCode() == keyMap[6] && keyMap[6] != -1) {
                    launchChaff();
                }
                if (event.getKeyCode() == keyMap[7] && keyMap[7] != -1 && animationEnabled) {
                    toggleAnimation();
                }
                if (event.getKeyCode() == keyMap[8] && keyMap[8] != -1 && animationEnabled) {
                    nextActive = true;
                    nextActiveTime = System.currentTimeMillis();
                    animationPlaying = false;
                    selectNextAnimation();
                }
                if (event.getKeyCode() == keyMap[9] && keyMap[9] != -1) {
                    screenshotTime = System.currentTimeMillis();
                    screenshotFlash = true;
                    nativeScreenShot();
                    if (audioAlertEnabled) {
                        SoundManagerHelper.play(6);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Parcel: 56333, sequence, pitchRoll and hoverControl as 0/1, then copilotIntArray.
     */
    private void sendCoPilotControlActive(Boolean pitchRoll, Boolean hoverControl) {
        if (coPilotActive && coPilotControl) {
            try {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56333);
                parcel.writeLong(parcelSequence);
                parcel.writeInt(pitchRoll.booleanValue() ? 1 : 0);
                parcel.writeInt(hoverControl.booleanValue() ? 1 : 0);
                parcel.writeIntArray(copilotIntArray);
                Log.d("ARDrone GameSurf", "Sending CoPilot ControlActive");
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "CoPilotControlActive Error " + e);
                setCoPilotActive(false);
            }
        }
    }

    /**
     * Parcel: 56334, sequence, pitchRoll as 0/1.
     */
    private void sendCoPilotControlEnded(Boolean pitchRoll) {
        if (coPilotActive && coPilotControl) {
            try {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56334);
                parcel.writeLong(parcelSequence);
                parcel.writeInt(pitchRoll.booleanValue() ? 1 : 0);
                Log.d("ARDrone GameSurf", "Sending CoPilot ControlEnded");
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "CoPilotControlEnded Error " + e);
                setCoPilotActive(false);
            }
        }
    }

    /**
     * Skips a send only when it comes within 100 ms of the last one and pitch, roll and heading
     * all moved less than 0.25, 0.25 and 25. Example: 50 ms later pitch 0.1 to 0.3 is dropped, to
     * 0.4 is sent. Parcel: 56332, sequence, heading, pitch, roll, absolute.
     */
    private void sendCoPilotCyclic(int heading, float pitch, float roll, boolean absolute) {
        if (coPilotActive && coPilotControl) {
            long currentTimeMillis;
            if ((currentTimeMillis = System.currentTimeMillis()) - copilotCyclicTime < 100L
                    && Math.abs(pitch - copilotCyclicPitch) < 0.25F
                    && Math.abs(roll - copilotCyclicRoll) < 0.25F && Math.abs(heading - copilotCyclicHeading) < 25) {
                return;
            }
            copilotCyclicTime = currentTimeMillis;
            copilotCyclicPitch = pitch;
            copilotCyclicRoll = roll;
            copilotCyclicHeading = heading;
            try {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56332);
                parcel.writeLong(parcelSequence);
                parcel.writeInt(heading);
                parcel.writeFloat(pitch);
                parcel.writeFloat(roll);
                parcel.writeInt(absolute ? 1 : 0);
                Log.d("ARDrone GameSurf", "Sending CoPilot Cyclic");
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "SendCoPilotCyclic Error " + e);
                setCoPilotActive(false);
            }
        }
    }

    /**
     * Same throttle with height and yaw. Parcel: 56331, sequence, height, yaw.
     */
    final void sendCoPilotCollective(float height, float yaw) {
        if (coPilotActive && coPilotControl) {
            long currentTimeMillis;
            if ((currentTimeMillis = System.currentTimeMillis()) - copilotCollectiveTime < 100L
                    && Math.abs(height - copilotCollectiveHeight) < 0.25F
                    && Math.abs(yaw - copilotCollectiveYaw) < 0.25F) {
                return;
            }
            copilotCollectiveTime = currentTimeMillis;
            copilotCollectiveHeight = height;
            copilotCollectiveYaw = yaw;
            try {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56331);
                parcel.writeLong(parcelSequence);
                parcel.writeFloat(height);
                parcel.writeFloat(yaw);
                Log.d("ARDrone GameSurf", "Sending CoPilot Collective");
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "SendCoPilotCollective error " + e);
                setCoPilotActive(false);
            }
        }
    }

    /**
     * Parcel: 56336 and the sequence only.
     */
    private void sendCoPilotTakeOff() {
        if (coPilotActive && coPilotControl) {
            try {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56336);
                parcel.writeLong(parcelSequence);
                Log.d("ARDrone GameSurf", "Sending CoPilot TakeOff");
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "SendCoPilotTakeOff error " + e);
                setCoPilotActive(false);
            }
        }
    }

    /**
     * Parcel: 56337 and the sequence only.
     */
    private void sendCoPilotReset() {
        if (coPilotActive && coPilotControl) {
            try {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56337);
                parcel.writeLong(parcelSequence);
                Log.d("ARDrone GameSurf", "Sending CoPilot Reset");
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "SendCoPilotReset error " + e);
                setCoPilotActive(false);
            }
        }
    }

    /**
     * Parcel: 56338, sequence, 1 for press or 0 for release, key code.
     */
    private void sendCoPilotGamepad(boolean down, int keyCode) {
        if (coPilotActive && coPilotControl) {
            try {
                Parcel parcel = Parcel.obtain();
                parcel.writeInt(56338);
                parcel.writeLong(parcelSequence);
                parcel.writeInt(down ? 1 : 0);
                parcel.writeInt(keyCode);
                Log.d("ARDrone GameSurf", "Sending CoPilot Gamepad");
                Bundle bundle = new Bundle();
                Message message = new Message();
                message.what = 5;
                bundle.putByteArray("MSG_SEND", parcel.marshall());
                message.setData(bundle);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "SendCoPilotGamepad error " + e);
                setCoPilotActive(false);
            }
        }
    }

    /**
     * Codes match the toasts: 56323 lock, 56324 launch, 56325 chaff, 56326 hit, 56327 destroyed.
     * Where speech follows a toast it ends the case early.
     */
    final void notifyDroneCombatState(int event) {
        long[] launchPattern = {0L, 100L, 100L, 250L, 100L, 100L, 100L, 250L, 500L};
        long[] hitPattern = {0L, 100L, 100L, 100L, 100L, 100L, 100L, 100L, 250L, 100L, 100L, 100L, 100L, 100L, 100L,
                100L, 500L};
        long[] destroyedPattern = {0L, 100L, 100L, 100L, 100L, 100L, 250L, 250L, 100L, 250L, 100L, 250L, 250L, 100L,
                100L, 100L, 100L, 100L, 500L};
        switch (event) {
            case 56323:
                try {
                    Toast.makeText(appContext, appContext.getString(R.string.DroneCombatMissileLock), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                if (audioAlertEnabled) {
                    SoundManagerHelper.play(3);
                }
                if ((notifyMask & 0x20) != 0) {
                    speak(appContext.getString(R.string.DroneCombatMissileLock));
                    return;
                }
                break;
            case 56324:
                try {
                    Toast.makeText(appContext, appContext.getString(R.string.DroneCombatMissileLaunch), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                if (vibrateEnabled) {
                    vibrator.vibrate(launchPattern, -1);
                }
                if (audioAlertEnabled) {
                    SoundManagerHelper.stopAll();
                    SoundManagerHelper.play(4);
                }
                if ((notifyMask & 0x20) != 0) {
                    speak(appContext.getString(R.string.DroneCombatMissileLaunch));
                    return;
                }
                break;
            case 56325:
                try {
                    Toast.makeText(appContext, appContext.getString(R.string.DroneCombatChaff), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                if (audioAlertEnabled) {
                    SoundManagerHelper.play(1);
                }
                if ((notifyMask & 0x20) != 0) {
                    speak(appContext.getString(R.string.DroneCombatChaff));
                    return;
                }
                break;
            case 56326:
                try {
                    Toast.makeText(appContext, appContext.getString(R.string.DroneCombatMissileHit), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                if (vibrateEnabled) {
                    vibrator.vibrate(hitPattern, -1);
                }
                if (audioAlertEnabled) {
                    SoundManagerHelper.stopAll();
                    SoundManagerHelper.play(2);
                }
                if ((notifyMask & 0x20) != 0) {
                    speak(appContext.getString(R.string.DroneCombatMissileHit));
                }
                nativeDroneCombatEvent(event);
                // Each hit costs a shield. Example from 4: the third hit leaves 1, and the
                // shieldsLeft < 2 branch saves and halves all sensitivities, 50 to 25. The fourth
                // hit reaches 0, restores 50, resets shields to 5, notifies itself of destruction,
                // and sends 56327 to the peer.
                if (--shieldsLeft <= 0) {
                    shieldsLeft = 5;
                    cyclicSensitivity = savedCyclicSens;
                    collectiveSensitivity = savedCollectiveSens;
                    yawSensitivity = savedYawSens;
                    Log.d("ARDrone GameSurf", "NotifyDroneCombatState: Shields failed - Destroyed");
                    notifyDroneCombatState(56327);
                    try {
                        Parcel parcel = Parcel.obtain();
                        parcel.writeInt(56327);
                        parcel.writeLong(parcelSequence);
                        Bundle bundle = new Bundle();
                        Message message = new Message();
                        message.what = 5;
                        bundle.putByteArray("MSG_SEND", parcel.marshall());
                        message.setData(bundle);
                        message.replyTo = replyMessenger;
                        serviceMessenger.send(message);
                    } catch (Exception e) {
                        Log.d("ARDrone GameSurf", "BT Destroyed stream error " + e);
                        setCoPilotActive(false);
                    }
                    postInvalidate();
                    return;
                }
                if (shieldsLeft < 2) {
                    savedCyclicSens = cyclicSensitivity;
                    cyclicSensitivity /= 2.0F;
                    savedCollectiveSens = collectiveSensitivity;
                    savedYawSens = yawSensitivity;
                    collectiveSensitivity /= 2.0F;
                    yawSensitivity /= 2.0F;
                    Log.d("ARDrone GameSurf",
                            "Damage: reduced cyclic joystick sensitivity to " + cyclicSensitivity + " from " + savedCyclicSens
                                    + "and climb joystick sensitivity to " + collectiveSensitivity + " from " + savedCollectiveSens
                                    + "and yaw joystick sensitivity to " + yawSensitivity + " from " + savedYawSens);
                    return;
                }
                break;
            case 56327:
                try {
                    Toast.makeText(appContext, appContext.getString(R.string.DroneCombatDestroyed), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                if (vibrateEnabled) {
                    vibrator.vibrate(destroyedPattern, -1);
                }
                if (audioAlertEnabled) {
                    SoundManagerHelper.stopAll();
                    SoundManagerHelper.play(2);
                }
                if ((notifyMask & 0x20) != 0) {
                    speak(appContext.getString(R.string.DroneCombatDestroyed));
                }
                nativeDroneCombatEvent(event);
                break;
            default:
                break;
        }
    }

    public final void setCoPilotActive(boolean active) {
        if (coPilotActive != active) {
            // Combat wording is used when this device is not steering and combat mode is on;
            // otherwise co-pilot wording.
            String text = active
                    ? !coPilotControl && combatMode != 0 ? appContext.getString(R.string.DroneCombatActive) : appContext.getString(R.string.CoPilotActive)
                    : !coPilotControl && combatMode != 0 ? appContext.getString(R.string.DroneCombatTimeout)
                    : appContext.getString(R.string.CoPilotTimeout);
            try {
                Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            postInvalidate();
            if (active) {
                // the keep-alive runs from the co-pilot's first contact on, every 10 s
                uiHandler.removeCallbacks(keepAliveTask);
                uiHandler.post(keepAliveTask);
            }
        }
        // coPilotStartTime is refreshed on every call with true, even when the link was already
        // active.
        coPilotActive = active;
        if (active) {
            coPilotStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Animations are stored per profile: the active profile's preference file, or
     * "ARDroneFlight_default_profile", holds the index. An out-of-range index returns null and
     * shows no toast.
     */
    private AnimationRecord loadActiveAnimation() {
        animationIndex = (activeProfile >= 0 && activeProfile < profileCount
                ? appContext.getSharedPreferences(profileNames.get(activeProfile), Context.MODE_PRIVATE)
                : appContext.getSharedPreferences("ARDroneFlight_default_profile", Context.MODE_PRIVATE)).getInt("activeanimation", 0);
        List list = animationDb.listAnimations(activeProfile);
        if (animationIndex < list.size()) {
            AnimationRecord animation = (AnimationRecord) list.get(animationIndex);
            String text = String.format(appContext.getString(R.string.ActiveAnimation), animation.name);
            try {
                Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
            return animation;
        }
        return null;
    }

    /**
     * Steps forward and wraps to 0. commit writes synchronously, so the reload below reads the new
     * index.
     */
    final AnimationRecord selectNextAnimation() {
        List list = animationDb.listAnimations(activeProfile);
        int next;
        if ((next = animationIndex + 1) < list.size()) {
            animationIndex = next;
        } else {
            animationIndex = 0;
        }
        SharedPreferences.Editor editor = (activeProfile >= 0 && activeProfile < profileCount
                ? appContext.getSharedPreferences(profileNames.get(activeProfile), Context.MODE_PRIVATE)
                : appContext.getSharedPreferences("ARDroneFlight_default_profile", Context.MODE_PRIVATE)).edit();
        editor.putInt("activeanimation", animationIndex);
        editor.commit();
        return loadActiveAnimation();
    }

    /**
     * True only when the stored "fa" flag is set, no co-pilot session leaves this device as the
     * follower, and the animation database exists.
     */
    private boolean refreshAnimationEnabled() {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("ar_default_prefs", 0);
        ContentResolver contentResolver = appContext.getContentResolver();
        int poolValue = -lookupKeyBytes[91];
        String deviceId = Settings.Secure.getString(contentResolver, decodeString(poolValue, poolValue | 0xb, 139));
        animationEnabled = new ObfuscatedPreferences(sharedPreferences, new PreferenceCipher(prefsKeyBytes, "ar_default_prefs", deviceId))
                .getBoolean("fa", Boolean.valueOf(false))
                && (!coPilotActive || coPilotControl) && animationDb != null;
        return animationEnabled;
    }

    /**
     * A press while playing only clears animationPlaying. Otherwise it starts a playback thread,
     * passing null steps when there is no active animation or the feature is off.
     */
    final void toggleAnimation() {
        playActive = true;
        playTime = System.currentTimeMillis();
        if (animationPlaying) {
            animationPlaying = false;
            return;
        }
        animationPlaying = true;
        AnimationRecord animation = loadActiveAnimation();
        ArrayList steps = animation != null && animationPlaying && refreshAnimationEnabled() ? animationDb.listSteps(animation.id) : null;
        new Thread(new AnimationPlayTask(this, steps, animation)).start();
    }

    /**
     * Hue rotation, then saturation, then a multiplier on the alpha channel only.
     */
    public static ColorMatrixColorFilter createColorFilter(float alpha, float hue, float saturation) {
        ColorMatrix cm = new ColorMatrix();
        applyHueRotation(cm, hue);
        applySaturation(cm, saturation);
        ColorMatrix alphaCM = new ColorMatrix(new float[]{
                1, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, 0,
                0, 0, 0, alpha, 0});
        cm.postConcat(alphaCM);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * A hue setting of 180 means no change. Example: 270 rotates by 90 degrees. The luminance
     * weights keep grey pixels grey under rotation.
     */
    private static void applyHueRotation(ColorMatrix matrix, float hueDegrees) {
        float angle = Math.min(180F, Math.max(-180F, hueDegrees - 180F));
        float radians = (float) Math.PI * (angle / 180F);
        if (radians == 0f) {
            return;
        }
        float cosVal = FloatMath.cos(radians);
        float sinVal = FloatMath.sin(radians);
        float lumR = 0.213F; float lumG = 0.715F; float lumB = 0.072F;
        float[] hueMatrix = new float[]{
                lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
                lumR + cosVal * (-lumR) + sinVal * (0.143F), lumG + cosVal * (1 - lumG) + sinVal * (0.140F), lumB + cosVal * (-lumB) + sinVal * (-0.283F), 0, 0,
                lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
                0F, 0F, 0F, 1f, 0F,
                0F, 0F, 0F, 0F, 1f};
        matrix.postConcat(new ColorMatrix(hueMatrix));
    }

    /**
     * Positive values raise saturation up to four times, negative ones lower it to zero (grey).
     * Example: 50 gives 2.5, -50 gives 0.5.
     */
    private static void applySaturation(ColorMatrix matrix, float saturationDelta) {
        float varSaturation = Math.min(100.0F, Math.max(-100.0F, saturationDelta));
        if (varSaturation == 0f) {
            return;
        }
        if (varSaturation > 0f) {
            varSaturation = 1f + 3f * varSaturation / 100f;
        } else {
            varSaturation = 1f + varSaturation / 100f;
        }
        float[] saturationMatrix = new float[]{
                0.3086F * (1 - varSaturation) + varSaturation, 0.6094F * (1 - varSaturation), 0.082F * (1 - varSaturation), 0, 0,
                0.3086F * (1 - varSaturation), 0.6094F * (1 - varSaturation) + varSaturation, 0.082F * (1 - varSaturation), 0, 0,
                0.3086F * (1 - varSaturation), 0.6094F * (1 - varSaturation), 0.082F * (1 - varSaturation) + varSaturation, 0, 0,
                0F, 0F, 0F, 1f, 0F,
                0F, 0F, 0F, 0F, 1f};
        matrix.postConcat(new ColorMatrix(saturationMatrix));
    }

    /**
     * One layout element in screen-half units: x from -1 at the left to 1 at the right, y from -1
     * at the bottom to 1 at the top. methodName is the layout id, which names the placement and
     * rect methods on the surface.
     */
    public final class LayoutItem {
        public LayoutItem xRelativeItem, yRelativeItem;
        public int xAlign, yAlign;
        public float xPos = 0.0f, yPos = 0.0f;
        public int xOrigin = 0, yOrigin = 0;
        private String methodName;

        public LayoutItem() {
        }

        public LayoutItem(String methodName) {
            this.methodName = methodName;
        }

        /**
         * Invokes the id's placement method with the current position. On the final pass it
         * converts the placed rectangle back to layout units, adjusted by origin. Example:
         * 800x480, left 600 and top 120 give x 0.5, y 0.5; with xOrigin 1 and width 100, x becomes
         * 0.375.
         */
        public final void applyPosition(boolean create) {
            try {
                Method m = ARDroneSurface.class.getMethod(methodName, float.class, float.class);
                Object[] args = {xPos, yPos};
                m.invoke(self, args);
            } catch (Exception e) {
                Log.e("ARDrone GameSurf", "Create failed", e);
            }
            Rect r = getRectById(methodName);
            if (create) return;
            if (r != null) {
                xPos = (r.left - screenWidth / 2.0f) / (screenWidth / 2.0f);
                yPos = (screenHeight - r.top - screenHeight / 2.0f) / (screenHeight / 2.0f);
                switch (xOrigin) {
                    case 1:
                        xPos -= r.width() / (screenWidth / 2.0f) / 2.0f;
                        break;
                    case 2:
                        xPos -= r.width() / (screenWidth / 2.0f);
                        break;
                }
                switch (yOrigin) {
                    case 1:
                        yPos -= r.height() / (screenHeight / 2.0f) / 2.0f;
                        break;
                    case 2:
                        yPos -= r.height() / (screenHeight / 2.0f);
                        break;
                }
            }
        }

        /**
         * Looks up the no-argument method named by the id; a missing method is logged and gives
         * null.
         */
        private Rect getRectById(String id) {
            try {
                Method m = ARDroneSurface.class.getMethod(id);
                return (Rect) m.invoke(self);
            } catch (Exception e) {
                Log.e("ARDrone GameSurf", "GetRect failed", e);
                return null;
            }
        }

        /**
         * A failed lookup counts as width 0.
         */
        public final int getItemWidth() {
            int w = 0;
            try {
                w = getRectById(methodName).width();
            } catch (Exception e) {
                Log.e("ARDrone GameSurf", "GetWidth failed", e);
            }
            return w;
        }

        public final int getItemHeight() {
            int h = 0;
            try {
                h = getRectById(methodName).height();
            } catch (Exception e) {
                Log.e("ARDrone GameSurf", "GetHeight failed", e);
            }
            return h;
        }

        /**
         * Unknown words, including empty ones, give 0.
         */
        static int parseAlign(String align) {
            int result = 0;
            if (align.contentEquals("Below")) result = 1;
            if (align.contentEquals("Above")) result = 2;
            if (align.contentEquals("ToRight")) result = 3;
            if (align.contentEquals("ToLeft")) result = 4;
            return result;
        }

        /**
         * Shifts by a pixel width in screen halves and pulls back inside the screen. Example: 800
         * px wide, 100 px width adds 0.25; from 0.9 that is 1.15, replaced by 0.75.
         */
        static float offsetXByWidth(float val, int widthPx) {
            float widthNorm = widthPx / (screenWidth / 2.0f);
            float newVal = val + widthNorm;
            if (newVal > 1.0f) newVal = 1.0f - widthNorm;
            if (newVal < -1.0f) newVal = -1.0f + widthNorm;
            return newVal;
        }

        static float offsetYByHeight(float val, int heightPx) {
            float heightNorm = heightPx / (screenHeight / 2.0f);
            float newVal = val + heightNorm;
            if (newVal > 1.0f) newVal = 1.0f - heightNorm;
            if (newVal < -1.0f) newVal = -1.0f + heightNorm;
            return newVal;
        }
    }

    /**
     * One view of a MotionEvent that records the masked action and, for secondary finger events,
     * the index of the finger that changed.
     */
    public final class SingleMotionEvent {
        private ARDroneSurface surface;
        private int action;
        int actionMasked;
        int pointerIndex;
        MotionEvent event;

        public SingleMotionEvent() {
        }

        SingleMotionEvent(ARDroneSurface surface, MotionEvent event) {
            this.surface = surface;
            action = event.getAction();
            actionMasked = action & MotionEvent.ACTION_MASK;
            if (actionMasked != MotionEvent.ACTION_POINTER_DOWN && actionMasked != MotionEvent.ACTION_POINTER_UP) {
                pointerIndex = 0;
            } else {
                // The pointer index sits above ACTION_POINTER_INDEX_SHIFT in the action value.
                pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            }
            this.event = event;
        }

        /**
         * Primary down and up always use finger 0; secondary down and up use the changed finger.
         */
        public final float getX() {
            int index;
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    index = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    index = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    break;
                default:
                    index = pointerIndex;
                    break;
            }
            return event.getX(index);
        }

        public final float getY() {
            int index;
            switch (actionMasked) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    index = 0;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    index = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    break;
                default:
                    index = pointerIndex;
                    break;
            }
            return event.getY(index);
        }

        public final float getX(int index) {
            float x = 0.0F;
            try {
                // An index beyond the finger count falls back to finger 0, and any exception gives
                // 0.
                x = event.getX(index < event.getPointerCount() ? index : 0);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "SingleMotionEvent: Exception getting X for pid " + index);
            }
            return x;
        }

        public final float getY(int index) {
            float y = 0.0F;
            try {
                y = event.getY(index < event.getPointerCount() ? index : 0);
            } catch (Exception e) {
                Log.d("ARDrone GameSurf", "SingleMotionEvent: Exception getting Y for pid " + index);
            }
            return y;
        }
    }

    // ====== BUTTON PLACEMENT (looked up by layout id) ======
    public Rect Record() {
        return recordRect;
    }

    /**
     * Zero size when display bit 0x40 is off, which makes the button invisible to touch. An
     * unloaded sprite, after finishSetup reset, gets its frames loaded through the GetRecord
     * method reference.
     */
    public void Record(float x, float y) {
        try {
            int w = droneResources.GetRecord(0).getWidth();
            int h = droneResources.GetRecord(0).getHeight();
            if ((displayMask & 0x40) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            recordRect.set(px, py, px + w, py + h);
            int idx = 8;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(recordRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetRecord", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 2, recordRect, mainPaint);
            }
        } catch (Exception e) {
            Log.e("ARDrone GameSurf", "Failed Record setup");
        }
    }

    public Rect RightJoystick() {
        return rightJoystickRect;
    }

    /**
     * Sizes come from the normal or alternate background and the thumb. The thumb starts centred,
     * and both sprites get the hue and saturation filter, which only the sticks use. Sprites 0 and
     * 1 belong to this stick.
     */
    public void RightJoystick(float x, float y) {
        try {
            int joyW = droneResources.GetJoystickBg(altBackgroundOn ? 1 : 0).getWidth();
            int joyH = droneResources.GetJoystickBg(altBackgroundOn ? 1 : 0).getHeight();
            int thumbW = droneResources.GetJoystickButton(0).getWidth();
            int thumbH = droneResources.GetJoystickButton(0).getHeight();
            int px = toScreenX(x, joyW);
            int py = toScreenY(y, joyH);
            rightJoystickRect.set(px, py, px + joyW, py + joyH);
            int thumbLeft = rightJoystickRect.centerX() - thumbW / 2;
            int thumbTop = rightJoystickRect.centerY() - thumbH / 2;
            rightThumbRect.set(thumbLeft, thumbTop, thumbLeft + thumbW, thumbTop + thumbH);

            mainPaint.setAlpha(drawAlpha);
            ColorMatrix matrix = new ColorMatrix();
            applyHueRotation(matrix, hueAngle);
            applySaturation(matrix, saturationLevel);
            colorPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
            if (sprites[0].loaded) {
                sprites[0].setBounds(rightJoystickRect);
            } else {
                Method m = ARDroneResources.class.getMethod("GetJoystickBg", int.class);
                sprites[0].loadFrames(m, droneResources, 1, 2, rightJoystickRect, colorPaint);
            }

            if (sprites[1].loaded) {
                sprites[1].setBounds(rightThumbRect);
            } else {
                Method m = ARDroneResources.class.getMethod("GetJoystickButton", int.class);
                sprites[1].loadFrames(m, droneResources, 1, 2, rightThumbRect, colorPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed RightJoystick setup");
        }
    }

    /**
     * Same as RightJoystick, for sprites 2 and 3.
     */
    public void LeftJoystick(float x, float y) {
        try {
            int joyW = droneResources.GetJoystickBg(altBackgroundOn ? 1 : 0).getWidth();
            int joyH = droneResources.GetJoystickBg(altBackgroundOn ? 1 : 0).getHeight();
            int thumbW = droneResources.GetJoystickButton(0).getWidth();
            int thumbH = droneResources.GetJoystickButton(0).getHeight();
            int px = toScreenX(x, joyW);
            int py = toScreenY(y, joyH);
            leftJoystickRect.set(px, py, px + joyW, py + joyH);
            int thumbLeft = leftJoystickRect.centerX() - thumbW / 2;
            int thumbTop = leftJoystickRect.centerY() - thumbH / 2;
            leftThumbRect.set(thumbLeft, thumbTop, thumbLeft + thumbW, thumbTop + thumbH);

            mainPaint.setAlpha(drawAlpha);
            ColorMatrix matrix = new ColorMatrix();
            applyHueRotation(matrix, hueAngle);
            applySaturation(matrix, saturationLevel);
            colorPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
            int bgIdx = 2;
            Rect bgRect = leftJoystickRect;
            int thumbIdx = 3;
            Rect thumbRct = leftThumbRect;
            if (sprites[bgIdx].loaded) {
                sprites[bgIdx].setBounds(bgRect);
            } else {
                Method m = ARDroneResources.class.getMethod("GetJoystickBg", int.class);
                sprites[bgIdx].loadFrames(m, droneResources, 1, 2, bgRect, colorPaint);
            }

            if (sprites[thumbIdx].loaded) {
                sprites[thumbIdx].setBounds(thumbRct);
            } else {
                Method m = ARDroneResources.class.getMethod("GetJoystickButton", int.class);
                sprites[thumbIdx].loadFrames(m, droneResources, 1, 2, thumbRct, colorPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed LeftJoystick setup");
        }
    }

    public Rect LeftJoystick() { return leftJoystickRect; }

    /**
     * Converts a layout x to the left pixel edge, pulled back so the right edge stays on screen.
     * Example: 800 wide, 0.9 with 100 px gives 0.75, so the button spans 700..800.
     */
    private static int toScreenX(float val, int widthPx) {
        float widthNorm = widthPx / (screenWidth / 2.0f);
        float pos = val;
        if (pos + widthNorm > 1.0f) pos = 1.0f - widthNorm;
        if (pos + widthNorm < -1.0f) pos = -1.0f + widthNorm;
        return (int) (screenWidth * pos / 2.0f + screenWidth / 2.0f);
    }

    /**
     * Treats the layout x as the centre. Example: 0 with 100 px width gives a left edge of 350,
     * centred on an 800 px screen.
     */
    private static int toCentredX(float val, int widthPx) {
        float widthNorm = widthPx / (screenWidth / 2.0f);
        float x = val;
        x -= widthNorm / 2.0f;
        if (x + widthNorm / 2.0f > 1.0f) x = 1.0f - widthNorm / 2.0f;
        if (x + widthNorm / 2.0f < -1.0f) x = -1.0f + widthNorm / 2.0f;
        return (int) (screenWidth * x / 2.0f + screenWidth / 2.0f);
    }

    /**
     * Layout y grows upward, so it is negated and used as the top edge. Example: 480 tall, 0.5
     * with 48 px height gives top 120.
     */
    private static int toScreenY(float val, int heightPx) {
        float heightNorm = heightPx / (screenHeight / 2.0f);
        float y = -val;
        if (y + heightNorm > 1.0f) y = 1.0f - heightNorm;
        if (y + heightNorm < -1.0f) y = -1.0f + heightNorm;
        return (int) (screenHeight * y / 2.0f + screenHeight / 2.0f);
    }

    public Rect TakeoffLand() {
        return takeoffRect;
    }

    public void HaltReset(float x, float y) {
        try {
            int w = droneResources.GetHaltReset(0).getWidth();
            int h = droneResources.GetHaltReset(0).getHeight();
            // Take-off and halt are placed by their centres; the other buttons by their left
            // edges.
            int px = toCentredX(x, w);
            int py = toScreenY(y, h);
            haltResetRect.set(px, py, px + w, py + h);
            int idx = 7;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(haltResetRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetHaltReset", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 4, haltResetRect, mainPaint);
            }
        } catch (Exception e) {
            Log.e("ARDrone GameSurf", "Failed HaltReset setup");
        }
    }

    public void TakeoffLand(float x, float y) {
        try {
            int w = droneResources.GetTakeoffLand(0).getWidth();
            int h = droneResources.GetTakeoffLand(0).getHeight();
            int px = toCentredX(x, w);
            int py = toScreenY(y, h);
            takeoffRect.set(px, py, px + w, py + h);
            int idx = 5;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(takeoffRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetTakeoffLand", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 4, takeoffRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed TakeoffLand setup");
        }
    }

    public Rect HaltReset() {
        return haltResetRect;
    }

    /**
     * Hide places nothing, so its rectangle stays empty and measures 0 for alignment.
     */
    public void Hide(float x, float y) {
    }

    public Rect Hide() {
        return hideRect;
    }

    public void Exit(float x, float y) {
        try {
            int w = droneResources.GetExit(0).getWidth();
            int h = droneResources.GetExit(0).getHeight();
            // Zero size when display bit 1 is off, which makes the button invisible to touch.
            if ((displayMask & 0x01) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            exitRect.set(px, py, px + w, py + h);
            int idx = 11;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(exitRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetExit", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 1, exitRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed Exit setup");
        }
    }

    public Rect Screenshot() {
        return screenshotRect;
    }

    public void Screenshot(float x, float y) {
        try {
            int w = droneResources.GetScreenShot(0).getWidth();
            int h = droneResources.GetScreenShot(0).getHeight();
            if ((displayMask & 0x20) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            screenshotRect.set(px, py, px + w, py + h);
            int idx = 9;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(screenshotRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetScreenShot", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 2, screenshotRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed Screenshot setup");
        }
    }

    public Rect Exit() {
        return exitRect;
    }

    public void CameraToggle(float x, float y) {
        try {
            int w = droneResources.GetCameraToggle(0).getWidth();
            int h = droneResources.GetCameraToggle(0).getHeight();
            if ((displayMask & 0x10) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            cameraToggleRect.set(px, py, px + w, py + h);
            int idx = 4;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(cameraToggleRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetCameraToggle", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 1, cameraToggleRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed CameraToggle setup");
        }
    }

    public Rect CameraToggle() {
        return cameraToggleRect;
    }

    public void ProfileSwitch(float x, float y) {
        try {
            int w = droneResources.GetProfileSwitch(0).getWidth();
            int h = droneResources.GetProfileSwitch(0).getHeight();
            if ((displayMask & 0x08) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            profileSwitchRect.set(px, py, px + w, py + h);
            int idx = 15;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(profileSwitchRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetProfileSwitch", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 1, profileSwitchRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed ProfileSwitch setup");
        }
    }

    public Rect ProfileSwitch() {
        return profileSwitchRect;
    }

    /**
     * No display bit: the battery is always sized, and BatteryText and all text sizes depend on
     * its height.
     */
    public void Battery(float x, float y) {
        try {
            int w = droneResources.GetBattery(0).getWidth();
            int h = droneResources.GetBattery(0).getHeight();
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            batteryRect.set(px, py, px + w, py + h);
            int idx = 6;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(batteryRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetBattery", int.class);
                sprites[idx].loadFrames(m, droneResources, 25, 5, batteryRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed Battery setup");
        }
    }

    public Rect Battery() {
        return batteryRect;
    }

    public void Wifi(float x, float y) {
        try {
            // Sized from a reference frame; zero size when display bit 2 is off.
            int w = droneResources.GetWifi(100).getWidth();
            int h = droneResources.GetWifi(100).getHeight();
            if ((displayMask & 0x02) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            wifiRect.set(px, py, px + w, py + h);
            int idx = 12;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(wifiRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetWifi", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 5, wifiRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed WiFi setup");
        }
    }

    public Rect Wifi() {
        return wifiRect;
    }

    public void Quality(float x, float y) {
        try {
            // Zero size when display bit 4 is off; onDraw shows the link quality value as its
            // frame.
            int w = droneResources.GetQuality(100).getWidth();
            int h = droneResources.GetQuality(100).getHeight();
            if ((displayMask & 0x04) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            qualityRect.set(px, py, px + w, py + h);
            int idx = 13;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(qualityRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetQuality", int.class);
                sprites[idx].loadFrames(m, droneResources, 10, 11, qualityRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed Quality setup");
        }
    }

    public Rect Quality() {
        return qualityRect;
    }

    /**
     * A zero-height anchor whose width is that of "99%" at the current text size. The size comes
     * from the battery height, so Battery must be placed earlier in the layout.
     */
    public void BatteryText(float x, float y) {
        float textSize = batteryRect.height() * textScale + 0.5f;
        Paint p = textPaint;
        if (lastBattAlert == 0) p.setARGB(drawAlpha, 255, 255, 255);
        else p.setARGB(drawAlpha, 255, 0, 0);
        p.setTextSize(textSize);
        p.setTextScaleX(1.0f);
        String txt = String.format("%2d%%", 99);
        Rect b = textBoundsRect;
        p.getTextBounds(txt, 0, txt.length(), b);
        int px = toScreenX(x, 0);
        int py = toScreenY(y, 0);
        batteryTextRect.set(px, py, b.width() + px, py);
    }

    public Rect BatteryText() {
        return batteryTextRect;
    }

    /**
     * Zero-size anchor; drawInfoBlock grows it to the drawn text.
     */
    public void InfoBlock1Text(float x, float y) {
        int px = toScreenX(x, 0);
        int py = toScreenY(y, 0);
        infoBlock1Rect.set(px, py, px, py);
    }

    public Rect InfoBlock1Text() {
        return infoBlock1Rect;
    }

    /**
     * Zero-size anchor for the error lines and the combat kill line.
     */
    public void EmergencyText(float x, float y) {
        int px = toScreenX(x, 0);
        int py = toScreenY(y, 0);
        emergencyTextRect.set(px, py, px, py);
    }

    public Rect EmergencyText() {
        return emergencyTextRect;
    }

    public void InfoBlock2Text(float x, float y) {
        int px = toScreenX(x, 0);
        int py = toScreenY(y, 0);
        infoBlock2Rect.set(px, py, px, py);
    }

    public Rect InfoBlock2Text() {
        return infoBlock2Rect;
    }

    public void Menu(float x, float y) {
        try {
            // No display bit applies; the menu is always sized and hidden only in co-pilot
            // steering at draw time.
            int w = droneResources.GetMenu(0).getWidth();
            int h = droneResources.GetMenu(0).getHeight();
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            menuRect.set(px, py, px + w, py + h);
            int idx = 16;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(menuRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetMenu", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 1, menuRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed Menu setup");
        }
    }

    public Rect Menu() {
        return menuRect;
    }

    public void Map(float x, float y) {
        try {
            int w = droneResources.GetGPS(0).getWidth();
            int h = droneResources.GetGPS(0).getHeight();
            // gpsEnabled is read here, so switching GPS on needs a new layout pass before the
            // button gets a size.
            if ((displayMask & 0x80) == 0 || !gpsEnabled) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            mapRect.set(px, py, px + w, py + h);
            int idx = 17;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(mapRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetGPS", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 1, mapRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed Map setup");
        }
    }

    public Rect Map() {
        return mapRect;
    }

    public void Hover(float x, float y) {
    }

    public Rect Hover() {
        return hoverRect;
    }

    public void Chaff(float x, float y) {
        try {
            // No display bit applies; visibility and touch depend on combat state at draw and
            // press time.
            int w = droneResources.GetChaff(0).getWidth();
            int h = droneResources.GetChaff(0).getHeight();
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            chaffRect.set(px, py, px + w, py + h);
            int idx = 19;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(chaffRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetChaff", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 2, chaffRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed Chaff setup");
        }
    }

    public Rect Chaff() {
        return chaffRect;
    }

    public void MissileLaunch(float x, float y) {
        try {
            // Like Chaff, always sized; shown and active only in combat.
            int w = droneResources.GetMissileLaunch(0).getWidth();
            int h = droneResources.GetMissileLaunch(0).getHeight();
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            missileLaunchRect.set(px, py, px + w, py + h);
            int idx = 18;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(missileLaunchRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetMissileLaunch", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 2, missileLaunchRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed MissileLaunch setup");
        }
    }

    public Rect MissileLaunch() {
        return missileLaunchRect;
    }

    public void PlayAnimation(float x, float y) {
        try {
            int w = droneResources.GetPlayStop(0).getWidth();
            int h = droneResources.GetPlayStop(0).getHeight();
            // Display bit 0x100 sizes both animation buttons.
            if ((displayMask & 0x100) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            playAnimationRect.set(px, py, px + w, py + h);
            int idx = 20;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(playAnimationRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetPlayStop", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 4, playAnimationRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed PlayAnimation setup");
        }
    }

    public Rect PlayAnimation() {
        return playAnimationRect;
    }

    public void NextAnimation(float x, float y) {
        try {
            int w = droneResources.GetRight(0).getWidth();
            int h = droneResources.GetRight(0).getHeight();
            if ((displayMask & 0x100) == 0) w = h = 0;
            int px = toScreenX(x, w);
            int py = toScreenY(y, h);
            nextAnimationRect.set(px, py, px + w, py + h);
            int idx = 21;
            if (sprites[idx].loaded) {
                sprites[idx].setBounds(nextAnimationRect);
            } else {
                mainPaint.setAlpha(drawAlpha);
                Method m = ARDroneResources.class.getMethod("GetRight", int.class);
                sprites[idx].loadFrames(m, droneResources, 1, 2, nextAnimationRect, mainPaint);
            }
        } catch (Exception e) {
            Log.d("ARDrone GameSurf", "Failed NextAnimation setup");
        }
    }

    public Rect NextAnimation() {
        return nextAnimationRect;
    }
}
