/*
 * Runs the flight screen's HUD end to end under Robolectric. start() writes the preferences,
 * builds ARDroneFlight, reports a surface size to its renderer and waits for the background layout
 * thread. Tests then tap on-screen rectangles, send sensor, gamepad and nav data, or inject link
 * messages as the other phone would. Results are read from NativeLog, the surface's statics,
 * toasts, the control handler's queue and the opcodes collected in peer. Link traffic runs through
 * the binder bound in reset() and the otherPhone Messenger on the main looper, so it moves only
 * when a test idles that looper. reset() and stopTimers() restore static state around every test.
 */
package daltezo.ARDrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.drone.AnimationRecord;
import app.drone.AnimationStep;
import app.drone.DroneMessageHandler;
import app.drone.SoundManagerHelper;
import billing.StoreStandIn;
import copilot.LinkStandIn;

/**
 * The HUD (ARDroneSurface) as the flight screen sets it up: layout from assets/ARDroneLayout.xml,
 * touch joysticks and buttons, nav data, tilt, gamepad, the trial gate, flight animations, drone
 * combat and the co-pilot link. Drone commands are read from the native stand-in's call log.
 */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

    /**
     * All three are set by start(): the running flight screen, its HUD surface and the HUD's
     * control handler.
     */
    private Activity activity;
    private ARDroneSurface hud;
    private DroneMessageHandler handler;
    /** How the flight screen is launched (null: as the launcher does). */
    private Intent launch;
    /** The link stand-in's binder, which the app binds and the other phone uses too. */
    private IBinder link;
    /** What the other phone received on the link: the opcode of each message. */
    private final List<Integer> peer = new ArrayList<Integer>();
    /**
     * Kept in step with peer: index i holds the parcel of the i-th opcode, positioned just after
     * that opcode.
     */
    private final List<Parcel> peerParcels = new ArrayList<Parcel>();
    /**
     * Runs on the main looper, so messages from the app arrive only when a test idles that looper.
     */
    private final Messenger otherPhone = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The app sends each parcel as marshalled bytes under "MSG_SEND"; they are turned back
            // into a parcel here.
            byte[] data = msg.getData().getByteArray("MSG_SEND");
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            // Reading the opcode leaves the position at the sequence long, which the tests read
            // next, before the fields.
            peer.add(p.readInt());
            peerParcels.add(p);
        }
    });

    @Before
    public void reset() throws Exception {
        // A fresh link binder for each test. The shadow application returns it for any bindService
        // call on CoPilotLink.service(), so the app and fromOtherPhone talk through the same
        // object.
        link = new LinkStandIn().onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                CoPilotLink.service(), new ComponentName("daltezo.ARDrone.CoPilot", LinkStandIn.class.getName()), link);
        // Private statics set by reflection: four shields and no lock, so the combat tests count
        // hits and lock delays from the same starting point.
        setStatic("shieldsLeft", 4);
        setStatic("lockTime", 0L); // an earlier test's lock
        setStatic("targetLocked", false);
        // These statics outlive a single test, so each one is set back here.
        ARDroneSurface.droneKills = 0;
        // Drops calls logged by earlier tests.
        NativeLog.drain();
        ARDroneSurface.coPilotActive = false;
        ARDroneSurface.coPilotControl = false;
        ARDroneSurface.combatMode = 0;
        ARDroneSurface.combatLevel = 5;
        ARDroneSurface.licenseVerified = false;
        ARDroneSurface.controlsReady = false;
        ARDroneSurface.navDataFinished = false;
        ARDroneSurface.wasFlying = false;
        ARDroneSurface.mNavFlying = false;
        ARDroneSurface.mNavBattAlert = 0;
        ARDroneSurface.mDroneError = 0;
        ARDroneSurface.lastResponseTime = 0;
        ARDroneSurface.gpsEnabled = false;
        ARDroneSurface.enemyCount = 0;
        ARDroneSurface.btChaffEnabled = false;
    }

    @After
    public void stopTimers() {
        // Drops delayed posts on the shared UI handler, such as keep-alives, so none of them fire
        // in the next test.
        ARDroneSurface.uiHandler.removeCallbacksAndMessages(null);
        // Clears the licence item that paidFreshStartFliesAndPlaysFlightAnimations marks as owned.
        StoreStandIn.setOwned(BillingUpdate.LICENCE_ITEM, false);
    }

    /** Starts the flight screen with these settings; the GL surface then reports its size and the HUD lays itself out. */
    private ARDroneSurface start(int width, int height, int buttons, boolean secondJoystick, boolean leftHanded)
            throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Committed before the activity is built, so the flight screen can read these values
        // during setup. The gamepad mapping flag is on so that the buttons stored in
        // gamepadSticksAndButtons take effect.
        prefs().edit()
                .putString(context.getString(R.string.DisplayButtonsName), Integer.toString(buttons))
                .putBoolean(context.getString(R.string.SecondJoystickName), secondJoystick)
                .putBoolean(context.getString(R.string.LeftHandedName), leftHanded)
                .putBoolean(context.getString(R.string.GpsEnabledName), true)
                .putBoolean("flightrecorderdetected", true) // a GPS is there
                .putBoolean(context.getString(R.string.GamepadMappingName), true)
                .commit();
        // launch is null unless coPilot() has set it.
        activity = Robolectric.buildActivity(ARDroneFlight.class, launch).setup().get();
        hud = ARDroneDemo.mDS;
        // The renderer sits in a private field of the flight screen. Calling its onSurfaceChanged
        // with the test's size starts the HUD layout.
        Field demo = ARDroneFlight.class.getDeclaredField("demo");
        demo.setAccessible(true);
        ((ARDroneDemo) demo.get(activity)).renderer.onSurfaceChanged(null, width, height);
        // Layout runs on its own thread; without this wait the rectangles could still be empty.
        awaitLayout();
        handler = hud.controlHandler;
        // Clears the startup calls, so each test's drain holds only its own commands.
        NativeLog.drain();
        return hud;
    }

    private ARDroneSurface start() throws Exception {
        // 800 by 480, button mask 0x3f9, the second joystick shown and right-handed sticks.
        return start(800, 480, 0x3f9, true, false);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void awaitLayout() throws Exception {
        // The static is read again on each pass. If the layout thread is replaced during the wait,
        // the newer one is awaited too; a null field ends the wait at once.
        Field f = ARDroneSurface.class.getDeclaredField("layoutThread");
        f.setAccessible(true);
        Thread t;
        while ((t = (Thread) f.get(null)) != null && t.isAlive()) {
            t.join(10000);
        }
    }

    private Rect rect(String id) throws Exception {
        // getMethod finds only public methods, so each id must name a public no-argument
        // ARDroneSurface method that returns a Rect.
        return (Rect) ARDroneSurface.class.getMethod(id).invoke(hud);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One pointer at (x, y); the event is recycled once the HUD has handled it.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        hud.dispatchTouchEvent(e);
        e.recycle();
    }

    private void tap(String id) throws Exception {
        Rect r = rect(id);
        // Down and up at the rectangle's centre, so the tap lands inside whatever size the layout
        // gave it.
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
    }

    /** Drone combat on: the flight screen binds the link. */
    private void combat() {
        // Sets only the combat mode preference, so it has to be called before start().
        prefs().edit().putString(app().getString(R.string.CombatModeName), "1").commit();
    }

    /** Launched by the co-pilot app: this phone is the co-pilot. */
    private void coPilot() {
        // start() uses this as the launch intent; without coPilot() the launch intent is null.
        launch = new Intent(Intent.ACTION_MAIN).putExtra("daltezo.ARDrone.CoPilotMode", true);
    }

    /** The other phone sends on the link, written as the app writes its own: code, sequence, fields. */
    private void fromOtherPhone(int code, Object... fields) throws Exception {
        // Uses the same layout as the parcels the app sends: an int code, a long sequence (0
        // here), then each field as a float or an int. Any other field type fails the Integer
        // cast.
        Parcel p = Parcel.obtain();
        p.writeInt(code);
        p.writeLong(0);
        for (Object field : fields) {
            if (field instanceof Float) {
                p.writeFloat((Float) field);
            } else {
                p.writeInt((Integer) field);
            }
        }
        Bundle data = new Bundle();
        data.putByteArray("MSG_SEND", p.marshall());
        // replyTo makes the app's answers reach otherPhone, so they appear in peer.
        Message message = Message.obtain(null, 5);
        message.setData(data);
        message.replyTo = otherPhone;
        new Messenger(link).send(message);
        // Delivers the message and runs whatever the app does on the main looper in reply.
        ShadowLooper.idleMainLooper();
    }

    private void setEnemy(int xc, int yc, int dist) throws Exception {
        // One enemy at index 0; the static arrays are changed in place.
        setStatic("mEnemies", 1);
        ((int[]) getStatic("mEnemies_xc"))[0] = xc;
        ((int[]) getStatic("mEnemies_yc"))[0] = yc;
        ((int[]) getStatic("mEnemies_dist"))[0] = dist;
        Method m = ARDroneSurface.class.getDeclaredMethod("EnemyDetectCallback");
        m.setAccessible(true);
        m.invoke(hud); // as the native side reports a detection
    }

    private static Object getStatic(String name) throws Exception {
        Field f = ARDroneSurface.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = ARDroneSurface.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    // ---- jobs ----

    @Test
    public void laysItselfOutFromTheLayoutFile() throws Exception {
        start(1024, 600, 0x3f9, true, false);
        Rect takeoff = rect("TakeoffLand");
        // 1024 / 2 = 512.
        assertEquals(512, takeoff.centerX()); // x 0.0, centred
        // 600 × (1 + 0.72) / 2 = 600 × 1.72 / 2 = 516.
        assertEquals((int) (600 * (1 + 0.72) / 2), takeoff.top);
        Rect left = rect("LeftJoystick");
        assertEquals(0, left.left);
        // 420 is 600 × 0.7.
        assertEquals(420, left.top); // y -0.4
        assertEquals(1024, rect("RightJoystick").right); // x 1.0, kept on screen
        assertEquals(rect("Exit").right, rect("Menu").left); // ToRight of Exit
        assertEquals(rect("Exit").top, rect("Menu").top);
        assertEquals(rect("CameraToggle").left, rect("Screenshot").right); // ToLeft
        assertEquals(takeoff.top, rect("HaltReset").bottom); // Above
        // Zero means the layout file was read without error, and drawing is enabled.
        assertEquals(0, ARDroneSurface.getLayoutError());
        assertTrue(hud.drawEnabled);
    }

    @Test
    public void touchJoysticksSendStickCommands() throws Exception {
        start();
        Rect climb = rect("RightJoystick");
        // Down at the top centre of the climb stick gives (1.000, 0.000), the right middle gives
        // (0.000, 1.000), and lifting returns both values to 0. Touch input logs a leading 0 where
        // the gamepad and autonomous tests log 1.
        touch(MotionEvent.ACTION_DOWN, climb.centerX(), climb.top);
        touch(MotionEvent.ACTION_MOVE, climb.right, climb.centerY());
        touch(MotionEvent.ACTION_UP, climb.right, climb.centerY());
        assertEquals("nativeRefreshActive 1 0\n"
                + "nativeCollectiveJoystickEvent 0 1.000 0.000\n"
                + "nativeCollectiveJoystickEvent 0 0.000 1.000\n"
                + "nativeCollectiveJoystickEvent 0 0.000 0.000\n"
                + "nativeRefreshActive 0 0\n", NativeLog.drain());
        Rect cyclic = rect("LeftJoystick");
        touch(MotionEvent.ACTION_DOWN, cyclic.centerX(), cyclic.centerY());
        // 20 px below the stick is clamped to -1.000 rather than going past full.
        touch(MotionEvent.ACTION_MOVE, cyclic.centerX(), cyclic.bottom + 20); // past the edge: full
        touch(MotionEvent.ACTION_UP, cyclic.centerX(), cyclic.bottom + 20);
        assertEquals("nativeRefreshActive 1 1\n"
                + "nativeCyclicJoystickEvent 0 0.000 0.000 0 0\n"
                + "nativeCyclicJoystickEvent 0 -1.000 0.000 0 0\n"
                + "nativeCyclicJoystickEvent 0 0.000 0.000 0 0\n"
                + "nativeRefreshActive 0 0\n", NativeLog.drain());
    }

    @Test
    public void touchButtonsSendCommandsAndMessages() throws Exception {
        // Set before start(), since the Map tap is expected to post a message.
        ARDroneSurface.gpsEnabled = true;
        start();
        tap("HaltReset");
        tap("Record");
        tap("CameraToggle");
        tap("Screenshot");
        // HaltReset, Record and CameraToggle send commands 2, 9 and 8 in tap order, and Screenshot
        // calls nativeScreenShot.
        assertEquals("nativeCommand 2 0 0\nnativeCommand 9 0 0\nnativeCommand 8 0 0\nnativeScreenShot\n",
                NativeLog.drain());
        tap("Menu");
        tap("Exit");
        tap("Map");
        tap("ProfileSwitch");
        // These four taps post handler messages instead of calling native code;
        // hiddenControlsDoNothing shows that 102 comes from Exit.
        assertTrue(handler.hasMessages(101));
        assertTrue(handler.hasMessages(102));
        assertTrue(handler.hasMessages(5));
        assertTrue(handler.hasMessages(103));
    }

    @Test
    public void navDataDrivesDisplayAndAlerts() throws Exception {
        start();
        ARDroneSurface.ttsEnabled = true;
        ARDroneSurface.vibrateEnabled = true;
        ARDroneSurface.audioAlertEnabled = true;
        // The surface's TextToSpeech is replaced with one made here, so its shadow can report the
        // last spoken text.
        hud.textToSpeech = new TextToSpeech(activity, null);
        // A 15 % battery with the alert flag set triggers speech, vibration and the alarm sound.
        // An altitude of 1500 is shown as "ALT: 1.5", which is 1500 / 1000.
        ARDroneSurface.mNavBatteryLevel = 15;
        ARDroneSurface.mNavAltitude = 1500;
        ARDroneSurface.mNavLinkQual = 40;
        ARDroneSurface.mNavBattAlert = 1;
        ARDroneSurface.mNavVX = 200;
        hud.NavCallback();
        assertEquals(activity.getString(R.string.LowBattery), shadowOf(hud.textToSpeech).getLastSpokenText());
        assertTrue(shadowOf(hud.vibrator).isVibrating());
        Field pool = SoundManagerHelper.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.alarm));
        assertTrue(handler.hasMessages(106)); // the map's estimated position
        assertTrue(NativeLog.drain().contains("nativeDroneFinished 1"));
        // Drawing once fills in the overlay sprites read below.
        hud.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        assertEquals("15%", ARDroneSurface.getOverlaySprites(hud)[0].text);
        assertEquals("ALT: 1.5", ARDroneSurface.getOverlaySprites(hud)[1].text);
    }

    @Test
    public void tiltSendsPitchAndRollFromTheCapturedBase() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        prefs().edit().putBoolean(app().getString(R.string.TiltControlName), true).commit();
        start();
        float g = SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, g}).build()); // held level: the base
        NativeLog.drain();
        // g × sin 10° ≈ 9.81 × 0.174 ≈ 1.70 on the x axis, with z left at g. The 0.375 in the
        // command is what the surface computes from this lean against the level base.
        float roll = (float) (g * Math.sin(Math.toRadians(10))); // 10 degrees of the 20 range
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {roll, 0, g}).build());
        assertEquals("nativeSensorEvent 0 0.000 0.375 0\n", NativeLog.drain());
    }

    @Test
    public void coPilotsTiltRollsThePilotsDroneAsItsOwn() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        prefs().edit().putBoolean(app().getString(R.string.TiltControlName), true)
                .putString(app().getString(R.string.HeadingModeName), "3").commit(); // absolute, no heading lock
        coPilot();
        start();
        // The first link message makes the co-pilot side active before any tilt is sent.
        fromOtherPhone(0xdc08);
        float g = SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, g}).build());
        NativeLog.drain();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {(float) (g * Math.sin(Math.toRadians(10))), 0, g}).build());
        assertEquals("nativeSensorEvent 0 0.000 0.375 0\n", NativeLog.drain());
        ShadowLooper.idleMainLooper();
        // 56332 is 0xdc0c in decimal. The last parcel with that opcode is read past its sequence
        // long and one int, up to the float compared below.
        Parcel cyclic = peerParcels.get(peer.lastIndexOf(56332));
        cyclic.readLong();
        cyclic.readInt();
        assertEquals(0.375f, cyclic.readFloat(), 0.001f); // the roll, as the pilot's stick gives it
    }

    @Test
    public void gamepadSticksAndButtons() throws Exception {
        // B, X, Y and R1 are mapped to emergency reset, record, camera toggle and camera before
        // start() reads them.
        prefs().edit().putInt(app().getString(R.string.EmergencyResetName), KeyEvent.KEYCODE_BUTTON_B)
                .putInt(app().getString(R.string.RecordName), KeyEvent.KEYCODE_BUTTON_X)
                .putInt(app().getString(R.string.CameraToggleName), KeyEvent.KEYCODE_BUTTON_Y)
                .putInt(app().getString(R.string.CameraName), KeyEvent.KEYCODE_BUTTON_R1).commit();
        start();
        for (int key : new int[] {KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y,
                KeyEvent.KEYCODE_BUTTON_R1}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The same four results that the touch buttons give in
        // touchButtonsSendCommandsAndMessages.
        assertEquals("nativeCommand 2 0 0\nnativeCommand 9 0 0\nnativeCommand 8 0 0\nnativeScreenShot\n",
                NativeLog.drain());
        // AXIS_Y at -1 logs a cyclic value of 1.000, so pushing forward gives a positive value.
        // Each stick event also logs a collective event at 0.
        stick(-1); // left stick pushed forward
        stick(0);
        assertEquals("nativeCyclicJoystickEvent 1 1.000 0.000 0 0\nnativeCollectiveJoystickEvent 1 0.000 0.000\n"
                + "nativeRefreshActive 1 1\n"
                + "nativeCyclicJoystickEvent 1 0.000 0.000 0 0\nnativeCollectiveJoystickEvent 1 0.000 0.000\n"
                + "nativeRefreshActive 0 0\n", NativeLog.drain());
    }

    /**
     * Uses device id 0 and sets no device, unlike GamepadTest's PAD; only the joystick source and
     * AXIS_Y are given.
     */
    private void stick(float axisY) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords()};
        at[0].setAxisValue(MotionEvent.AXIS_Y, axisY);
        long now = SystemClock.uptimeMillis();
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, at, 0, 0,
                1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    @Test
    public void unpaidFreshStartTakeOffAsksForThePurchase() throws Exception {
        // Registers the store, so the licence check made during start() gets an answer.
        BillingTest.registerStore(RuntimeEnvironment.getApplication());
        start();
        // Waits for that background licence check to finish.
        FirmwareTest.waitFor(() -> ARDroneSurface.licenseVerified); // the start's own licence check answered
        hud.NavCallback(); // the drone's first nav data
        tap("TakeoffLand");
        // No takeoff command is sent; a toast asks for the purchase instead.
        assertFalse(NativeLog.drain().contains("nativeCommand 1"));
        assertEquals(activity.getString(R.string.DonationRequired), ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(); // message 107: the flight screen opens the purchase screen
        assertEquals("daltezo.ARDrone.BillingUpdate", shadowOf(activity).getNextStartedActivity().getAction());

        // within the trial the drone takes off
        ARDroneSurface.licencePreferences(activity).putLong("clt", System.currentTimeMillis());
        hud.takeoffPending = false;
        tap("TakeoffLand");
        // With "clt" set to the current time, the tap takes off.
        assertEquals("nativeCommand 1 0 0\n", NativeLog.drain());
    }

    @Test
    public void paidFreshStartFliesAndPlaysFlightAnimations() throws Exception {
        BillingTest.registerStore(RuntimeEnvironment.getApplication());
        StoreStandIn.setOwned(BillingUpdate.LICENCE_ITEM, true);
        start();
        FirmwareTest.waitFor(() -> hud.animationEnabled); // the start's own licence check: bought
        hud.NavCallback();
        tap("TakeoffLand");
        assertTrue(NativeLog.drain().contains("nativeCommand 1 0 0"));
        // Loop repeats twice with 5 ms per step and step types 10 and 12; Flip runs once with 1000
        // ms per step and types 3 and 4.
        addAnimation("Loop", 2, 5, 10, 12);
        addAnimation("Flip", 1, 1000, 3, 4);
        tap("PlayAnimation");
        awaitAnimation();
        // Each line logs the step type followed by its sequence index.
        assertEquals("nativeFlightAnimation 10 0\nnativeFlightAnimation 12 1\n"
                + "nativeFlightAnimation 10 0\nnativeFlightAnimation 12 1\n", NativeLog.drain()); // twice
        tap("NextAnimation");
        assertEquals(1, activity.getSharedPreferences("ARDroneFlight_default_profile", 0).getInt("activeanimation", 0));
        assertEquals(String.format(activity.getString(R.string.ActiveAnimation), "Flip"), ShadowToast.getTextOfLatestToast());

        tap("PlayAnimation");
        // 300 ms falls well inside Flip's first 1000 ms step, so the second tap stops the
        // animation before type 4 is sent.
        Thread.sleep(300);
        tap("PlayAnimation"); // stops it during the first step
        awaitAnimation();
        assertEquals("nativeFlightAnimation 3 0\n", NativeLog.drain());
    }

    private void awaitAnimation() throws InterruptedException {
        long t = System.currentTimeMillis();
        // Polls the playing flag for at most 5 s.
        do {
            Thread.sleep(10);
        } while (hud.animationPlaying && System.currentTimeMillis() - t < 5000);
        // The extra 1.1 s lets a step due after a 1000 ms delay show up in the log if stopping had
        // failed, so the later log check can catch it.
        Thread.sleep(1100);
    }

    private void addAnimation(String name, int repeat, int delay, int... types) {
        AnimationRecord anim = new AnimationRecord();
        anim.name = name;
        anim.repeat = repeat;
        anim.profileId = -1;
        // The saved record's id links each step to this animation; sequence gives the step order,
        // starting at 0.
        int id = hud.animationDb.saveAnimation(true, anim).id;
        for (int i = 0; i < types.length; i++) {
            AnimationStep step = new AnimationStep(activity);
            step.animId = id;
            step.type = types[i];
            step.delay = delay;
            step.sequence = i;
            hud.animationDb.saveStep(true, step);
        }
    }

    @Test
    public void combatBetweenTwoPhones() throws Exception {
        combat();
        start();
        fromOtherPhone(0xdc03); // the opponent locks on
        // A lock from the other phone marks the co-pilot link active.
        assertTrue(ARDroneSurface.coPilotActive);
        assertEquals(activity.getString(R.string.DroneCombatMissileLock), ShadowToast.getTextOfLatestToast());
        fromOtherPhone(0xdc04);
        assertEquals(activity.getString(R.string.DroneCombatMissileLaunch), ShadowToast.getTextOfLatestToast());
        // Shields start at 4 from reset(), so three hits leave one, and no destruction message is
        // sent yet.
        for (int hit = 0; hit < 3; hit++) {
            fromOtherPhone(0xdc06);
        }
        assertEquals(activity.getString(R.string.DroneCombatMissileHit), ShadowToast.getTextOfLatestToast());
        assertFalse(peer.contains(0xdc07));
        fromOtherPhone(0xdc06); // the last shield
        assertEquals(activity.getString(R.string.DroneCombatDestroyed), ShadowToast.getTextOfLatestToast());
        assertTrue(peer.contains(0xdc07)); // told the opponent
        // 56326 and 56327 are 0xdc06 and 0xdc07 in decimal: the hit and then the destruction reach
        // native code in that order.
        assertTrue(NativeLog.drain().endsWith("nativeDroneCombatEvent 56326\nnativeDroneCombatEvent 56327\n"));
        fromOtherPhone(0xdc07); // the opponent's drone destroyed in turn
        // droneKills starts at 0 from reset().
        assertEquals(1, ARDroneSurface.droneKills);
    }

    @Test
    public void missileLaunchAndStrike() throws Exception {
        combat();
        start(800, 480, 0x3f9, true, false);
        fromOtherPhone(0xdc08); // the opponent is on the link
        // lockTime is 0 from reset(); idling 6 s moves the looper clock past the 5 s gap.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // a lock needs 5 s since the last one
        setEnemy(500, 700, 100); // in the target circle's height range, not its width range
        tap("MissileLaunch");
        // 56324 is 0xdc04, the launch opcode, in decimal.
        assertTrue(NativeLog.drain().contains("nativeDroneCombatEvent 56324"));
        // The strike arrives after a delay; 300 ms of idling delivers it.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Keep-alives are removed, so the list holds only combat messages.
        peer.removeIf(code -> code == 0xdc08);
        assertEquals(List.of(0xdc03, 0xdc04, 0xdc06), peer); // lock, launch, hit
        assertEquals(activity.getString(R.string.DroneCombatEnemyMissileHit), ShadowToast.getTextOfLatestToast());

        fromOtherPhone(0xdc05); // the opponent's chaff is out: this close it always diverts
        assertTrue(ARDroneSurface.btChaffEnabled);
        tap("MissileLaunch");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The second launch adds only one 0xdc04: no new lock and no hit.
        assertEquals(List.of(0xdc03, 0xdc04, 0xdc06, 0xdc04), peer);
        assertEquals(activity.getString(R.string.DroneCombatEnemyMissileMiss), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coPilotsStickFliesThePilotsDrone() throws Exception {
        start(); // drone combat off: the pilot's phone binds the link all the same
        // 56333 and 56331 are 0xdc0d and 0xdc0b in decimal. The second message carries the stick
        // values 0.5 and 0 as floats, which appear in the collective command.
        fromOtherPhone(56333, 0, 1, -1); // the climb stick held: not pitch/roll, hover control, no array
        fromOtherPhone(56331, 0.5f, 0f);
        // The pilot's phone logs these with a leading 0, like its own touch input.
        assertEquals("nativeRefreshActive 1 0\nnativeCollectiveJoystickEvent 0 0.500 0.000\n", NativeLog.drain());
    }

    @Test
    public void pilotsNavDataReachesTheCoPilotsHudAndItsStickThePilot() throws Exception {
        coPilot();
        start();
        // flying, emergency, recording, battery, battery alert, link, altitude, theta, phi, psi, vx, vy, fps
        fromOtherPhone(0xdc09, 1, 0, 0, 15, 0, 40, 1500, 0, 0, 0, 0, 0, 25);
        // The co-pilot's HUD shows the pilot's battery and altitude, with the same texts as in
        // navDataDrivesDisplayAndAlerts.
        hud.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        assertEquals("15%", ARDroneSurface.getOverlaySprites(hud)[0].text);
        assertEquals("ALT: 1.5", ARDroneSurface.getOverlaySprites(hud)[1].text);
        Rect climb = rect("RightJoystick");
        touch(MotionEvent.ACTION_DOWN, climb.centerX(), climb.top);
        ShadowLooper.idleMainLooper();
        // Touching the climb stick on the co-pilot phone sends both stick opcodes to the pilot.
        assertTrue(peer.containsAll(List.of(56333, 56331)));
    }

    @Test
    public void coPilotKeepAliveAndNavData() throws Exception {
        combat();
        start();
        fromOtherPhone(0xdc08); // the first message from the other phone starts the keep-alive
        // The keep-alive goes out at once, then again after 10 s.
        assertEquals(List.of(0xdc08), peer);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of(0xdc08, 0xdc08), peer);

        ARDroneSurface.mNavAltitude = 2345;
        hud.NavCallback();
        long t = System.currentTimeMillis();
        // Nav data reaches the link asynchronously, so the loop idles the looper until a third
        // message arrives or 5 s pass.
        while (peer.size() < 3 && System.currentTimeMillis() - t < 5000) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0xdc09, (int) peer.get(2));
        Parcel nav = peerParcels.get(2);
        // The opcode has already been read; this skips the sequence long.
        nav.readLong();
        for (int i = 0; i < 6; i++) {
            nav.readInt(); // flying, emergency, recording, battery, battery alert, link quality
        }
        assertEquals(2345, nav.readInt());
    }

    // ---- the rules and branches these jobs rest on ----

    @Test
    public void pitchOnlyAutonomousFlightTakesControl() throws Exception {
        start();
        // A pitch-only request takes the cyclic stick: a refresh with 1 1 and a cyclic command
        // with a leading 1.
        hud.AutonomousPitchRoll(0.5f, 0); // as waypoint flight and target tracking send it
        assertEquals("nativeRefreshActive 1 1\nnativeCyclicJoystickEvent 1 0.500 0.000 0 0\n", NativeLog.drain());
        hud.AutonomousPitchRoll(0, 0);
        // Zero pitch and zero roll hand control back.
        assertTrue(NativeLog.drain().startsWith("nativeRefreshActive 0 0\n"));
    }

    @Test
    public void leftHandedSwapsTheSticks() throws Exception {
        start(800, 480, 0x3f9, true, true);
        Rect right = rect("RightJoystick");
        touch(MotionEvent.ACTION_DOWN, right.centerX(), right.centerY());
        // When left-handed, the right rectangle drives the cyclic stick.
        assertEquals("nativeRefreshActive 1 1\nnativeCyclicJoystickEvent 0 0.000 0.000 0 0\n", NativeLog.drain());
    }

    @Test
    public void twoFingersHoldBothSticks() throws Exception {
        start();
        Rect cyclic = rect("LeftJoystick");
        Rect climb = rect("RightJoystick");
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = cyclic.centerX();
        at[0].y = cyclic.centerY();
        at[1].x = climb.centerX();
        at[1].y = climb.top;
        hud.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // (1 << 8) puts pointer index 1 into the action's pointer-index bits, so the second finger
        // goes down on the climb stick.
        hud.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, props, at, 0, 0,
                1, 1, 0, 0, 0, 0));
        NativeLog.drain();
        // ACTION_POINTER_UP with no index bits lifts pointer index 0, the first finger. The cyclic
        // stick centres and the climb stick stays active.
        hud.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP, 2, props, at, 0, 0, 1, 1, 0, 0,
                0, 0)); // the first finger leaves the pitch/roll stick
        assertEquals("nativeCyclicJoystickEvent 0 0.000 0.000 0 0\nnativeRefreshActive 1 0\n", NativeLog.drain());
        // The remaining finger keeps id 1 but now sits at index 0; the climb stick still follows
        // it, so the sticks track pointer ids, not indexes.
        props[0].id = 1;
        at[0].x = climb.centerX();
        at[0].y = climb.centerY();
        hud.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals("nativeCollectiveJoystickEvent 0 0.000 0.000\n", NativeLog.drain());
    }

    @Test
    public void hiddenControlsDoNothing() throws Exception {
        // 0x3f8 differs from the default 0x3f9 only in its lowest bit, and with that bit clear the
        // Exit tap posts nothing.
        start(800, 480, 0x3f8, false, false); // no exit button, no second joystick, no animations bought
        tap("Exit");
        assertFalse(handler.hasMessages(102));
        Rect cyclic = rect("LeftJoystick");
        touch(MotionEvent.ACTION_DOWN, cyclic.centerX(), cyclic.centerY());
        touch(MotionEvent.ACTION_UP, cyclic.centerX(), cyclic.centerY());
        tap("PlayAnimation");
        tap("MissileLaunch"); // no drone combat
        // An empty log: none of these touches reached native code.
        assertEquals("", NativeLog.drain());
    }

    @Test
    public void coPilotIsDroppedWhenItStopsAnswering() throws Exception {
        coPilot();
        start();
        fromOtherPhone(0xdc08);
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS); // keep-alives at 0, 10, 20 and 30 s
        // With no answers after the keep-alives, the co-pilot is dropped and a timeout toast is
        // shown.
        assertFalse(ARDroneSurface.coPilotActive);
        assertEquals(activity.getString(R.string.CoPilotTimeout), ShadowToast.getTextOfLatestToast());

        hud.serviceMessenger = null; // the link is gone: sending fails
        hud.setCoPilotActive(true);
        ShadowLooper.idleMainLooper();
        // The failed send switches the co-pilot off again at once.
        assertFalse(ARDroneSurface.coPilotActive);
    }
}
