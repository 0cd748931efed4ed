package app.drone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import daltezo.ARDrone.R;

/**
 * Whether the phone's map service can be used, and what the map fragment tells the user when it
 * cannot.
 */
public final class AvailabilityMessages {
	/** The package of the phone's map service. */
	public static final String SERVICE_PACKAGE = "com.google.android.gms";
	public static final int SUCCESS = 0;
	/**
	 * getMessage formats any code other than these two into the generic error text.
	 */
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_DISABLED = 3;

	private AvailabilityMessages() {
	}

	/** @return SUCCESS, SERVICE_MISSING or SERVICE_DISABLED. */
	public static int getStatus(Context context) {
		try {
			// The service counts as present if its package is installed. Flags 0 request no extra
			// package details.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(SERVICE_PACKAGE, 0);
			// An installed but disabled package gives SERVICE_DISABLED.
			return info.enabled ? SUCCESS : SERVICE_DISABLED;
		} catch (PackageManager.NameNotFoundException e) {
			return SERVICE_MISSING;
		}
	}

	public static String getMessage(Context context, int status) {
		switch (status) {
		case SERVICE_MISSING:
			return context.getString(R.string.MapServiceMissing);
		case SERVICE_DISABLED:
			return context.getString(R.string.MapServiceDisabled);
		default:
			// Any other code, SUCCESS included, is inserted into the error text.
			return context.getString(R.string.MapServiceError, status);
		}
	}

	/** @return the text of the button that mends the status, or null if there is none. */
	public static String getButtonText(Context context, int status) {
		switch (status) {
		case SERVICE_MISSING:
			return context.getString(R.string.MapServiceInstall);
		case SERVICE_DISABLED:
			return context.getString(R.string.MapServiceEnable);
		default:
			// SUCCESS and unknown codes have no button, so callers must handle null.
			return null;
		}
	}
}
