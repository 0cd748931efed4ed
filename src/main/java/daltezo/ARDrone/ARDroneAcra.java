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
		formUriBasicAuthLogin = "crashuser",
		formUriBasicAuthPassword = "PASSWORD_PLACEHOLDER",
		toastTextResId = R.string.crash_toast_text,
		okButtonResId = R.string.crash_dialog_ok_toast,
		interactionMode = ReportingInteractionMode.DIALOG,
		notificationIconResId = android.R.drawable.stat_notify_error,
		dialogIconResId = android.R.drawable.ic_dialog_info,
		titleResId = R.string.crash_dialog_title,
		textResId = R.string.crash_dialog_text,
		commentPromptResId = R.string.crash_dialog_comment_prompt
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
