package app.drone;

import android.preference.Preference;

import daltezo.ARDrone.GamepadPreferences;
import daltezo.ARDrone.R;

public final class PlayAnimationPreferenceClickListener implements Preference.OnPreferenceClickListener
{
  private GamepadPreferences preferences;

  public PlayAnimationPreferenceClickListener(GamepadPreferences preferences) {
      super();
      this.preferences = preferences;
  }

  /**
   * 
   * {@inheritDoc}
 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
 */
@Override
public final boolean onPreferenceClick( Preference preference )
    {
      // Opens the button dialog using the play-animation name and title strings. Returning true
      // marks the click as handled.
      GamepadPreferences.showButtonDialog(preferences, R.string.PlayAnimName, R.string.PlayAnim);
      
      return true;
    }

}
