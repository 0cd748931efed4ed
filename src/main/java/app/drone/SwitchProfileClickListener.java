package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

/**
 * Settings item that lets the user pick a gamepad button for switching profiles.
 */
public final class SwitchProfileClickListener implements Preference.OnPreferenceClickListener {
	private GamepadPreferences prefs;

	public SwitchProfileClickListener(GamepadPreferences prefs) {
		this.prefs = prefs;
	}

	/**
	 * Opens the button-assignment dialog for the profile-switch action; the click is always
	 * reported as handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		GamepadPreferences.showButtonDialog(prefs, R.string.SwitchProfileName, R.string.SwitchProfile);
		return true;
	}

}
