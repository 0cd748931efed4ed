package org.acra;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import app.drone.AcraConfig;
import app.drone.ActivityLifecycleForwarder;
import app.drone.BaseActivity;
import app.drone.CrashReportLifecycle;
import app.drone.CrashToastThread;
import app.drone.PackageHelper;
import app.drone.ToastWaiter;
import org.acra.sender.HttpSender;

/**
 * Stand-in for the crash-report library's reporter (stubs/, see README). It is the default
 * uncaught-exception handler: it collects a report into the app's files folder, then in DIALOG
 * mode shows the crash toast and BaseActivity (which sends the report on OK), finishes the last
 * activity and ends the process; in SILENT mode it sends the report and hands the exception on.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {

	/** The intent extra naming the saved report file. */
	public static final String EXTRA_REPORT_FILE = "REPORT_FILE_NAME";

	private static final String REPORT_SUFFIX = ".stacktrace";

	/** False while the crash toast shows; ToastWaiter sets it when the toast is over. */
	private static volatile boolean toastWaitEnded = true;

	private final Application context;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private final Date appStartDate = new Date();

	/** The last created activity (CrashReportLifecycle), finished after a crash. */
	private Activity lastActivity;

	ErrorReporter(Application app) {
		this.context = app;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof ErrorReporter) {
			previous = ((ErrorReporter) previous).defaultHandler;
		}
		this.defaultHandler = previous;
		Thread.setDefaultUncaughtExceptionHandler(this);
		app.registerActivityLifecycleCallbacks(new ActivityLifecycleForwarder(new CrashReportLifecycle(this)));
	}

	public static Activity setLastActivity(ErrorReporter reporter, Activity activity) {
		reporter.lastActivity = activity;
		return activity;
	}

	public static Application getApplication(ErrorReporter reporter) {
		return reporter.context;
	}

	public static void endToastWait() {
		toastWaitEnded = true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		AcraConfig config = ACRA.getConfig();
		String fileName = null;
		try {
			ACRA.log.e(ACRA.LOG_TAG, "Caught a " + e.getClass().getSimpleName() + " exception for "
					+ context.getPackageName() + ". Building report.", e);
			fileName = saveReport(context, collect(config, e));
		} catch (Exception ex) {
			ACRA.log.e(ACRA.LOG_TAG, "Could not save the crash report", ex);
		}

		if (config.interactionMode() != ReportingInteractionMode.DIALOG) {
			if (fileName != null) {
				final String silentReport = fileName;
				Thread sender = new Thread() {
					@Override
					public void run() {
						sendReport(context, silentReport, null);
					}
				};
				sender.start();
				try {
					sender.join();
				} catch (InterruptedException ignored) {
					ACRA.log.d(ACRA.LOG_TAG, "Interrupted while sending the report.");
				}
			}
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, e);
			}
			return;
		}

		if (config.toastTextResId() != 0) {
			toastWaitEnded = false;
			startDaemon(new CrashToastThread(this));
			startDaemon(new ToastWaiter(this));
		}
		if (fileName != null) {
			Intent dialog = new Intent(context, BaseActivity.class);
			dialog.putExtra(EXTRA_REPORT_FILE, fileName);
			dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dialog);
		}
		while (!toastWaitEnded) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignored) {
				ACRA.log.d(ACRA.LOG_TAG, "Interrupted while waiting for the Toast to end.");
			}
		}
		if (lastActivity != null) {
			lastActivity.finish();
			lastActivity = null;
		}
		// The crashed thread may be the main one; the dialog runs in its own process.
		Process.killProcess(Process.myPid());
	}

	/**
	 * Sends a saved report with the user's comment (may be null) on this thread, and deletes it
	 * once it is sent; returns whether it was sent.
	 */
	public static boolean sendReport(Context context, String fileName, String comment) {
		File file = new File(context.getFilesDir(), fileName);
		try {
			Properties saved = new Properties();
			InputStream in = new FileInputStream(file);
			try {
				saved.load(in);
			} finally {
				in.close();
			}
			Map<String, String> report = new LinkedHashMap<String, String>();
			for (ReportField field : ReportField.values()) {
				String value = field == ReportField.USER_COMMENT ? comment : saved.getProperty(field.name());
				if (value != null) {
					report.put(field.name(), value);
				}
			}
			new HttpSender(ACRA.getConfig()).send(report);
			deleteReport(context, fileName);
			return true;
		} catch (IOException e) {
			ACRA.log.e(ACRA.LOG_TAG, "Could not send the crash report " + fileName, e);
			return false;
		}
	}

	/**
	 * Removes a saved report that will not be sent.
	 */
	public static void deleteReport(Context context, String fileName) {
		if (!new File(context.getFilesDir(), fileName).delete()) {
			ACRA.log.w(ACRA.LOG_TAG, "Could not delete the crash report " + fileName);
		}
	}

	private Map<ReportField, String> collect(AcraConfig config, Throwable e) {
		List<ReportField> fields = Arrays.asList(config.customReportContent().length > 0
				? config.customReportContent() : ReportField.values());
		Map<ReportField, String> report = new LinkedHashMap<ReportField, String>();
		PackageInfo info = fields.contains(ReportField.APP_VERSION_CODE) || fields.contains(ReportField.APP_VERSION_NAME)
				? new PackageHelper(context).getPackageInfo() : null;
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		for (ReportField field : fields) {
			String value = null;
			switch (field) {
			case REPORT_ID: value = UUID.randomUUID().toString(); break;
			case PACKAGE_NAME: value = context.getPackageName(); break;
			case APP_VERSION_CODE: value = info != null ? Integer.toString(info.versionCode) : null; break;
			case APP_VERSION_NAME: value = info != null ? info.versionName : null; break;
			case ANDROID_VERSION: value = Build.VERSION.RELEASE; break;
			case BRAND: value = Build.BRAND; break;
			case PHONE_MODEL: value = Build.MODEL; break;
			case USER_APP_START_DATE: value = appStartDate.toString(); break;
			case USER_CRASH_DATE: value = new Date().toString(); break;
			case STACK_TRACE: value = trace.toString(); break;
			// Fields this stub does not fill are left out of the report; the real library collects
			// many more kinds of data.
			default: break;
			}
			if (value != null) {
				report.put(field, value);
			}
		}
		return report;
	}

	private static String saveReport(Context context, Map<ReportField, String> report) throws IOException {
		Properties saved = new Properties();
		for (Map.Entry<ReportField, String> field : report.entrySet()) {
			saved.setProperty(field.getKey().name(), field.getValue());
		}
		String fileName = System.currentTimeMillis() + REPORT_SUFFIX;
		OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName));
		try {
			saved.store(out, null);
		} finally {
			out.close();
		}
		return fileName;
	}

	private static void startDaemon(Thread thread) {
		thread.setDaemon(true);
		thread.start();
	}
}
