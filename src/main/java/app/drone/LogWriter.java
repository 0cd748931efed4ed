package app.drone;

import android.util.Log;

/**
 * The crash reporter's log (ACRA.log): writes to the Android log.
 */
public class LogWriter {

	/**
	 * Each method returns what android.util.Log returns for the call.
	 */
	public int d(String tag, String msg) {
		return Log.d(tag, msg);
	}

	public int w(String tag, String msg) {
		return Log.w(tag, msg);
	}

	public int e(String tag, String msg, Throwable tr) {
		return Log.e(tag, msg, tr);
	}
}
