/*
 * Robolectric tests that drive the settings activity through its own UI and then check the shared
 * preferences, the animation database and the activity result it leaves behind. UI actions include
 * row clicks, list dialogs, the bitrate seek bar, and the animation list and editor dialogs. The
 * screen is opened either directly by its action or through the flight screen's menu, and every
 * exit goes through the back-press dialog, whose button decides the result intent. After clicks
 * the main looper is idled so that work posted by the click, such as dismissing one dialog and
 * showing the next, has run before any assertion.
 */
package daltezo.ARDrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.drone.AnimationRecord;
import app.drone.AnimationStep;

/** The settings screen: leaving it, the bitrate presets and warning, lists, rows, animations. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Starts the screen by its action; setup takes it through create, start and resume so its
     * preference rows exist before a test clicks them.
     */
    private static Preferences open() {
        return Robolectric.buildActivity(Preferences.class, new Intent("droneapps.ARDrone.Preferences")).setup().get();
    }

    private static SharedPreferences prefs(Preferences a) {
        return PreferenceManager.getDefaultSharedPreferences(a);
    }

    /**
     * The idle matters: dialogs opened or closed by a click are handled on the main looper, so
     * without it the next getLatestDialog could still return the old one.
     */
    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Back, then a button of the leave dialog: the screen ends with that category as its result. */
    private static Intent leave(Preferences a, int button) {
        // Back alone only shows the leave dialog and must not finish the screen; only the button
        // finishes it, closes the animation database and sets result code -1.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(a.isFinishing());
        click(d, button);
        assertTrue(a.isFinishing());
        assertFalse(a.animationDatabase.database.isOpen());
        assertEquals(-1, Shadows.shadowOf(a).getResultCode());
        return Shadows.shadowOf(a).getResultIntent();
    }

    /** The settings as the flight screen's menu opens them. */
    private static Preferences fromMenu(ActivityController<ARDroneFlight> flight) {
        // Follows the real order: the menu starts the settings for a result with request code 0,
        // the flight screen is paused, and the settings are built from that very intent.
        Shadows.shadowOf(flight.get()).clickMenuItem(R.id.DroneSettings);
        ShadowActivity.IntentForResult started = Shadows.shadowOf(flight.get()).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        flight.pause();
        return Robolectric.buildActivity(Preferences.class, started.intent).setup().get();
    }

    private static void backTo(ActivityController<ARDroneFlight> flight, Preferences a, int button) {
        // Returns the leave intent to the flight screen as request 0 with result -1, then resumes
        // it, the order Android uses when the settings close.
        Shadows.shadowOf(flight.get()).callOnActivityResult(0, -1, leave(a, button));
        flight.resume();
    }

    /**
     * Opens a list row, lets its dialog show, then clicks the item at index, passing the index as
     * both position and id.
     */
    private static void pick(Preferences a, int keyId, int index) {
        GamepadTest.clickRow(a, keyId);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsFromFlightMenuSaveThenDiscard() {
        // Round one saves heading mode 2 into the flight state and the default profile file as the
        // string "2". Round two picks 4 but discards it, so both the flight state and the screen's
        // own preferences are back at 2.
        ActivityController<ARDroneFlight> flight = Robolectric.buildActivity(ARDroneFlight.class).setup();
        Preferences a = fromMenu(flight);
        pick(a, R.string.HeadingModeName, 2);
        backTo(flight, a, R.id.saveProfile);
        assertEquals(2, ARDroneDemo.mDS.headingMode);
        assertEquals("2", a.getSharedPreferences("ARDroneFlight_default_profile", 0)
                .getString(a.getString(R.string.HeadingModeName), null));

        a = fromMenu(flight);
        pick(a, R.string.HeadingModeName, 4);
        backTo(flight, a, R.id.discardProfile);
        assertEquals(2, ARDroneDemo.mDS.headingMode);
        assertEquals("2", prefs(a).getString(a.getString(R.string.HeadingModeName), null));
    }

    @Test
    public void leaveWithDefault() {
        // The default button's result intent carries this category, which the caller can test for.
        assertTrue(leave(open(), R.id.defaultProfile).hasCategory("daltezo.ARDrone.DefaultProfile"));
    }

    @Test
    public void qualityPresetMovesBitrate() {
        Preferences a = open();
        String key = a.getString(R.string.RecordBitrateKey);
        // Presets index the expected array: choosing 2, then 0, then 1 must give 4000, 500 and
        // 1500. Each value shows in the bitrate row's summary, and the loop ends back at the 1500
        // default.
        assertEquals(1500, prefs(a).getInt(key, 0));
        int[] expected = { 500, 1500, 4000 };
        for (int preset : new int[] { 2, 0, 1 }) {
            GamepadTest.clickRow(a, R.string.VideoQualityName);
            ShadowLooper.idleMainLooper();
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, preset, preset);
            ShadowLooper.idleMainLooper();
            assertEquals(expected[preset], prefs(a).getInt(key, 0));
            assertEquals(String.valueOf(expected[preset]), a.findPreference(key).getSummary());
        }
        // the bitrate dialog opens at the preset's value
        GamepadTest.clickRow(a, R.string.RecordBitrateKey);
        // The bar holds the bitrate less 500, so the 1500 preset shows as progress 1000.
        assertEquals(1500 - 500, SeekBarPreference.getSeekBar((SeekBarPreference) a.findPreference(key)).getProgress());
    }

    @Test
    public void bitrateWarningAboveThreshold() {
        Preferences a = open();
        String key = a.getString(R.string.RecordBitrateKey);
        GamepadTest.clickRow(a, R.string.RecordBitrateKey);
        AlertDialog barDialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = SeekBarPreference.getSeekBar((SeekBarPreference) a.findPreference(key));
        // below the threshold (2000) a move is stored at once
        bar.setProgress(1800 - 500);
        // No new dialog means no warning: the latest dialog is still the bar's own. The same
        // offset applies, so progress 1300 stores 1800.
        assertSame(barDialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1800, prefs(a).getInt(key, 0));
        // above it, the warning holds the value back; its reset button goes to the threshold
        bar.setProgress(3000 - 500);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(barDialog, warning);
        // Progress 2500 asks for 3000; while the warning is open the stored value stays at 1800.
        // The negative button then stores the 2000 threshold and moves the bar to 1500.
        assertEquals(1800, prefs(a).getInt(key, 0));
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2000, prefs(a).getInt(key, 0));
        assertEquals(2000 - 500, bar.getProgress());
        // the warning comes again; keeping the value stores it and ends the warnings
        bar.setProgress(3500 - 500);
        warning = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(barDialog, warning);
        // The positive button stores 3500 and turns the warning flag off. After that, 3900 is
        // stored at once and no further warning dialog appears.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3500, prefs(a).getInt(key, 0));
        assertFalse(prefs(a).getBoolean(a.getString(R.string.RecordBitrateWarnName), true));
        bar.setProgress(3900 - 500);
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3900, prefs(a).getInt(key, 0));
    }

    @Test
    public void multiSelectListStoresCheckedValues() {
        Preferences a = open();
        String key = a.getString(R.string.InfoBlock1Name);
        // The default is a comma list of the values 1 to 32; list position i holds the value 2 to
        // the power i, so position 1 is 2 and position 5 is 32.
        assertEquals("1,2,4,8,16,32", prefs(a).getString(key, null));
        GamepadTest.clickRow(a, R.string.InfoBlock1Name);
        ShadowLooper.idleMainLooper();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.getListView().isItemChecked(1));
        // Heading (2) and Flight time (32) off
        d.getListView().performItemClick(null, 1, 1);
        d.getListView().performItemClick(null, 5, 5);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1,4,8,16", prefs(a).getString(key, null));
        // Cancel keeps what was stored
        GamepadTest.clickRow(a, R.string.InfoBlock1Name);
        ShadowLooper.idleMainLooper();
        d = ShadowAlertDialog.getLatestAlertDialog();
        // The reopened dialog reflects the stored list, so position 1 starts unchecked. Checking
        // it and then pressing the negative button must leave "1,4,8,16" as it was.
        assertFalse(d.getListView().isItemChecked(1));
        d.getListView().performItemClick(null, 1, 1);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1,4,8,16", prefs(a).getString(key, null));
    }

    @Test
    public void gamepadAndFirmwareRowsOpenTheirScreens() {
        Preferences a = open();
        GamepadTest.clickRow(a, R.string.GamepadSettingsName);
        // Each getNextStartedActivity takes the oldest started intent off the queue, so the
        // firmware checks below see only the intents started after this one.
        assertEquals("daltezo.ARDrone.GamepadPreferences", Shadows.shadowOf(a).getNextStartedActivity().getAction());
        prefs(a).edit().putString(a.getString(R.string.DroneIPName), "127.0.0.1").putString("droneSSID", "drone")
                .putBoolean("rememberdrone", true).commit();
        GamepadTest.clickRow(a, R.string.FirmwareCheckName);
        Intent firmware = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("daltezo.ARDrone.FirmwareUpdate", firmware.getAction());
        // the stored address counts only while its switch is on
        assertEquals("192.168.1.1", firmware.getStringExtra("daltezo.ARDrone.DroneIP"));
        assertEquals("drone", firmware.getStringExtra("daltezo.ARDrone.DroneSSID"));
        assertTrue(firmware.getBooleanExtra("daltezo.ARDrone.DroneAutoConnect", false));
        prefs(a).edit().putBoolean(a.getString(R.string.ChangeDroneIPName), true).commit();
        GamepadTest.clickRow(a, R.string.FirmwareCheckName);
        firmware = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals("127.0.0.1", firmware.getStringExtra("daltezo.ARDrone.DroneIP"));
        assertTrue(firmware.getBooleanExtra("daltezo.ARDrone.ChangeDroneIP", false));
    }

    // ====== flight animations ======

    private static Dialog animations(Preferences a) {
        // The animations row opens its list as a plain dialog, so the newest dialog is that list.
        GamepadTest.clickRow(a, R.string.AnimationsName);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the names in adapter order, which is the order the list dialog shows.
     */
    private static List<String> names(Dialog d) {
        ListView list = (ListView) d.findViewById(R.id.animationsListView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((AnimationRecord) list.getAdapter().getItem(i)).name);
        return names;
    }

    /**
     * Setting the text is enough; the editor reads the fields when its buttons are clicked.
     */
    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    /** In the open editor: name, repeat and steps (type, delay pairs), then Save. */
    private static Dialog save(Dialog editor, String name, int repeat, int... steps) {
        // Steps come in type/delay pairs, each typed and then added; an odd count throws
        // ArrayIndexOutOfBoundsException at steps[i + 1]. The dialog returned is the newest one
        // after Save, the animation list.
        type(editor, R.id.animationName, name);
        type(editor, R.id.animationRepeat, String.valueOf(repeat));
        for (int i = 0; i < steps.length; i += 2) {
            type(editor, R.id.animationStepType, String.valueOf(steps[i]));
            type(editor, R.id.animationStepDelay, String.valueOf(steps[i + 1]));
            click(editor, R.id.animationAddStep);
        }
        click(editor, R.id.animationSave);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Formats each stored step as sequence:type/delay, joined by spaces; with no steps the result
     * is the empty string.
     */
    private static String steps(Preferences a, int animId) {
        StringBuilder s = new StringBuilder();
        for (Object o : a.animationDatabase.listSteps(animId)) {
            AnimationStep step = (AnimationStep) o;
            s.append(step.sequence).append(':').append(step.type).append('/').append(step.delay).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void createAndEditAnimation() {
        Preferences a = open();
        Dialog list = animations(a);
        // A fresh database has no animations. New hides the list while the editor is open, and
        // Save brings the list back.
        assertEquals(0, names(list).size());
        click(list, R.id.animationsNew);
        assertFalse(list.isShowing());
        list = save(ShadowDialog.getLatestDialog(), "Flip", 2, 16, 500, 17, 1000);
        assertEquals(List.of("Flip"), names(list));
        // The -1 argument selects the default profile; the two steps are numbered from 0 in the
        // order they were added.
        AnimationRecord flip = (AnimationRecord) a.animationDatabase.listAnimations(-1).get(0);
        assertEquals(2, flip.repeat);
        assertEquals("0:16/500 1:17/1000", steps(a, flip.id));

        // edit: the editor shows the stored animation; a tap removes a step
        click(list, R.id.animationsEdit);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("Flip", ((EditText) editor.findViewById(R.id.animationName)).getText().toString());
        ListView stepList = (ListView) editor.findViewById(R.id.animationSteps);
        assertEquals(2, stepList.getAdapter().getCount());
        // Tapping row 0 drops the 16/500 step, and the steps are renumbered on save, so 17/1000
        // becomes sequence 0 and the new 18/200 becomes 1.
        stepList.performItemClick(null, 0, 0);
        list = save(editor, "Flips", 1, 18, 200);
        assertEquals(List.of("Flips"), names(list));
        assertEquals("0:17/1000 1:18/200", steps(a, flip.id));

        // Cancel in the editor stores nothing
        click(list, R.id.animationsEdit);
        editor = ShadowDialog.getLatestDialog();
        type(editor, R.id.animationName, "Other");
        // Cancel discards the typed name "Other"; the newest dialog is the list again, still
        // showing "Flips".
        click(editor, R.id.animationCancel);
        assertEquals(List.of("Flips"), names(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void deleteSelectedAnimationAfterConfirm() {
        Preferences a = open();
        Dialog list = animations(a);
        click(list, R.id.animationsNew);
        list = save(ShadowDialog.getLatestDialog(), "One", 1, 16, 100);
        click(list, R.id.animationsNew);
        list = save(ShadowDialog.getLatestDialog(), "Two", 1, 17, 100);
        assertEquals(List.of("One", "Two"), names(list));

        // the second row picked is the one Delete names, and the one the flight screen plays
        ((ListView) list.findViewById(R.id.animationsListView)).performItemClick(null, 1, 0);
        assertEquals(1, a.getSharedPreferences("ARDroneFlight_default_profile", 0).getInt("activeanimation", 0));
        click(list, R.id.animationsDelete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation names the picked animation through the format string. Its negative
        // button deletes nothing, so both animations remain.
        assertEquals(String.format(a.getString(R.string.AnimationsDeleteConfirm), "Two"),
                Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, a.animationDatabase.listAnimations(-1).size());

        int twoId = ((AnimationRecord) a.animationDatabase.listAnimations(-1).get(1)).id;
        click(list, R.id.animationsDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list = ShadowDialog.getLatestDialog();
        // Deleting "Two" also removes its steps, so listing by its old id gives an empty string.
        assertEquals(List.of("One"), names(list));
        assertEquals("", steps(a, twoId));
        // the selection is back in the list, so Delete works again
        click(list, R.id.animationsDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, names(ShadowDialog.getLatestDialog()).size());
    }

    @Test
    public void animationsBelongToTheCurrentProfile() {
        Preferences a = open();
        click(animations(a), R.id.animationsNew);
        save(ShadowDialog.getLatestDialog(), "Default one", 1);
        // Sets up one profile, "Race" at index 0, and makes it current; the animation list now
        // filters by that profile.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putInt(a.getString(R.string.NumProfilesName), 1)
                .putString(a.getString(R.string.ProfileName) + 0, "Race").putInt(a.getString(R.string.CurrentProfileName), 0)
                .commit();
        Dialog list = animations(a);
        // The animation saved under the default profile does not show here.
        assertEquals(0, names(list).size());
        click(list, R.id.animationsNew);
        list = save(ShadowDialog.getLatestDialog(), "Race one", 1);
        assertEquals(List.of("Race one"), names(list));
        assertEquals(0, ((AnimationRecord) a.animationDatabase.listAnimations(0).get(0)).profileId);
        ((ListView) list.findViewById(R.id.animationsListView)).performItemClick(null, 0, 0);
        // The pick is stored in the "Race" profile's own preference file, not in the default one.
        assertTrue(a.getSharedPreferences("Race", 0).contains("activeanimation"));
    }
}
