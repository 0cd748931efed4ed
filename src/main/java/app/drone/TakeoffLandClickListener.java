/*
 * Clicking the takeoff/land preference opens the gamepad button dialog with the takeoff/land name
 * and label resources; returning true marks the click as handled.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class TakeoffLandClickListener implements Preference.OnPreferenceClickListener {
	private GamepadPreferences prefs;

	public TakeoffLandClickListener(GamepadPreferences prefs) {
		this.prefs = prefs;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		GamepadPreferences.showButtonDialog(prefs, R.string.TakeoffLandName, R.string.TakeoffLand);
		return true;
	}

}
