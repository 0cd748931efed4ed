/*
 * Tests crash reporting under Robolectric by throwing on a worker thread and driving the crash
 * dialog that follows. Before each test, a local HTTP server records every POST to /report. The
 * config's formUri is redirected to that server, and every other setting is passed through
 * unchanged. crash() throws the exception, checks the crash toast, the killed process and the
 * saved report file, then starts the dialog activity from the intent it left. The tests then press
 * OK or Cancel and check what reached the server and what stayed on disk.
 */
package app.drone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportingInteractionMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import daltezo.ARDrone.ARDroneAcra;
import daltezo.ARDrone.R;

/**
 * Crash reports: ARDroneAcra sets up the reporter; an uncaught exception shows the crash dialog,
 * whose OK posts the report to the form address (a local server here) and whose Cancel sends none.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	private HttpServer server;
	private final BlockingQueue<String[]> posts = new LinkedBlockingQueue<String[]>();
	private Application app;
	private Activity crashDialog;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is then read back into the form address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/report", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), "UTF-8");
			// Each entry is method, Authorization, Content-Type and body, at indices 0 to 3, as
			// the tests read them.
			posts.add(new String[] {exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Authorization"),
					exchange.getRequestHeaders().getFirst("Content-Type"), body});
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The form address comes from the config: point it at this machine.
		AcraConfig config = ACRA.getConfig();
		final CrashReportSettings given = config.delegate;
		final String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
		// The proxy answers formUri with the local address and hands every other call, with its
		// arguments, to the settings that were there before.
		config.delegate = (CrashReportSettings) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {CrashReportSettings.class},
				(proxy, method, args) -> method.getName().equals("formUri") ? local : method.invoke(given, args));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void applicationStartsWithReportingSetUp() {
		assertTrue(app instanceof ARDroneAcra);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
		assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().interactionMode());
		assertEquals("crashuser", ACRA.getConfig().formUriBasicAuthLogin());
	}

	@Test
	public void okPostsTheReportWithBasicAuth() throws Exception {
		AlertDialog dialog = crash();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("flying backwards");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued tasks lets the click's work finish before the activity
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(crashDialog.isFinishing());

		// The report is posted from another thread, so this waits up to 10 s instead of reading at
		// once.
		String[] post = posts.poll(10, TimeUnit.SECONDS);
		assertNotNull("no report posted", post);
		assertEquals("POST", post[0]);
		// HTTP Basic sends "login:password" Base64 encoded after "Basic ".
		assertEquals("Basic " + java.util.Base64.getEncoder().encodeToString("crashuser:PASSWORD_PLACEHOLDER".getBytes("UTF-8")), post[1]);
		assertEquals("application/x-www-form-urlencoded", post[2]);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : post[3].split("&")) {
			// A limit of 2 keeps any "=" inside a value, which decoding then turns back into text.
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertTrue(form.get("STACK_TRACE").contains("IllegalStateException: rotor jammed"));
		assertEquals("flying backwards", form.get("USER_COMMENT"));
		assertEquals("daltezo.ARDrone", form.get("PACKAGE_NAME"));
		assertEquals("1.0", form.get("APP_VERSION_NAME"));
		assertNotNull(form.get("REPORT_ID"));
		assertEquals(app.getString(R.string.crash_dialog_ok_toast), ShadowToast.getTextOfLatestToast());
		// A sent report has its file removed, so none should remain on disk.
		waitForNoReports();
	}

	@Test
	public void cancelSendsNothing() throws Exception {
		AlertDialog dialog = crash();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(crashDialog.isFinishing());
		assertEquals(0, reports().length);
		// Waiting half a second gives a stray post time to arrive before checking that none came.
		Thread.sleep(500);
		assertTrue(posts.isEmpty());
	}

	/**
	 * An activity of the app is running when another thread throws: the crash toast shows, the
	 * activity is finished, the process ends and the crash dialog is started with the saved report.
	 */
	private AlertDialog crash() throws Exception {
		Activity running = Robolectric.buildActivity(Activity.class).setup().get();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("rotor jammed");
		});
		worker.start();
		// the reporter waits for the crash toast's time (the clock of the app's code is Robolectric's)
		for (int i = 0; i < 100 && worker.isAlive(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(500));
			worker.join(100);
		}
		assertTrue(running.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(1, reports().length);
		assertEquals(app.getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());

		// The reporter started the dialog activity with the saved report, and this intent is used
		// to bring that activity up.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), started.getComponent().getClassName());
		crashDialog = Robolectric.buildActivity(BaseActivity.class, started).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.crash_dialog_title), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/**
	 * Depth-first search that returns the first view of the type, the root first, or null if none
	 * matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private File[] reports() {
		// Saved reports are the ".stacktrace" files in the app's files directory.
		return app.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
	}

	private void waitForNoReports() throws InterruptedException {
		// Polls for up to 50 × 100 ms = 5 s, because the report file is deleted on the sending
		// thread.
		for (int i = 0; i < 50 && reports().length > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, reports().length);
	}
}
