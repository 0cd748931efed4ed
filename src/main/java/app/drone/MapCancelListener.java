/*
 * When the dialog is cancelled, clears the map's waypointTapFailed flag and does nothing else.
 */
package app.drone;

import android.content.DialogInterface;

import daltezo.ARDrone.Map;

public final class MapCancelListener implements DialogInterface.OnCancelListener {
  private Map map;
  
  public MapCancelListener(Map map) {
    this.map = map;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    this.map.waypointTapFailed = false;
  }
}
