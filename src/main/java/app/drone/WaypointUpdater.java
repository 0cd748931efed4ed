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
      // Holding the list's lock stops other holders of that lock from mutating the waypoints
      // during the rebuild.
      synchronized (this.waypoints)
      {
        MapFacade.WaypointManager localWaypointManager = this.mapHost.waypointManager;
        // Remove the markers and circles currently shown on the map
        int i = 0;
        // Loops over the point count but indexes markers and circles, so all three lists must stay
        // the same length.
        while (i < localWaypointManager.points.size())
        {
          Marker localMarker = localWaypointManager.markers.get(i);
          try
          {
            localMarker.remote.remove();
          }
          catch (RemoteException localRemoteException)
          {
            // Any remote failure aborts the whole update, and the outer catch only logs it.
            throw new ApiException.ParcelOverreadException(localRemoteException);
          }
          Circle localCircle = localWaypointManager.circles.get(i);
          try
          {
            localCircle.remote.remove();
            i++;
          }
          catch (RemoteException localRemoteException1)
          {
            throw new ApiException.ParcelOverreadException(localRemoteException1);
          }
        }
        localWaypointManager.circles.clear();
        localWaypointManager.markers.clear();
        localWaypointManager.points.clear();
        localWaypointManager.infos.clear();
        if (localWaypointManager.routeLine != null)
        {
          Polyline localTrackConnection = localWaypointManager.routeLine;
          try
          {
            localTrackConnection.remote.remove();
          }
          catch (RemoteException localRemoteException2)
          {
            throw new ApiException.ParcelOverreadException(localRemoteException2);
          }
          localWaypointManager.routeLine = null;
        }
        // Pending state is applied after the old overlays are gone and before the new points are
        // queued.
        TrackState.applyState(this.mapHost, TrackState.pendingState);
        for (int j = 0; j < this.waypoints.size(); j++)
        {
          MapFacade.WaypointManager localManager = this.mapHost.waypointManager;
          Waypoint localWaypoint = (Waypoint)this.waypoints.get(j);
          // Only positions and infos are rebuilt here, while markers and circles are recreated
          // later by refreshMap.
          GeoPosition localGeoPosition = new GeoPosition(localWaypoint.getLatitude(), localWaypoint.getLongitude());
          localManager.infos.add(localWaypoint);
          localManager.points.add(localGeoPosition);
        }
        // Navigation restarts from the first waypoint after every replacement.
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
