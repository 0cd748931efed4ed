/*
 * Lifecycle handler that acts only on creation with saved state, where it tells the crash reporter
 * which activity was created last; every other callback is empty.
 */
package app.drone;

import android.app.Activity;
import android.os.Bundle;

import org.acra.ErrorReporter;

public final class CrashReportLifecycle implements ActivityLifecycleHandler {
	
	private ErrorReporter reporter;

	public CrashReportLifecycle(ErrorReporter reporter) {
		this.reporter = reporter;
	}
	
	@Override
	public void onCreateWithState(Activity activity, Bundle savedInstanceState) {
		// BaseActivity instances are skipped, so the reporter keeps the last activity that is not
		// a BaseActivity.
		if (!(activity instanceof BaseActivity)) {
			ErrorReporter.setLastActivity(reporter, activity);
		}
	}

	@Override
	public void onCreate(Activity activity) { }

	@Override
	public void onResume(Activity activity) { }

	@Override
	public void onPause(Activity activity) { }

	@Override
	public void onStop(Activity activity) { }

	@Override
	public void onSaveState(Activity activity, Bundle outState) { }

	@Override
	public void onDestroy(Activity activity) { }

}
