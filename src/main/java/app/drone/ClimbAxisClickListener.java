/*
 * Handles a click on the climb-axis preference by opening the axis dialog of the given
 * GamepadPreferences with the climb-axis name and axis string resources.
 */
package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class ClimbAxisClickListener implements Preference.OnPreferenceClickListener {

  private GamepadPreferences preferences;

  public ClimbAxisClickListener(GamepadPreferences preferences) {
    this.preferences = preferences;
  }

  @Override
  public boolean onPreferenceClick(Preference preference) {
    GamepadPreferences.showAxisDialog(
        preferences,
        R.string.ClimbAxisName,
        R.string.ClimbAxis
        );
    // Returning true marks the click as handled.
    return true;
  }
}
