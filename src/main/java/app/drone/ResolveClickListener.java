package app.drone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

/**
 * The map fragment's button when the map service cannot be used: opens the app store's page of
 * the service (missing) or the service's settings (disabled).
 */
final class ResolveClickListener implements View.OnClickListener {
	private final Context context;
	private final int status;

	ResolveClickListener(Context context, int status) {
		this.context = context;
		this.status = status;
	}

	@Override
	public final void onClick(View v) {
		Intent intent;
		// Only the disabled status opens settings. Every other status goes to the store page.
		if (status == AvailabilityMessages.SERVICE_DISABLED) {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + AvailabilityMessages.SERVICE_PACKAGE));
		} else {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + AvailabilityMessages.SERVICE_PACKAGE));
		}
		// Without an app for the intent, startActivity throws. That is logged and the click does
		// nothing.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("ARDroneMap", "No activity for " + intent, e);
		}
	}
}
