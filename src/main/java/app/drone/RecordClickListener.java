/*
 * Handles clicks on a preference by opening GamepadPreferences' button dialog with the Record name
 * and label strings, and returns true to mark the click as handled.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class RecordClickListener implements Preference.OnPreferenceClickListener {
    private GamepadPreferences preferences;

    public RecordClickListener(final GamepadPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        GamepadPreferences.showButtonDialog(this.preferences, R.string.RecordName, R.string.Record);
        return true;
    }
}
