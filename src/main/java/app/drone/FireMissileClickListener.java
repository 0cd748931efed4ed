/*
 * Preference click handler that opens the gamepad button-mapping dialog for the fire-missile
 * action, using the settings screen given at construction.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class FireMissileClickListener implements android.preference.Preference.OnPreferenceClickListener
{
    private GamepadPreferences preferences;

    public final boolean onPreferenceClick(Preference preference)
    {
        GamepadPreferences.showButtonDialog(preferences, R.string.FireMissileName, R.string.FireMissile);
        // Returning true reports the click as handled to the preference framework.
        return true;
    }

    public FireMissileClickListener(GamepadPreferences preferences)
    {
        super();
        this.preferences = preferences;
    }
}
