package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class CameraToggleClickListener implements Preference.OnPreferenceClickListener {
	private GamepadPreferences prefs;

	public CameraToggleClickListener(GamepadPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Opens the button-assignment dialog for the camera-toggle action; the click is always
	 * reported as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		GamepadPreferences.showButtonDialog(prefs, R.string.CameraToggleName, R.string.CameraToggle);
		// Returning true stops the preference's default click handling.
		return true;
	}

}
