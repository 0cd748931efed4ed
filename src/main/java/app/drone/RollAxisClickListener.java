/*
 * Preference click handler that opens the gamepad axis-mapping dialog for roll, using the settings
 * screen given at construction.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class RollAxisClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{
    private GamepadPreferences preferences;

    public final boolean onPreferenceClick(Preference preference)
    {
        GamepadPreferences.showAxisDialog(preferences, R.string.RollAxisName, R.string.RollAxis);
        // Returning true tells the preference framework the click was consumed.
        return true;
    }

    public RollAxisClickListener(GamepadPreferences gp)
    {
        super();
        preferences = gp;
    }
}
