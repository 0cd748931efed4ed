/*
 * Applies the satellite switch by storing the checked state in the static TrackState.satellite
 * flag and then applying it through the panel's owner, logging any failure.
 */
package app.drone;

import android.util.Log;
import android.widget.CompoundButton;

final class SatelliteToggleListener implements CompoundButton.OnCheckedChangeListener {

  private ServiceMapPanelTask panel;

  SatelliteToggleListener(ServiceMapPanelTask panel) {
    this.panel = panel;
  }

  @Override
  public void onCheckedChanged(CompoundButton v, boolean isChecked) {
    try {
      TrackState.satellite = isChecked;
      TrackState.applySatellite(panel.owner, TrackState.satellite);
    } catch (Exception e) {
      Log.e("ARDroneMap", "Failed to update satellite state", e);
    }
  }
}
