/*
 * Preference click handler that opens the axis-assignment dialog for yaw on the bound gamepad
 * screen and reports the click as handled.
 */
package app.drone;

import daltezo.ARDrone.GamepadPreferences;

public final class YawAxisListener implements android.preference.Preference.OnPreferenceClickListener
{
  private GamepadPreferences mPreferences;

  public YawAxisListener(GamepadPreferences preferences)
  {
    mPreferences = preferences;
  }

  @Override
  public final boolean onPreferenceClick(android.preference.Preference preference)
  {
    GamepadPreferences.showAxisDialog(mPreferences, daltezo.ARDrone.R.string.YawAxisName, daltezo.ARDrone.R.string.YawAxis);
    return true;
  }
}
