/*
 * Opens the gamepad preferences screen by starting an activity for the
 * daltezo.ARDrone.GamepadPreferences action from the Preferences activity.
 */
package app.drone;

import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import daltezo.ARDrone.Preferences;

public final class GamepadPrefsClickListener implements Preference.OnPreferenceClickListener {
	private Preferences prefs;

	public GamepadPrefsClickListener(Preferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		try {
			Intent i = new Intent("daltezo.ARDrone.GamepadPreferences");
			prefs.startActivity(i);
		} catch (Exception e) {
			Log.e("ARDrone Prefs", "Failed to start Gamepad Prefs");
		}
		return true;
	}

}
