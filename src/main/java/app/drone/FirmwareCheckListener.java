/*
 * Preference click handler that opens the firmware update screen. It passes the drone address,
 * whether a custom address is used, the saved network name and the auto-connect flag as intent
 * extras.
 */
package app.drone;

import daltezo.ARDrone.Preferences;

public final class FirmwareCheckListener implements android.preference.Preference.OnPreferenceClickListener
{
  private Preferences mPreferences;

  public FirmwareCheckListener(Preferences preferences)
  {
    mPreferences = preferences;
  }

  @Override
  public final boolean onPreferenceClick(android.preference.Preference preference)
  {
    final android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mPreferences.getBaseContext());
    final android.content.Intent intent = new android.content.Intent("daltezo.ARDrone.FirmwareUpdate");
    final String droneIPName = mPreferences.getString(daltezo.ARDrone.R.string.DroneIPName);
    // The stored address is used only when the change-drone-IP setting is on; otherwise the
    // built-in default is both logged and sent.
    final String ip = prefs.getString(droneIPName, "192.168.1.1");
    final Boolean customIP = prefs.getBoolean(mPreferences.getString(daltezo.ARDrone.R.string.ChangeDroneIPName), false);

    android.util.Log.d("ARDrone Prefs", "Preferences checkFirmware droneIP="+(customIP ? ip : "192.168.1.1"));
    intent.putExtra("daltezo.ARDrone.DroneIP", customIP ? ip : "192.168.1.1");
    intent.putExtra("daltezo.ARDrone.ChangeDroneIP", customIP);
    // These fall back to an empty name and false when nothing was saved.
    final String savedSsid = prefs.getString("droneSSID", "");
    final Boolean savedAutoConnect = prefs.getBoolean("rememberdrone", false);
    intent.putExtra("daltezo.ARDrone.DroneSSID", savedSsid);
    intent.putExtra("daltezo.ARDrone.DroneAutoConnect", savedAutoConnect);
    mPreferences.startActivity(intent);
    // Returning true marks the click as handled.
    return true;
  }
}
