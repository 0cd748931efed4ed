/*
 * Drives the gamepad mapping screen under Robolectric the way a user would. clickRow starts a
 * capture on one preference row, and press and stick feed that capture key and joystick events.
 * The tests then check the stored ints and the row summaries. Mappings are kept in the default
 * shared preferences under each row's key string, and most checks read them back with -1 as the
 * default. The last two tests open the flight screen instead and use the NativeLog call log to
 * check that the stored mapping, or the default axis layout, reaches the drone commands.
 */
package daltezo.ARDrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The gamepad mapping screen: button and axis capture, Back, and the stored mapping. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {

    /**
     * Robolectric's application context; prefs() reads the same default preferences store the
     * screen writes to.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private GamepadPreferences open() {
        // Each call builds a fresh activity and takes it through create, start and resume, so a
        // second open() sees only what was persisted.
        return Robolectric.buildActivity(GamepadPreferences.class,
                new Intent("daltezo.ARDrone.GamepadPreferences")).setup().get();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Clicks the row of the preference with this key, as a touch on the list does. */
    static void clickRow(android.preference.PreferenceActivity a, int keyId) {
        // Rows are found by preference key rather than by position, so the tests do not depend on
        // the order of the rows.
        String key = a.getString(keyId);
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                // A null view is passed; only the position and the row id are supplied, as a tap
                // on the list would report them.
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // A key with no matching row fails the test at once instead of returning silently.
        throw new AssertionError("no row " + key);
    }

    private static String summary(android.preference.PreferenceActivity a, int keyId) {
        // String.valueOf turns a missing summary into the text "null" instead of throwing, so
        // assertEquals reports the difference.
        return String.valueOf(a.findPreference(a.getString(keyId)).getSummary());
    }

    private static void press(GamepadPreferences a, int code) {
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp, so the screen sees one complete press: down, then up.
        a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
    }

    /** A gamepad with the X, Y, Z and RZ stick axes. */
    private static final InputDevice PAD;
    static {
        // Declares both the joystick and the gamepad source under id 7; stick() stamps this id on
        // every event it builds.
        InputDevice.Builder b = new InputDevice.Builder().setId(7).setName("Pad")
                .setSources(InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD);
        // Each of the four axes gets a range of -1 to 1, so a value of 1 in stick() is a full push
        // and 0.5 is half of one.
        for (int axis : new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ })
            b.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        PAD = b.build();
    }

    /** A stick move on PAD that sets one axis. */
    private static MotionEvent stick(int axis, float value) {
        MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords() };
        // Only the chosen axis is set; every other axis of the pointer stays at 0.
        pc[0].setAxisValue(axis, value);
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 1, pp, pc, 0, 0, 1f, 1f, PAD.getId(), 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        // Without this call the event would not resolve to PAD, and code that reads the event's
        // device or its motion ranges would not find it.
        Shadows.shadowOf(e).setDevice(PAD);
        return e;
    }

    @Test
    public void captureButtonStoresAndShowsIt() {
        GamepadPreferences a = open();
        assertEquals(a.getString(R.string.NotMapped), summary(a, R.string.TakeoffLandName));
        clickRow(a, R.string.TakeoffLandName);
        assertEquals(String.format(a.getString(R.string.ButtonSummary), a.getString(R.string.TakeoffLand)),
                summary(a, R.string.TakeoffLandName));
        // BUTTON_A ends the capture: its key code is stored as an int under the row's key, and the
        // mapping flag is switched on.
        press(a, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, prefs().getInt(a.getString(R.string.TakeoffLandName), -1));
        assertTrue(prefs().getBoolean(a.getString(R.string.GamepadMappingName), false));
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A), summary(a, R.string.TakeoffLandName));
        // a second press with no capture running changes nothing
        press(a, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, prefs().getInt(a.getString(R.string.TakeoffLandName), -1));
        // the screen opened again shows the stored key
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A), summary(open(), R.string.TakeoffLandName));
    }

    @Test
    public void captureAxisTakesTheFirstFullPositivePush() {
        GamepadPreferences a = open();
        // rows and axes are paired by index: yaw is captured with Z, climb with Y, pitch with RZ
        // and roll with X.
        int[] rows = { R.string.YawAxisName, R.string.ClimbAxisName, R.string.PitchAxisName, R.string.RollAxisName };
        int[] axes = { MotionEvent.AXIS_Z, MotionEvent.AXIS_Y, MotionEvent.AXIS_RZ, MotionEvent.AXIS_X };
        for (int i = 0; i < rows.length; i++) {
            clickRow(a, rows[i]);
            assertEquals(String.format(a.getString(R.string.AxisSummary), a.getString(
                    new int[] { R.string.YawAxis, R.string.ClimbAxis, R.string.PitchAxis, R.string.RollAxis }[i])),
                    summary(a, rows[i]));
            // drift, and a full push the wrong way, are not taken
            assertTrue(a.dispatchGenericMotionEvent(stick(axes[i], 0.5f)));
            a.dispatchGenericMotionEvent(stick(axes[i], -1f));
            // Reading -1 here means that neither the 0.5 event nor the -1 event wrote the
            // preference.
            assertEquals(-1, prefs().getInt(a.getString(rows[i]), -1));
            a.dispatchGenericMotionEvent(stick(axes[i], 1f));
            assertEquals(axes[i], prefs().getInt(a.getString(rows[i]), -1));
            assertEquals(MotionEvent.axisToString(axes[i]), summary(a, rows[i]));
            // Centres the axis again, so the next row's capture starts from rest.
            a.dispatchGenericMotionEvent(stick(axes[i], 0f));
        }
        // with no capture running, a stick move is left to the screen
        assertFalse(a.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_X, 1f)));
        assertEquals(MotionEvent.AXIS_X, prefs().getInt(a.getString(R.string.RollAxisName), -1));
    }

    @Test
    public void backCancelsCaptureAndSecondBackLeaves() {
        GamepadPreferences a = open();
        clickRow(a, R.string.RecordName);
        // Maps Record to BUTTON_X first, so that the next click has an old mapping to drop.
        press(a, KeyEvent.KEYCODE_BUTTON_X);
        // starting a capture forgets the old mapping; Back cancels it, leaving the row unmapped
        clickRow(a, R.string.RecordName);
        // The default here is 0, so reading -1 shows that starting the capture wrote -1 itself
        // rather than leaving the key absent.
        assertEquals(-1, prefs().getInt(a.getString(R.string.RecordName), 0));
        press(a, KeyEvent.KEYCODE_BACK);
        // The first Back only cancels the capture; the activity stays open.
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.NotMapped), summary(a, R.string.RecordName));
        press(a, KeyEvent.KEYCODE_BUTTON_Y);
        // BUTTON_Y after the cancel is ignored, so the row keeps the -1 written when the capture
        // began.
        assertEquals(-1, prefs().getInt(a.getString(R.string.RecordName), 0));
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondCaptureCancelsTheFirst() {
        GamepadPreferences a = open();
        clickRow(a, R.string.ChaffName);
        // Clicking an axis row while a button capture is running cancels the button capture, so
        // the Chaff row reads NotMapped.
        clickRow(a, R.string.PitchAxisName);
        assertEquals(a.getString(R.string.NotMapped), summary(a, R.string.ChaffName));
        // a button press no longer maps the cancelled button row
        press(a, KeyEvent.KEYCODE_BUTTON_L1);
        assertEquals(-1, prefs().getInt(a.getString(R.string.ChaffName), -1));
        // Back cancels the pitch capture that is still running.
        press(a, KeyEvent.KEYCODE_BACK);
    }

    @Test
    public void dpadIsTakenOnlyDuringButtonCapture() {
        GamepadPreferences a = open();
        long t = SystemClock.uptimeMillis();
        // without a capture the D-pad moves through the list
        assertFalse(a.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 0)));
        clickRow(a, R.string.FireMissileName);
        // During a button capture a D-pad key is taken like any other button.
        press(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, prefs().getInt(a.getString(R.string.FireMissileName), -1));
    }

    @Test
    public void flightScreenUsesTheMapping() {
        GamepadPreferences a = open();
        // Builds a mapping of Camera to BUTTON_X, Yaw to AXIS_Z and Climb to AXIS_RZ; the Z stick
        // is released before the next capture starts.
        clickRow(a, R.string.CameraName);
        press(a, KeyEvent.KEYCODE_BUTTON_X);
        clickRow(a, R.string.YawAxisName);
        a.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_Z, 1f));
        a.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_Z, 0f));
        clickRow(a, R.string.ClimbAxisName);
        a.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_RZ, 1f));
        // The flight screen is created after the mapping is stored, so it can pick the mapping up
        // during setup.
        ARDroneFlight flight = Robolectric.buildActivity(ARDroneFlight.class).setup().get();
        // Empties the log of setup calls, so the later drains hold only this test's events.
        NativeLog.drain();
        long t = SystemClock.uptimeMillis();
        // BUTTON_Y was never mapped, so the flight screen does not consume it.
        assertFalse(flight.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, 0)));
        assertTrue(flight.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, 0)));
        String log = NativeLog.drain();
        assertTrue(log, log.contains("nativeScreenShot"));
        flight.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_Z, 1f));
        log = NativeLog.drain();
        // the yaw axis drives the yaw of the right stick
        assertTrue(log, log.contains("nativeCollectiveJoystickEvent 1 0.000 1.000"));
    }

    @Test
    public void unmappedRightStickFliesByTheStandardAxes() {
        ARDroneFlight flight = Robolectric.buildActivity(ARDroneFlight.class).setup().get();
        NativeLog.drain();
        flight.dispatchGenericMotionEvent(stick(MotionEvent.AXIS_Z, 1f));
        // With no mapping stored, AXIS_Z alone produces the same collective command that the
        // mapped yaw axis gives in flightScreenUsesTheMapping.
        String log = NativeLog.drain();
        assertTrue(log, log.contains("nativeCollectiveJoystickEvent 1 0.000 1.000"));
    }
}
