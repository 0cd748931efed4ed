package org.acra;

/**
 * Stand-in for the crash-report library's interaction modes (stubs/, see README): SILENT sends the
 * report without asking, DIALOG asks the user first (app.drone.BaseActivity).
 */
public enum ReportingInteractionMode {
	/**
	 * The real library also has TOAST and NOTIFICATION; this stub has neither.
	 */
	SILENT, DIALOG
}
