package daltezo.ARDrone;

import android.app.Application;
import android.util.Log;

import app.drone.CrashReportSettings;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;

/**
 * This class handles the initialisation of Crash collection and reporting
 * using the ACRA library.
 * 
 * This also contains all the configurable ACRA report settings and triggers. 
 *
 */
@CrashReportSettings(
		formUri = "http://crashreporter.example/acrareport",
		formKey = "",
		userName = "crashuser",
		password = "PASSWORD_PLACEHOLDER",
		toastEnabled = true,
		okToastText = R.string.crash_dialog_ok_toast,
		mode = ReportingInteractionMode.DIALOG,
		notificationIcon = android.R.drawable.stat_notify_error,
		notificationTickerText = R.string.crash_notif_ticker_text,
		notificationTitle = R.string.crash_notif_title,
		notificationText = R.string.crash_notif_text,
		dialogIcon = android.R.drawable.ic_dialog_info,
		dialogTitle = R.string.crash_dialog_title,
		dialogText = R.string.crash_dialog_text,
		commentPrompt = R.string.crash_dialog_comment_prompt
)
public class ARDroneAcra extends Application {

	/**
	 * The annotation on this class holds the report destination, the DIALOG interaction mode and
	 * its texts; onCreate only starts the library.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			// ACRA.init can throw IllegalStateException; it is caught and logged at debug level
			// only, so the app still starts when crash reporting could not be set up.
			ACRA.init( this );
		}
		catch ( IllegalStateException e ) {
			Log.d( "ARDrone Flight ACRA", "ACRA initialisation failed. " );
		}
	}
}
