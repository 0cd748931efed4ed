/*
 * Click handler on the firmware screen that either asks for an internet connection or starts the
 * download right away.
 */
package app.drone;

import daltezo.ARDrone.FirmwareUpdate;

public final class FirmwareToggleClickListener implements android.view.View.OnClickListener
{
  private FirmwareUpdate mFirmwareUpdate;

  public FirmwareToggleClickListener(FirmwareUpdate firmwareUpdate)
  {
    mFirmwareUpdate = firmwareUpdate;
  }

  @Override
  public final void onClick(android.view.View view)
  {
    // Without a changed drone IP, a connect-to-internet dialog is shown; otherwise the pending
    // Wi-Fi switch flag is cleared and the download starts directly.
    if (FirmwareUpdate.getChangeDroneIp() == false)
    {
      FirmwareUpdate.showConnectInternetDialog(mFirmwareUpdate, Boolean.valueOf(true));
    }
    else
    {
      FirmwareUpdate.setWifiSwitchPending(Boolean.valueOf(false));
      FirmwareUpdate.startDownload(mFirmwareUpdate, true);
    }
  }
}
