/*
 * Opens the GamepadPreferences button dialog with the NextAnimName and NextAnim strings when the
 * preference is clicked.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class GamepadPreferenceClickListener implements Preference.OnPreferenceClickListener
{
    private GamepadPreferences preferences;

    public GamepadPreferenceClickListener(GamepadPreferences preferences)
    {
        this.preferences = preferences;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        GamepadPreferences.showButtonDialog(preferences, R.string.NextAnimName, R.string.NextAnim);
        // Returning true marks the click as handled.
        return true;
    }
}
