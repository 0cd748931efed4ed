/*
 * Drives the BillingUpdate screen under Robolectric, with StoreStandIn bound as the store service,
 * and checks the licence dialogs it shows online and offline and the licence preferences it leaves
 * behind. Each test sets connectivity with online, opens the screen through its intent with open,
 * waits for each next alert with answer and presses its buttons with click, which also drains the
 * main looper. store() runs before every test and binds the store, saves the drone SSID "MyDrone"
 * with its saved network, and clears ARDroneDemo.ephemerisUpdate. unpaid() runs after every test
 * and marks the licence item unowned again, so a purchase does not carry over into later tests.
 */
package daltezo.ARDrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import billing.StoreStandIn;

/** The purchase and licence screen against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Id from FirmwareTest.droneNetwork; the offline test expects the screen to re-enable exactly
     * this network.
     */
    private int droneNetwork;

    @Before
    public void store() {
        // Must happen before any screen opens, because BillingUpdate.storeIntent() only reaches
        // StoreStandIn once this mapping is registered.
        registerStore(app);
        // The ConnectDrone prompt shows this name, and droneNetwork saves a network under it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("droneSSID", "MyDrone").commit();
        droneNetwork = FirmwareTest.droneNetwork(wifi);
        // Static flag, so it is reset here; the unpaid online test asserts that the check sets it
        // to true.
        ARDroneDemo.ephemerisUpdate = false;
    }

    /** The phone's store, as the host has it: the stand-in answers the app's store binding. */
    static void registerStore(Application app) {
        // Robolectric answers any bindService with this intent by connecting to this StoreStandIn
        // instance under the given component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BillingUpdate.storeIntent(),
                new ComponentName("com.android.vending", StoreStandIn.class.getName()), new StoreStandIn());
    }

    @After
    public void unpaid() {
        // StoreStandIn ownership is static; left set, the owned licence from the purchase test
        // would make the unpaid tests pass the check.
        StoreStandIn.setOwned(BillingUpdate.LICENCE_ITEM, false);
    }

    private void online(boolean on) {
        // A null active network reads as offline; otherwise the active network is a connected
        // Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private ActivityController<BillingUpdate> open() throws InterruptedException {
        Intent intent = new Intent("daltezo.ARDrone.BillingUpdate");
        // Checks that the action resolves to BillingUpdate through the manifest, the way the menu
        // launches it, before the activity is built.
        assertEquals(BillingUpdate.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<BillingUpdate> screen = Robolectric.buildActivity(BillingUpdate.class, intent).setup();
        return screen;
    }

    /** Waits for a dialog, other than a progress dialog, that follows the one given. */
    private static AlertDialog answer(Dialog before) throws InterruptedException {
        // Polls through waitFor, which idles the main looper, until the newest dialog differs from
        // before and is an AlertDialog but not a ProgressDialog (itself an AlertDialog subclass),
        // so the check's progress dialog is skipped; null accepts the first such dialog.
        FirmwareTest.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted, so the next dialog or the finish is visible right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // The message sits in the standard android.R.id.message view of the alert layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private boolean trialAllows() {
        app.drone.ObfuscatedPreferences prefs = ARDroneSurface.licencePreferences(app);
        // True when dt is set, cl is flagged, or clt lies less than 1209600000 ms before now.
        return prefs.getBoolean("dt", false) || prefs.getFlag("cl") || System.currentTimeMillis() - prefs.getLong("clt") < 1209600000L;
    }

    @Test
    public void aTestsOwnPurchaseMakesTheCheckPass() throws Exception {
        // Owned before the screen opens, so the first store query already answers paid.
        StoreStandIn.setOwned(BillingUpdate.LICENCE_ITEM, true);
        online(true);
        open();
        assertEquals(app.getString(R.string.LicencePaid), message(answer(null)));
        assertTrue(trialAllows());
    }

    @Test
    public void onlineTheStoreAnswersUnpaidAndNothingUnlocks() throws Exception {
        online(true);
        BillingUpdate screen = open().get();
        AlertDialog dialog = answer(null);
        assertEquals(app.getString(R.string.LicenceUnpaid), message(dialog));
        assertFalse(trialAllows());
        assertTrue("the online moment asks for an ephemeris update", ARDroneDemo.ephemerisUpdate);
        // Positive on the unpaid dialog starts a purchase; the next alert must read "Billing
        // unavailable" and nothing may unlock.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        AlertDialog buy = answer(dialog);
        assertEquals("Billing unavailable", message(buy));
        assertFalse(trialAllows());
        click(buy, AlertDialog.BUTTON_POSITIVE);
        // Confirming that message closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineOffersWifiSettingsAndRechecksThenRejoinsTheDrone() throws Exception {
        online(false);
        ActivityController<BillingUpdate> screen = open();
        AlertDialog offline = answer(null);
        assertEquals(app.getString(R.string.BillingOffline), message(offline));
        click(offline, AlertDialog.BUTTON_POSITIVE);
        // Positive on the offline dialog opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        online(true);
        // Returning from settings: the restart and resume must run the store check again, now
        // online, and it answers unpaid.
        screen.pause().stop().restart().start().resume();
        AlertDialog unpaid = answer(offline);
        assertEquals(app.getString(R.string.LicenceUnpaid), message(unpaid));
        // Negative on the unpaid dialog starts the rejoin; the screen stays open until the join is
        // announced.
        click(unpaid, AlertDialog.BUTTON_NEGATIVE);
        assertFalse("waits for the drone's network", screen.get().isFinishing());
        // first holds the id passed to enableNetwork, which must be the saved MyDrone network.
        assertEquals(droneNetwork, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        FirmwareTest.droneNetworkJoined(app);
        FirmwareTest.waitFor(() -> screen.get().isFinishing());
    }

    @Test
    public void declinedOfflineRecheckLeavesInsteadOfAskingAgain() throws Exception {
        online(false);
        BillingUpdate screen = open().get();
        // Cancelling the offline dialog rather than pressing one of its buttons.
        answer(null).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        FirmwareTest.waitFor(screen::isFinishing);
    }

    @Test
    public void cancellingTheProgressCancelsTheRunningCheck() throws Exception {
        online(true);
        java.util.List<Runnable> held = new java.util.ArrayList<>();
        // AsyncTask work is queued in held instead of running, so the check is still pending when
        // its progress dialog is cancelled.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        BillingUpdate screen = open().get();
        // Right after setup the newest dialog is the check's progress dialog, because its task has
        // not run.
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingUpdate.createEmptyDownloadTask().isCancelled());
        // The held work runs only after the cancel; it must neither show a result dialog nor keep
        // the screen open.
        held.forEach(Runnable::run);
        FirmwareTest.waitFor(screen::isFinishing);
        // Reference equality: the progress dialog is still the latest, so no result dialog
        // appeared.
        assertTrue("no dialog after the cancel", progress == ShadowDialog.getLatestDialog());
    }

    @Test
    public void rejoinRetriesOnceThenAsksTheUser() throws Exception {
        // Nothing here sends a join broadcast, so every rejoin attempt runs until it times out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ConnectedSSID", "OtherDrone").commit();
        online(false);
        BillingUpdate screen = open().get();
        click(answer(null), AlertDialog.BUTTON_POSITIVE);
        online(true);
        // After the positive click and the return online, finishing registers a Wi-Fi receiver for
        // the rejoin rather than closing at once.
        BillingUpdate.finishActivity(screen);
        assertNotNull(BillingUpdate.getWifiStateReceiver(screen));
        // 31 s of main-looper time ends the first attempt; the receiver is still registered
        // because one retry follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNotNull("retried with the saved network", BillingUpdate.getWifiStateReceiver(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // After another 31 s the retry is over and the ConnectDrone prompt, formatted with
        // MyDrone, appears.
        AlertDialog prompt = answer(null);
        assertEquals(app.getString(R.string.ConnectDrone, "MyDrone"), message(prompt));
        // A further 120 s with no new dialog shows nothing is scheduled after the prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue("no further retry", prompt == ShadowDialog.getLatestDialog());
    }
}
