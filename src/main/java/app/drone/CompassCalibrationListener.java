/*
 * Dialog click handler that re-anchors the map. It takes the GPS fix when one exists and pushes
 * the current location through Map's setters. It also records yaw and speeds, and derives a
 * heading correction between the compass and the drone.
 */
package app.drone;

import android.content.DialogInterface;
import android.location.Location;
import android.util.Log;

import daltezo.ARDrone.Map;

final class CompassCalibrationListener implements DialogInterface.OnClickListener {
  private DroneHost owner;
  
  CompassCalibrationListener(DroneHost owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Location gpsLocation = this.owner.map.getGpsLocation();
    // Without a GPS fix the previous Map.currentLocation is reused.
    if (gpsLocation != null) {
      Map.currentLocation = gpsLocation;
    }
    Map.echoLocation(Map.currentLocation);
    Map.identityLocation(Map.currentLocation);
    Map.setEstimatedLocation(Map.currentLocation);
    Map.passLocation(Map.currentLocation);
    Map.setLastYaw(Map.droneHeading);
    Map.setLastRollSpeed(Map.getRollSpeed(this.owner.map));
    Map.setLastPitchSpeed(Map.getPitchSpeed(this.owner.map));
    float compassDeg = this.owner.map.compassHeading;
    // droneHeading is in thousandths of a degree; adding 360 before the modulo keeps negatives in
    // range, e.g. -90000 gives 270.
    float droneDeg = (360.0F + Map.droneHeading / 1000.0F) % 360.0F;
    // The difference is stored in radians on Map and in degrees on the drone surface, not wrapped;
    // compass 10 and drone 350 give -340.
    Map.headingCorrection = (float)Math.toRadians(compassDeg - droneDeg);
    Log.d("ARDroneMap", "Heading Correction: " + (compassDeg - droneDeg) + " drone heading: " + Map.droneHeading / 1000.0F + " compass heading: " + this.owner.map.compassHeading);
    this.owner.map.droneSurface.headingOffsetDeg = (compassDeg - droneDeg);
    dialog.dismiss();
  }
}
