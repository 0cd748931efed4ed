/*
 * Preference click handler that opens the gamepad button-mapping dialog for the chaff action,
 * using the settings screen given at construction.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class ChaffClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{
    private GamepadPreferences preferences;

    public final boolean onPreferenceClick(Preference preference)
    {
        GamepadPreferences.showButtonDialog(preferences, R.string.ChaffName, R.string.Chaff);
        // Returning true tells the preference framework the click was handled.
        return true;
    }

    public ChaffClickListener(GamepadPreferences preferences)
    {
        super();
        this.preferences = preferences;
    }
}
