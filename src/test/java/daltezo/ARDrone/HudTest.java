package daltezo.ARDrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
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

/**
 * The HUD (ARDroneSurface) as the flight screen sets it up: layout from assets/ARDroneLayout.xml,
 * touch joysticks and buttons, nav data, tilt, gamepad, the trial gate, flight animations, drone
 * combat and the co-pilot link. Drone commands are read from the native stand-in's call log.
 */
@RunWith(RobolectricTestRunner.class)
public class HudTest {

    private Activity activity;
    private ARDroneSurface hud;
    private DroneMessageHandler handler;
    /** What the co-pilot peer received: the opcode of each message. */
    private final List<Integer> peer = new ArrayList<Integer>();
    private final List<Parcel> peerParcels = new ArrayList<Parcel>();

    @Before
    public void reset() {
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
    }

    @After
    public void stopTimers() {
        ARDroneSurface.uiHandler.removeCallbacksAndMessages(null);
    }

    /** Sets the HUD up as ARDroneDemo does (settings, then the GL surface's size) and waits for its layout. */
    private ARDroneSurface start(int width, int height, int buttons, boolean secondJoystick, boolean leftHanded)
            throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        hud = new ARDroneSurface(activity, null);
        handler = new DroneMessageHandler(null);
        hud.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        hud.configureDisplay(handler, 25, 0x3f, 0, buttons, false);
        hud.notifyMask = 0x3d;
        hud.setupRecording(0, false, false);
        hud.setControlSettings(20, 50, 20, 50, 20, 50, true, leftHanded, secondJoystick, false, false, 0, 20, 20, 0);
        hud.setScales(127, 100, 100, 100, 100, 180, 50);
        ARDroneSurface.loadProfiles(hud);
        hud.finishSetup(false);
        hud.onScreenResize(activity.getResources(), width, height);
        awaitLayout();
        NativeLog.drain();
        return hud;
    }

    private ARDroneSurface start() throws Exception {
        return start(800, 480, 0x3f9, true, false);
    }

    private static void awaitLayout() throws Exception {
        Field f = ARDroneSurface.class.getDeclaredField("layoutThread");
        f.setAccessible(true);
        Thread t;
        while ((t = (Thread) f.get(null)) != null && t.isAlive()) {
            t.join(10000);
        }
    }

    private Rect rect(String id) throws Exception {
        return (Rect) ARDroneSurface.class.getMethod(id).invoke(hud);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        hud.onTouchEvent(e);
        e.recycle();
    }

    private void tap(String id) throws Exception {
        Rect r = rect(id);
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        touch(MotionEvent.ACTION_UP, r.centerX(), r.centerY());
    }

    /** Connects the HUD to a co-pilot peer as the co-pilot link does. */
    private void connectPeer() {
        hud.serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                byte[] data = msg.getData().getByteArray("MSG_SEND");
                Parcel p = Parcel.obtain();
                p.unmarshall(data, 0, data.length);
                p.setDataPosition(0);
                peer.add(p.readInt());
                peerParcels.add(p);
            }
        });
        hud.replyMessenger = new Messenger(new Handler(Looper.getMainLooper()));
    }

    private void setEnemy(int xc, int yc, int dist) throws Exception {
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
        assertEquals(512, takeoff.centerX()); // x 0.0, centred
        assertEquals((int) (600 * (1 + 0.72) / 2), takeoff.top);
        Rect left = rect("LeftJoystick");
        assertEquals(0, left.left);
        assertEquals(420, left.top); // y -0.4
        assertEquals(1024, rect("RightJoystick").right); // x 1.0, kept on screen
        assertEquals(rect("Exit").right, rect("Menu").left); // ToRight of Exit
        assertEquals(rect("Exit").top, rect("Menu").top);
        assertEquals(rect("CameraToggle").left, rect("Screenshot").right); // ToLeft
        assertEquals(takeoff.top, rect("HaltReset").bottom); // Above
        assertEquals(0, ARDroneSurface.getLayoutError());
        assertTrue(hud.drawEnabled);
    }

    @Test
    public void touchJoysticksSendStickCommands() throws Exception {
        start();
        Rect climb = rect("RightJoystick");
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
        ARDroneSurface.gpsEnabled = true;
        start();
        tap("HaltReset");
        tap("Record");
        tap("CameraToggle");
        tap("Screenshot");
        assertEquals("nativeCommand 2 0 0\nnativeCommand 9 0 0\nnativeCommand 8 0 0\nnativeScreenShot\n",
                NativeLog.drain());
        tap("Menu");
        tap("Exit");
        tap("Map");
        tap("ProfileSwitch");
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
        hud.textToSpeech = new TextToSpeech(activity, null);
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
        hud.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
        assertEquals("15%", ARDroneSurface.getOverlaySprites(hud)[0].text);
        assertEquals("ALT: 1.5", ARDroneSurface.getOverlaySprites(hud)[1].text);
    }

    @Test
    public void tiltSendsPitchAndRollFromTheCapturedBase() throws Exception {
        start();
        hud.tiltControlActive = true;
        hud.SensorChanged(5, 5);
        ARDroneSurface.captureSensorBase(true);
        NativeLog.drain();
        hud.SensorChanged(15, 5); // 10 degrees of roll of the 20 range
        assertEquals("nativeSensorEvent 0 0.000 0.375 0\n", NativeLog.drain());
        hud.tiltControlActive = false;
        hud.SensorChanged(15, 15);
        assertEquals("", NativeLog.drain());
    }

    @Test
    public void gamepadButtonsDoTheirCommands() throws Exception {
        start();
        int[] keys = {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, -1, KeyEvent.KEYCODE_BUTTON_X,
                KeyEvent.KEYCODE_BUTTON_Y, -1, -1, -1, -1, KeyEvent.KEYCODE_BUTTON_R1};
        hud.handleKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B), keys);
        hud.handleKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X), keys);
        hud.handleKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y), keys);
        hud.handleKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1), keys);
        assertEquals("nativeCommand 2 0 0\nnativeCommand 9 0 0\nnativeCommand 8 0 0\nnativeScreenShot\n",
                NativeLog.drain());
    }

    @Test
    public void takeOffIsRefusedAfterTheTrialAndThePurchaseAskedFor() throws Exception {
        start();
        ARDroneSurface.controlsReady = true;
        ARDroneSurface.navDataFinished = true;
        ARDroneSurface.setLicenseVerified();
        tap("TakeoffLand");
        assertFalse(NativeLog.drain().contains("nativeCommand 1"));
        assertTrue(handler.hasMessages(107));
        assertEquals(activity.getString(R.string.DonationRequired), ShadowToast.getTextOfLatestToast());

        // within the trial the drone takes off
        ARDroneSurface.licencePreferences(activity).putLong("clt", System.currentTimeMillis());
        hud.takeoffPending = false;
        tap("TakeoffLand");
        assertEquals("nativeCommand 1 0 0\n", NativeLog.drain());
    }

    @Test
    public void flightAnimationsPlayTheirStepsAndStep() throws Exception {
        ARDroneSurface.licencePreferences(Robolectric.buildActivity(Activity.class).get()).putBoolean("fa", true);
        start();
        // (bought before the HUD was set up)
        assertTrue(hud.animationEnabled);
        int first = addAnimation("Loop", 10, 12);
        addAnimation("Flip", 3);
        tap("PlayAnimation");
        long t = System.currentTimeMillis();
        while (hud.animationPlaying && System.currentTimeMillis() - t < 5000) {
            Thread.sleep(10);
        }
        assertEquals("nativeFlightAnimation 10 0\nnativeFlightAnimation 12 1\n", NativeLog.drain());
        tap("NextAnimation");
        assertEquals(1, activity.getSharedPreferences("ARDroneFlight_default_profile", 0).getInt("activeanimation", 0));
        assertTrue(first > 0);
    }

    private int addAnimation(String name, int... types) {
        AnimationRecord anim = new AnimationRecord();
        anim.name = name;
        anim.repeat = 1;
        anim.profileId = -1;
        int id = hud.animationDb.saveAnimation(true, anim).id;
        for (int i = 0; i < types.length; i++) {
            AnimationStep step = new AnimationStep(activity);
            step.animId = id;
            step.type = types[i];
            step.delay = 5;
            step.sequence = i;
            hud.animationDb.saveStep(true, step);
        }
        return id;
    }

    @Test
    public void missileLaunchAndStrike() throws Exception {
        start(800, 480, 0x3f9, true, false);
        connectPeer();
        ARDroneSurface.combatMode = 1;
        ARDroneSurface.coPilotActive = true;
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // a lock needs 5 s since the last one
        setEnemy(500, 700, 100); // in the target circle's height range, not its width range
        tap("MissileLaunch");
        assertTrue(NativeLog.drain().contains("nativeDroneCombatEvent 56324"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(List.of(0xdc03, 0xdc04, 0xdc06), peer); // lock, launch, hit
        assertEquals(activity.getString(R.string.DroneCombatEnemyMissileHit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coPilotKeepAliveAndNavData() throws Exception {
        start();
        connectPeer();
        hud.setCoPilotActive(true);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(0xdc08), peer);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of(0xdc08, 0xdc08), peer);

        ARDroneSurface.mNavAltitude = 2345;
        hud.NavCallback();
        long t = System.currentTimeMillis();
        while (peer.size() < 3 && System.currentTimeMillis() - t < 5000) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0xdc09, (int) peer.get(2));
    }

    // ---- the rules and branches these jobs rest on ----

    @Test
    public void pitchOnlyAutonomousFlightTakesControl() throws Exception {
        start();
        hud.AutonomousPitchRoll(0.5f, 0); // as waypoint flight and target tracking send it
        assertEquals("nativeRefreshActive 1 1\nnativeCyclicJoystickEvent 1 0.500 0.000 0 0\n", NativeLog.drain());
        hud.AutonomousPitchRoll(0, 0);
        assertTrue(NativeLog.drain().startsWith("nativeRefreshActive 0 0\n"));
    }

    @Test
    public void leftHandedSwapsTheSticks() throws Exception {
        start(800, 480, 0x3f9, true, true);
        Rect right = rect("RightJoystick");
        touch(MotionEvent.ACTION_DOWN, right.centerX(), right.centerY());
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
        hud.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        hud.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, props, at, 0, 0,
                1, 1, 0, 0, 0, 0));
        NativeLog.drain();
        hud.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_UP, 2, props, at, 0, 0, 1, 1, 0, 0,
                0, 0)); // the first finger leaves the pitch/roll stick
        assertEquals("nativeCyclicJoystickEvent 0 0.000 0.000 0 0\nnativeRefreshActive 1 0\n", NativeLog.drain());
        props[0].id = 1;
        at[0].x = climb.centerX();
        at[0].y = climb.centerY();
        hud.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals("nativeCollectiveJoystickEvent 0 0.000 0.000\n", NativeLog.drain());
    }

    @Test
    public void hiddenControlsDoNothing() throws Exception {
        start(800, 480, 0x3f8, false, false); // no exit button, no second joystick, no animations bought
        tap("Exit");
        assertFalse(handler.hasMessages(102));
        Rect cyclic = rect("LeftJoystick");
        touch(MotionEvent.ACTION_DOWN, cyclic.centerX(), cyclic.centerY());
        touch(MotionEvent.ACTION_UP, cyclic.centerX(), cyclic.centerY());
        tap("PlayAnimation");
        tap("MissileLaunch"); // no drone combat
        assertEquals("", NativeLog.drain());
    }

    @Test
    public void coPilotIsDroppedWhenItStopsAnswering() throws Exception {
        start();
        connectPeer();
        ARDroneSurface.lastResponseTime = SystemClock.uptimeMillis();
        hud.setCoPilotActive(true);
        ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS); // keep-alives at 0, 10, 20 and 30 s
        assertFalse(ARDroneSurface.coPilotActive);
        assertEquals(activity.getString(R.string.CoPilotTimeout), ShadowToast.getTextOfLatestToast());

        hud.serviceMessenger = null; // the link is gone: sending fails
        hud.setCoPilotActive(true);
        ShadowLooper.idleMainLooper();
        assertFalse(ARDroneSurface.coPilotActive);
    }
}
