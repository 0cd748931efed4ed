/*
 * Checkbox click handler that stores the checked state as the static drone-V2 flag, then asks the
 * bound firmware screen to check the download again.
 */
package app.drone;

import android.widget.CheckBox;

import daltezo.ARDrone.FirmwareUpdate;

public final class FirmwareCheckboxListener implements android.view.View.OnClickListener
{
  private FirmwareUpdate mFirmwareUpdate;

  public FirmwareCheckboxListener(FirmwareUpdate firmwareUpdate)
  {
    mFirmwareUpdate = firmwareUpdate;
  }

  @Override
  public final void onClick(android.view.View view)
  {
    final boolean isV2 = ((CheckBox)view).isChecked();
    FirmwareUpdate.setDroneV2(Boolean.valueOf(isV2));
    FirmwareUpdate.triggerCheckDownload(mFirmwareUpdate);
  }
}
