/*
 * Drives the FirmwareUpdate screen end to end: a JDK HttpServer on a free loopback port serves a
 * fixed 150000-byte random firmware at /ardrone2_update.plf, and a FakeFtpServer with an anonymous
 * account receives the upload. servers() starts both before each test and points the firmwareURL
 * preference at the web server; open() launches the screen from the settings row; the tests then
 * wait with waitFor and compare the bytes on the FTP file system and in
 * FirmwareUpdate.firmwareFile(). The stall flag and the release latch let a test hold the download
 * partway, and stop() opens the latch before shutting the servers. waitFor, droneNetwork and
 * droneNetworkJoined are shared with BillingTest.
 */
package daltezo.ARDrone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The firmware update screen: download from a local web server, send to a local FTP "drone". */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled from a Random seeded with 7, so every run serves the same bytes.
     */
    private final byte[] firmware = new byte[150000];
    /**
     * Counted down by the cancel test or by stop(), letting a stalled response finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer web;
    private FakeFtpServer drone;
    /**
     * Volatile because the server's pool threads read it while the test thread writes it.
     */
    private volatile boolean stall;

    @Before
    public void servers() throws Exception {
        new Random(7).nextBytes(firmware);
        // Port 0 takes any free port; setUrl reads the chosen one back through getAddress().
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a stalled response block its own thread while other requests are
        // still served.
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/", exchange -> {
            // Any other path gets a 404 with no body (length -1); the failed-download test relies
            // on this.
            if (!exchange.getRequestURI().getPath().equals("/ardrone2_update.plf")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // The header always announces the full 150000 bytes, even when stalling, so the client
            // is left waiting for a partial body.
            exchange.sendResponseHeaders(200, firmware.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // When stalling, only the first 5000 bytes go out and are flushed, so the client
                // writes a non-empty file before the pause.
                out.write(firmware, 0, stall ? 5000 : firmware.length);
                out.flush();
                if (stall) {
                    // Waits up to 20 s for release, then sends the remaining 145000 bytes.
                    release.await(20, TimeUnit.SECONDS);
                    out.write(firmware, 5000, firmware.length - 5000);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        web.start();
        drone = new FakeFtpServer();
        // Port 0 again; open() reads the chosen control port back.
        drone.setServerControlPort(0);
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        files.add(new DirectoryEntry("/"));
        drone.setFileSystem(files);
        UserAccount anonymous = new UserAccount("anonymous", "", "/");
        // Anonymous login needs no password, and uploads land under the root directory added
        // above.
        anonymous.setPasswordRequiredForLogin(false);
        drone.addUserAccount(anonymous);
        drone.start();
        // The default URL is the server root; the failed-download test points it elsewhere.
        setUrl("/");
    }

    @After
    public void stop() {
        // Counted down first, so a handler still waiting on a stalled response can return before
        // web.stop.
        release.countDown();
        web.stop(0);
        drone.stop();
        // Deleted so one test's download cannot satisfy the next test's file checks.
        FirmwareUpdate.firmwareFile().delete();
    }

    private void setUrl(String path) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("firmwareURL", "http://127.0.0.1:" + web.getAddress().getPort() + path).commit();
    }

    /** The screen as the settings' firmware row starts it. */
    private FirmwareUpdate open(boolean customIp, String ssid) {
        // The settings screen is built so its firmware row starts the update the way the app does.
        Preferences settings = Robolectric.buildActivity(Preferences.class, new Intent("droneapps.ARDrone.Preferences")).setup().get();
        String local = "127.0.0.1:" + drone.getServerControlPort();
        // Points DroneIPName at the FTP server, sets ChangeDroneIPName to customIp and stores the
        // drone SSID for the rejoin.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(settings.getString(R.string.DroneIPName), local)
                .putBoolean(settings.getString(R.string.ChangeDroneIPName), customIp).putString("droneSSID", ssid).commit();
        // The intent the row starts must resolve to FirmwareUpdate through the manifest.
        GamepadTest.clickRow(settings, R.string.FirmwareCheckName);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FirmwareUpdate.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        if (!customIp) {
            // the drone's default address is not this machine
            intent.putExtra("daltezo.ARDrone.DroneIP", local);
        }
        FirmwareUpdate f = Robolectric.buildActivity(FirmwareUpdate.class, intent).setup().get();
        // Taps FirmwareV2 only when it is unchecked, so a box that is already checked is not
        // turned off again.
        CheckBox v2 = (CheckBox) f.findViewById(R.id.FirmwareV2);
        if (!v2.isChecked()) {
            v2.performClick();
        }
        return f;
    }

    /**
     * Polls done, idling the main looper between checks so posted callbacks and AsyncTask results
     * run, with 20 ms sleeps for background threads; fails once 15000 ms of wall time have passed.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private byte[] sent() throws Exception {
        // The upload's path on the FTP file system; null means nothing has been sent.
        FileEntry entry = (FileEntry) drone.getFileSystem().getEntry("/ardrone2_update.plf");
        if (entry == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = entry.createInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    @Test
    public void updateDownloadsThenSendsToDroneWithProgress() throws Exception {
        FirmwareUpdate f = open(true, "");
        f.findViewById(R.id.FirmwareStart).performClick();
        String done = f.getString(R.string.FirmwareSent);
        // The FirmwareSent toast marks the end of the upload.
        waitFor(() -> done.equals(toast()));
        assertArrayEquals(firmware, sent());
        // The local copy must match the served bytes as well.
        assertArrayEquals(firmware, java.nio.file.Files.readAllBytes(FirmwareUpdate.firmwareFile().toPath()));
        int dialogs = 0;
        // Every ProgressDialog ever shown must end at 100, and exactly 2 must exist: one for the
        // download and one for the send.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                assertEquals(100, ((ProgressDialog) d).getProgress());
                dialogs++;
            }
        }
        assertEquals("download and send progress", 2, dialogs);
    }

    @Test
    public void failedDownloadIsReportedAndNothingSent() throws Exception {
        // Requests now fall under /missing/, which the server answers with 404.
        setUrl("/missing/");
        FirmwareUpdate f = open(true, "");
        f.findViewById(R.id.FirmwareStart).performClick();
        String failed = f.getString(R.string.FirmwareDownloadFailed);
        waitFor(() -> failed.equals(toast()));
        // A short wall-clock pause and idle give an upload, if one had started, time to reach the
        // FTP server before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sent());
        assertFalse(FirmwareUpdate.firmwareFile().exists());
    }

    @Test
    public void cancelDuringDownloadDeletesTheFile() throws Exception {
        // From here the server sends 5000 bytes and then waits on release.
        stall = true;
        FirmwareUpdate f = open(true, "");
        f.findViewById(R.id.FirmwareStart).performClick();
        // A non-empty file shows the first chunk has arrived and the download is in progress.
        waitFor(() -> FirmwareUpdate.firmwareFile().length() > 0);
        ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancels through the download dialog's negative button.
        download.getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
        // Lets the server handler finish instead of waiting out its 20 s.
        release.countDown();
        String failed = f.getString(R.string.FirmwareDownloadFailed);
        // A cancelled download reports the same FirmwareDownloadFailed toast as a failed one.
        waitFor(() -> failed.equals(toast()));
        assertFalse(download.isShowing());
        assertFalse(FirmwareUpdate.firmwareFile().exists());
        assertNull(sent());
    }

    /** Saves the drone's network "MyDrone" on the phone; returns its id. */
    static int droneNetwork(WifiManager wifi) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration holds an ASCII SSID wrapped in double quotes.
        config.SSID = "\"MyDrone\"";
        return wifi.addNetwork(config);
    }

    /** The phone is on the drone's network now, as the system announces it. */
    static void droneNetworkJoined(Application app) {
        // WifiInfo has no public constructor, so Shadow.newInstanceOf builds one.
        WifiInfo info = Shadow.newInstanceOf(WifiInfo.class);
        ((ShadowWifiInfo) Shadow.extract(info)).setSSID("MyDrone");
        // Both the connection info and a connected Wi-Fi NetworkInfo are set before the broadcast,
        // so a receiver that queries either one sees MyDrone joined.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Test
    public void droneNetworkIsRejoinedAfterTheDownload() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int id = droneNetwork(wifi);
        // Default drone IP, so open() passes the FTP address as an extra; MyDrone is saved on the
        // phone.
        FirmwareUpdate f = open(false, "MyDrone");
        f.findViewById(R.id.FirmwareStart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        assertEquals(id, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // Nothing may reach the FTP server before the drone's network is announced.
        assertNull("not sent before the drone's network is back", sent());
        // Only this join broadcast lets the upload go ahead.
        droneNetworkJoined(app);
        String done = f.getString(R.string.FirmwareSent);
        waitFor(() -> done.equals(toast()));
        assertArrayEquals(firmware, sent());
    }

    @Test
    public void rejoinRetriesTheSavedNetworkOnceThenAsksTheUser() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        droneNetwork(wifi);
        // No join broadcast is sent in this test, so every rejoin attempt times out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ConnectedSSID", "OtherDrone").commit();
        FirmwareUpdate f = open(false, "MyDrone");
        f.findViewById(R.id.FirmwareStart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A registered receiver shows the download has finished and the rejoin has begun.
        waitFor(() -> FirmwareUpdate.getWifiStateReceiver(f) != null);
        Dialog download = ShadowDialog.getLatestDialog();
        // First 31 s: one retry follows, so a receiver stays registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue("retried with the saved network", FirmwareUpdate.getWifiStateReceiver(f) != null);
        // Second 31 s: the receiver is removed and a new prompt dialog replaces the download
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(FirmwareUpdate.getWifiStateReceiver(f));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != download && prompt.isShowing());
        // 120 s more with the same latest dialog shows no further attempt is scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue("no further retry", prompt == ShadowDialog.getLatestDialog());
        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String done = f.getString(R.string.FirmwareSent);
        waitFor(() -> done.equals(toast()));
        assertArrayEquals(firmware, sent());
    }
}
