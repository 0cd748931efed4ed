/*
 * Clicking the camera preference opens the gamepad button dialog, passing the camera name and
 * camera string resources.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class CameraPrefClickListener implements Preference.OnPreferenceClickListener {
	private GamepadPreferences prefs;

	public CameraPrefClickListener(GamepadPreferences prefs) {
		this.prefs = prefs;
	}

	public boolean onPreferenceClick(Preference preference) {
		GamepadPreferences.showButtonDialog(prefs, R.string.CameraName, R.string.Camera);
		// Returning true marks the click as handled.
		return true;
	}

}
