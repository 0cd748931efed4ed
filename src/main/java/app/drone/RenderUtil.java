package app.drone;

import android.os.Looper;

public final class RenderUtil {

	private RenderUtil() {
	}

	/**
	 * @return true if the caller runs on the main (UI) thread.
	 */
	public static boolean isUiThread() {
		// Compares threads directly and returns true only on the main looper's thread.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}
}
