/*
 * Dialog click handler that applies a preset value to a seek-bar preference. It clears the warning
 * flag in the default shared preferences, sets the value, updates the shown text and bar, persists
 * the value and marks the dialog closed.
 */
package app.drone;

import daltezo.ARDrone.SeekBarPreference;

public final class SeekBarResetDialogListener implements android.content.DialogInterface.OnClickListener
{
    private SeekBarPreference preference;
    private int value;

    public SeekBarResetDialogListener(SeekBarPreference preference, int value)
    {
        this.preference = preference;
        this.value = value;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which)
    {
        android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(SeekBarPreference.getDialogContext(preference));
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(SeekBarPreference.getWarnKey(preference), false);
        // commit writes synchronously, so the flag is stored before the value changes.
        editor.commit();
        SeekBarPreference.setCurrentValue(preference, value);
        SeekBarPreference.getCurrentValueView(preference).setText(Integer.toString(SeekBarPreference.getCurrentValue(preference)));
        // Progress counts from the minimum; for example, a minimum of 10 and a value of 25 put the
        // bar at 15.
        SeekBarPreference.getSeekBar(preference).setProgress(SeekBarPreference.getCurrentValue(preference) - SeekBarPreference.getMinValue(preference));
        SeekBarPreference.persistValue(preference, SeekBarPreference.getCurrentValue(preference));
        SeekBarPreference.setDialogShowing(false);
    }
}
