package org.acra;

import android.app.Application;

import app.drone.AcraConfig;
import app.drone.CrashReportSettings;
import app.drone.LogWriter;

/**
 * Stand-in for the crash-report library's entry point (stubs/, see README). init reads the
 * application's @CrashReportSettings into the config and installs the ErrorReporter.
 */
public final class ACRA {

	public static final String LOG_TAG = "ACRA";

	public static LogWriter log = new LogWriter();

	private static AcraConfig config;

	private static ErrorReporter errorReporter;

	private ACRA() {
	}

	/**
	 * Sets up crash reporting for the application; throws IllegalStateException when called twice
	 * for the same application.
	 */
	public static void init(Application app) {
		if (errorReporter != null && ErrorReporter.getApplication(errorReporter) == app) {
			throw new IllegalStateException("ACRA.init called more than once");
		}
		CrashReportSettings settings = app.getClass().getAnnotation(CrashReportSettings.class);
		if (settings == null) {
			log.w(LOG_TAG, "No @CrashReportSettings on " + app.getClass().getName() + ", crash reporting is off");
			return;
		}
		config = new AcraConfig(settings);
		errorReporter = new ErrorReporter(app);
	}

	/**
	 * The settings that init read; the built-in defaults before init.
	 */
	public static AcraConfig getConfig() {
		if (config == null) {
			config = new AcraConfig(null);
		}
		return config;
	}
}
