/*
 * Preference click handler that opens the gamepad axis-mapping dialog for pitch, using the
 * settings screen given at construction.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class PitchAxisClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{
    private GamepadPreferences preferences;

    public final boolean onPreferenceClick(Preference preference)
    {
        GamepadPreferences.showAxisDialog(preferences, R.string.PitchAxisName, R.string.PitchAxis);
        // Returning true tells the preference framework the click was consumed.
        return true;
    }

    public PitchAxisClickListener(GamepadPreferences gp)
    {
        super();
        preferences = gp;
    }
}
