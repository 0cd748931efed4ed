/*
 * Preference-change handler that turns a chosen bitrate preset into a value on the record-bitrate
 * seek bar, which it looks up by key in the bound preference screen.
 */
package app.drone;

import daltezo.ARDrone.Preferences;
import daltezo.ARDrone.SeekBarPreference;

public final class BitrateChangeListener implements android.preference.Preference.OnPreferenceChangeListener
{
  private Preferences mPreferences;

  public BitrateChangeListener(Preferences preferences)
  {
    mPreferences = preferences;
  }

  @Override
  public final boolean onPreferenceChange(android.preference.Preference preference, Object newValue)
  {
    // The new value arrives as a string; a non-numeric one makes parseInt throw
    // NumberFormatException.
    final int preset = Integer.parseInt ((String) newValue);

    SeekBarPreference bitratePreference = (SeekBarPreference) mPreferences.findPreference(mPreferences.getString(daltezo.ARDrone.R.string.RecordBitrateKey));
    // Preset 0 sets 500, 1 sets 1500 and 2 sets 4000; any other preset leaves the seek bar
    // unchanged.
    switch (preset)
      {
      case 0:
        bitratePreference.applyValue(500);
        break;
      case 1:
        bitratePreference.applyValue(1500);
        break;
      case 2:
        bitratePreference.applyValue(4000);
        break;
      default:
        break;
      }
    // Returning true lets the preset change itself be stored, even when no mapping applied.
    return true;
  }
}
