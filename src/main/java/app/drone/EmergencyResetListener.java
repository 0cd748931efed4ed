/*
 * Preference click handler that opens the button-assignment dialog for the emergency-reset action
 * on the bound gamepad screen and reports the click as handled.
 */
package app.drone;

import daltezo.ARDrone.GamepadPreferences;

public final class EmergencyResetListener implements android.preference.Preference.OnPreferenceClickListener
{
  private GamepadPreferences mPreferences;

  public EmergencyResetListener(GamepadPreferences preferences)
  {
    mPreferences = preferences;
  }

  @Override
  public final boolean onPreferenceClick(android.preference.Preference preference)
  {
    GamepadPreferences.showButtonDialog(mPreferences, daltezo.ARDrone.R.string.EmergencyResetName, daltezo.ARDrone.R.string.EmergencyReset);
    return true;
  }
}
