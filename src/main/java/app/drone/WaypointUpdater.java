/*
 * Runnable that, while locking the waypoint list, removes every marker, circle and the route
 * polyline from the map and empties the manager's parallel lists. It then applies
 * TrackState.pendingState and refills points and infos from the given waypoints. Finally it resets
 * the waypoint index to 0 and refreshes the map. Any exception, including wrapped remote failures,
 * ends the run with a log entry.
 */
package app.drone;

import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

final class WaypointUpdater
  implements Runnable
{
  WaypointUpdater(TrackState mapHost, ArrayList waypoints)
  {
    this.mapHost = mapHost;this.waypoints = waypoints;
  }
  
  private TrackState mapHost;private ArrayList waypoints;
  
  @Override
  public final void run()
  {
    try
    {
      // Locking the list keeps it unchanged while it is copied, as long as other writers lock the
      // same object.
      synchronized (this.waypoints)
      {
        MapFacade.WaypointManager manager = this.mapHost.waypointManager;
        // Remove the markers and circles currently shown on the map
        int i = 0;
        // The loop is bounded by points but reads markers and circles at the same index, so both
        // need at least as many entries as points.
        while (i < manager.points.size())
        {
          Marker marker = manager.markers.get(i);
          try
          {
            marker.remote.remove();
          }
          catch (RemoteException e)
          {
            // A remote failure is rethrown wrapped, which aborts the whole update and reaches the
            // outer catch.
            throw new ApiException.ParcelOverreadException(e);
          }
          Circle circle = manager.circles.get(i);
          try
          {
            circle.remote.remove();
            // The index advances only after both the marker and the circle are removed.
            i++;
          }
          catch (RemoteException e)
          {
            throw new ApiException.ParcelOverreadException(e);
          }
        }
        manager.circles.clear();
        manager.markers.clear();
        manager.points.clear();
        manager.infos.clear();
        if (manager.routeLine != null)
        {
          Polyline routeLine = manager.routeLine;
          try
          {
            routeLine.remote.remove();
          }
          catch (RemoteException e)
          {
            throw new ApiException.ParcelOverreadException(e);
          }
          manager.routeLine = null;
        }
        TrackState.applyState(this.mapHost, TrackState.pendingState);
        for (int j = 0; j < this.waypoints.size(); j++)
        {
          MapFacade.WaypointManager waypointManager = this.mapHost.waypointManager;
          Waypoint waypoint = (Waypoint)this.waypoints.get(j);
          // Only points and infos are refilled; markers, circles and the route line are left empty
          // at this stage.
          GeoPosition position = new GeoPosition(waypoint.getLatitude(), waypoint.getLongitude());
          waypointManager.infos.add(waypoint);
          waypointManager.points.add(position);
        }
        // Tracking restarts from the first of the new waypoints.
        this.mapHost.waypointIndex = 0;
        Log.d("ARDroneMap", "UpdateWaypoints: added " + this.waypoints.size());
        this.mapHost.refreshMap();
      }
      return;
    }
    catch (Exception e)
    {
      Log.e("ARDroneMap", "Failed to update Waypoints", e);
      return;
    }
  }
}
